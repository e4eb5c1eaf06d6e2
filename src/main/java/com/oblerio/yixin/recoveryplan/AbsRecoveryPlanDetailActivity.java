/*
 * Base activity for the screen that shows and edits one recovery plan and its reminder items.
 * onCreate sets the shared layout, then a subclass is expected to call initViews (and initHelper
 * for the title bar) to bind the widgets and inflate the list header and footer variants. Reminder
 * items are ordered by itemComparator, which uses getDelayDays to turn each item's delay into a
 * day count. shiftDate turns a base date plus an item's delay into a reminder date, and
 * isDateValid and checkAlertInput use it to check user input before an item is accepted.
 */
package com.oblerio.yixin.recoveryplan;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.Comparator;

/**
 * 恢复计划详情的抽象基类
 */
public class AbsRecoveryPlanDetailActivity extends SlideAnimActivity
{
    protected LoadingDialog loadingDialog;

    /**
     * Set only in initHelper, so it stays null until a subclass calls that method.
     */
    protected TitleBar dataHelper;

    /**
     * The four header and footer variants are inflated in initHeaderViews, and none of them is
     * added to planItemListView in this class.
     */
    protected View planItemHeaderView;// ListView 的 Header视图
    protected View planItemHeaderNoTraceView;// ListView 的 Header视图,没有跟踪日期项
    protected View planItemBottomView;// ListView 的 FooterView
    protected View planItemBottomNoAddView;// ListView 的 没有增加计划项按钮的FooterView

    protected ListView planItemListView = null;
    // 计划名
    protected TextView planNameText;
    protected EditText planNameEdit;

    protected LinearLayout nameNoEditLayout;
    protected LinearLayout nameEditLayout;
    // 底部按钮
    protected TextView bottomBtnText;
    protected LinearLayout bottomBtnLayout;
    // 保存计划名称
    protected TextView savePlanNameText;

    // 标题栏左侧返回按钮
    protected ImageView backButton;

    protected ScrollView planScrollView;

    /**
     * One shared watcher instance; this class creates it but does not attach it to planNameEdit.
     */
    protected PlanNameWatcher nameWatcher = new PlanNameWatcher();

    /**
     * Created when the activity is constructed, so runnables posted to it run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    
    /** 计划项比较器 */
    protected Comparator<RecoveryPlanItem> itemComparator = new Comparator<RecoveryPlanItem>() {
        @Override
        public int compare(RecoveryPlanItem item0, RecoveryPlanItem item1) {
            return compareItems(item0, item1);
        }

        // Sorts items in ascending order of their delay in days. For example, 2 weeks (14) comes
        // after 10 dates (10), and 1 month (30) comes after both.
        private int compareItems(RecoveryPlanItem item0, RecoveryPlanItem item1) {
            int days0 = getDelayDays(item0);
            int days1 = getDelayDays(item1);

            if (days0 > days1) {
                return 1;
            } else if (days0 < days1) {
                return -1;
            }
            return 0;
        }
        
    };

    /**
     * findViewById in initViews only finds anything after this setContentView has run, so
     * initViews must be called after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_recovery_plan_detail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the save-name button as soon as the plan name text changes; nothing in this class
     * hides it again.
     */
    protected class PlanNameWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            savePlanNameText.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    protected void initHelper() {
        // Stored in a field so subclasses can set the title and buttons after this call.
        dataHelper = new TitleBar(this);
        dataHelper.alignTitleLeft();

    }

    /**
     * 新建一个提醒项,设置好默认值
     */
    protected RecoveryPlanItem createDefaultItem() {
        // Defaults for a new reminder: a re-examination alert, delay type "date" with a count of
        // 1, and item id -1.
        RecoveryPlanItem defaultItem = new RecoveryPlanItem();

        defaultItem.setAlertType(RecoveryPlanItemAlertType.ALERT_TYPE_REEXAMINATION.getValue());
        defaultItem.setDelayCount(1);
        defaultItem.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_DATE.getValue());
        defaultItem.setItemId(-1);

