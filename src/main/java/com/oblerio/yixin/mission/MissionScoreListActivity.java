/*
 * Screen that lists the user's score records, loaded in batches from
 * BusinessLogic.fetchScoreRecords. onCreate builds the views and adapter, then runs a first load
 * behind a loading dialog. Reaching the bottom of the list triggers further loads that use the
 * list's own loading indicator instead. Each request passes the number of records the adapter
 * already holds, so the adapter's contents decide what is asked for next. When the adapter is
 * still empty after a load, the list's container is replaced by an empty-state view.
 */
package com.oblerio.yixin.mission;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.EmptyView;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.MissionScoreRecord;

import java.util.List;

public class MissionScoreListActivity extends SlideAnimActivity {

    private LoadingDialog loadingIndicator;
    private RefreshableListView listView;
    private TextView clearWarningTips;

    private MissionScoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_score_list);
        this.getWindow().setBackgroundDrawable(null) ;

        // The dialog is used only for the first load; bottom-of-list loads show the list's
        // indicator instead.
        loadingIndicator = LoadingDialog.create(mActivity);

        initViews();
        loadData(false);
    }

    /**
     * refresh is false for the first load and true for a bottom-of-list load; it chooses which
     * indicator is shown and later hidden.
     */
    private void loadData(final boolean refresh) {
        showLoading(refresh);
        // adapter.getCount() gives the number of records already loaded, so initViews must create
        // the adapter before the first call.
        BusinessLogic.fetchScoreRecords(adapter.getCount(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleRecords((List<MissionScoreRecord>) result);
            }

            public void handleRecords(List<MissionScoreRecord> scoreRecords) {
                hideLoading(refresh);
                if (scoreRecords != null) {
                    // An empty batch on a bottom load only shows a "no more" toast and returns,
                    // leaving the empty view alone. An empty first load falls through so the empty
                    // view can appear. A null list adds nothing but still updates the empty view.
                    if (scoreRecords.isEmpty() && refresh) {
                        ToastUtils.showBottom(mActivity, "没有更多了");
                        return;
                    } else {
                        adapter.addAll(scoreRecords);
                    }
                }
                updateEmptyView();
            }

            @Override
            public void onFail(int errorcode, String error) {
                hideLoading(refresh);
                // Appending "" turns a null message into the text null before it is shown.
                ToastUtils.showBottom(mActivity, error + "");
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // The list's parent must be a FrameLayout, or this cast throws.
        FrameLayout parentContainer = (FrameLayout) listView.getParent();
        boolean noRecord = adapter.isEmpty();
        if (noRecord) {
            // Removing all children also removes the list view, so the empty view is all that
            // remains; a non-empty adapter leaves the layout untouched.
            parentContainer.removeAllViews();
            EmptyView emptyView = new EmptyView(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            emptyView.setImageResId(R.drawable.ic_common_default_no_mission_score);
            emptyView.setTextImageResId(R.drawable.ic_common_default_no_mission_score_txt);
            parentContainer.addView(emptyView, params);
        }
    }

    private void showLoading(boolean needRefresh) {
        if (needRefresh) {
            listView.startLoading();
        } else {
            loadingIndicator.show();
        }
    }

    /**
     * 数据加载完后隐藏加载中的提示
     *
     * @param needRefresh 是否为列表底部加载
     */
    private void hideLoading(boolean needRefresh) {
        // Must mirror showLoading with the same flag, so the indicator that was shown is the one
        // that is closed.
        if (needRefresh) {
            listView.finishLoading(true);
        } else {
            loadingIndicator.dismiss();
        }
    }

    private void initViews() {
        // The title bar is set up first, then the list and adapter that loadData depends on.
        setupTitleBar();
        bindViews();
    }

    /**
     * 绑定控件和相关事件.
     */
    private void bindViews() {
        clearWarningTips = (TextView) findViewById(R.id.mission_score_clear_warning_tips);
        listView = (RefreshableListView) findViewById(R.id.mission_score_list_view);
        adapter = new MissionScoreAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setLoadMoreThreshold(0);
        listView.setRefreshMode(1);
        // Only onLoading fetches data; onRefresh just stops the refresh state and onCancel does
        // nothing.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                loadData(true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 添加Title Bar
     */
    private void setupTitleBar() {
        final TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("积分记录");
        titleBar.alignTitleLeft();
    }

    /**
     * 积分记录的item
     */
    public class MissionScoreAdapter extends ListDataAdapter<MissionScoreRecord> {

        public MissionScoreAdapter(Context context) {
            super(context);
        }

        /**
         * The holder is cached in the view's tag, so a recycled row reuses its looked-up child
         * views instead of searching them again.
         */
        private ViewHolder getViewHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the layout params on the item layout's root are
                // not applied.
                convertView = mInflater.inflate(R.layout.view_activity_mission_score_list_item, null);
            }
            // The id is reset on every call because a recycled view can land at a different
            // position.
            convertView.setId(position);
            getViewHolder(convertView).bind(getItem(position));
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be clicked or selected.
            return false;
        }

        public class ViewHolder {
            private TextView nameText;
            private TextView timeText;
            private TextView scoreText;

            public ViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.mission_score_list_item_name);
                timeText = (TextView) convertView.findViewById(R.id.mission_score_list_item_time);
                scoreText = (TextView) convertView.findViewById(R.id.mission_score_list_item_score);
            }

            public void bind(MissionScoreRecord scoreRecord) {
                // Type name and description are joined with a full-width colon, so type A with
                // description B shows as A：B.
                nameText.setText(scoreRecord.getModelTypeName() + "：" + scoreRecord.getDescription());
                timeText.setText(scoreRecord.getCreateTimeMi());
                scoreText.setText(scoreRecord.getDisplayAmount());
            }
        }
    }
}