        return defaultItem;
    }

    protected void initViews() {
        // Runs first so that planItemListView and the header and footer views exist before any
        // other widget is bound.
        initHeaderViews();

        loadingDialog = LoadingDialog.create(mActivity);

        // Only looked up here; no click listener is attached in this class.
        this.backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);

        this.nameNoEditLayout = (LinearLayout) findViewById(R.id.ll_recovery_plan_name_no_edit);
        this.planNameText = (TextView) findViewById(R.id.tv_recovery_plan_name);

        this.nameEditLayout = (LinearLayout) findViewById(R.id.ll_recovery_plan_name_edit);
        this.planNameEdit = (EditText) findViewById(R.id.et_recovery_plan_name);

        this.bottomBtnLayout = (LinearLayout) findViewById(R.id.ll_bottom_btn);
        this.bottomBtnText = (TextView) findViewById(R.id.tv_bottom_btn);

        this.savePlanNameText = (TextView) findViewById(R.id.tv_save_plan_name);
        this.planScrollView = (ScrollView) findViewById(R.id.scroll_plan_item);
    }

    /**
     * 获取ListView的 Header尾脚View
     */
    private void initHeaderViews() {
        planItemListView = (ListView) findViewById(R.id.activity_recovery_plan_item_list_view);

        // Inflated with no parent, so each view is built but not attached to any layout yet.
        planItemHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_recovery_plan_item_header,
                null);
        planItemHeaderNoTraceView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_recovery_plan_item_header_without_trace_date, null);

        planItemBottomView = LayoutInflater.from(mActivity).inflate(R.layout.view_recovery_plan_item_bottom,
                null);

        planItemBottomNoAddView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_recovery_plan_item_bottom_without_add, null);
    }

    /**
     * Converts an item's delay into a rough day count that is used only for ordering. For example,
     * count 3 with type week gives 21, and count 2 with type month gives 60, because a month is
     * taken as 30 days. The minute, everyday and date types return the count unchanged, and any
     * other type returns 0.
     */
    protected int getDelayDays(RecoveryPlanItem item) {
        int days = item.getDelayCount();
        RecoveryPlanItemDelayType delayType = RecoveryPlanItemDelayType.getDelayTypeByValue(item
                .getDelayType());

        switch (delayType) {
        case DELAY_TYPE_MINUTE:
        case DELAY_TYPE_EVERYDAY:
        case DELAY_TYPE_DATE:
            break;
        case DELAY_TYPE_WEEK:
            days = days * 7;
            break;
        case DELAY_TYPE_MONTH:
            days = days * 30;
            break;
        default:
            days = 0;
            break;
        }

        return days;
    }

    /**
     * Returns null when baseDate is empty or item is null. Otherwise it passes day and month
     * offsets to DateUtils.shiftDate. For example, 2 weeks gives days 14 and months 0, and 3
     * months gives days 0 and months 3.
     */
    protected String shiftDate(String baseDate, RecoveryPlanItem item) {
        String dstDate = null;

        int days = 0;
        int months = 0;

        if (!TextUtils.isEmpty(baseDate) && item != null) {

            int delayCount = item.getDelayCount();
            RecoveryPlanItemDelayType delayType = RecoveryPlanItemDelayType.getDelayTypeByValue(item
                    .getDelayType());

            // The minute and everyday types add no offset, and any type not listed here also
            // leaves days and months at 0.
            switch (delayType) {
            case DELAY_TYPE_MINUTE:
                days = 0;
                break;
            case DELAY_TYPE_EVERYDAY:
                days = 0;
                break;
            case DELAY_TYPE_DATE:
                days = delayCount * 1;
                break;
            case DELAY_TYPE_WEEK:
                days = delayCount * 7;
                break;
            case DELAY_TYPE_MONTH:
                // Months are passed on separately instead of as 30-day blocks, which is unlike
                // getDelayDays.
                months = delayCount;
                break;
            }
            dstDate = DateUtils.shiftDate(baseDate, days, months);
        }

        return dstDate;
    }

    /**
     * Returns false if any of the three strings is empty. Otherwise it builds a temporary item
     * from the count and the type name, shifts baseDate by that delay, and returns true only when
     * DateUtils.compareDays(today, alertDate) gives 1.
     */
    protected boolean isDateValid(String baseDate, String delayCount, String delayType) {
        if (TextUtils.isEmpty(baseDate) || TextUtils.isEmpty(delayCount) || TextUtils.isEmpty(delayType)) {
            return false;
        }

        RecoveryPlanItem item = new RecoveryPlanItem();

        // Integer.parseInt throws NumberFormatException if delayCount is not a whole number.
        int delayCountValue = Integer.parseInt(delayCount);
        RecoveryPlanItemDelayType delayTypeItem = RecoveryPlanItemDelayType.getDelayTypeByName(delayType);

        item.setDelayCount(delayCountValue);
        item.setDelayType(delayTypeItem.getValue());

        String alertDate = shiftDate(baseDate, item);

        if (DateUtils.compareDays(DateUtils.getToday(), alertDate) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ScrollView 滚动到底部
     */
    protected void scrollToBottom() {
        // Posting defers fullScroll until after the work already queued on the handler's thread,
        // such as the layout pass, so the scroll reaches the bottom of content that was just
        // added.
        handler.post(new Runnable() {

            @Override
            public void run() {
                planScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * 检查输入的提醒内容是否合法
     */
    protected boolean checkAlertInput(RecoveryPlanItemAlertType itemAlertType, String delayCount,
            String delayType, String baseDate) {

        // Checks run in this order: the alert type must be chosen, then both delayType and
        // baseDate must be non-empty. The first check that fails shows its toast and returns
        // false. delayCount is not checked here.
        if (itemAlertType == null) {
            ToastUtils.showBottom(mActivity, "请选择提醒类型");
            return false;
        }

        if (!TextUtils.isEmpty(delayType) && !TextUtils.isEmpty(baseDate)) {
            return true;
        }

        ToastUtils.showBottom(mActivity, "请选择提醒日期");
        return false;
    }
}
