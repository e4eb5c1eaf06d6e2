/*
 * Shows a five-column grid describing which privacy data the app collects for one privacy group,
 * then fills in real collection counts and contents from the server for a selectable time period.
 * onCreate reads the group from the launching intent, builds a per-type table of five-string rows
 * in dataMap, and flattens it into the grid adapter. loadCollectionHistory then fetches history
 * for every type except the header row and writes counts and contents into columns 3 and 4 of
 * those rows before rebuilding the grid. Picking a period in the dialog changes periodDays and
 * reloads. Tapping the last column of some rows opens a related profile or detail screen.
 */
package com.oblerio.yixin.setting.informationgather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AppPrivacyDataCollectHis;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.AppPrivacyType.AppPrivacyGroup;
import com.oblerio.yixin.core.model.CollectionDataModel;
import com.oblerio.yixin.setting.DocInfoActivity;
import com.oblerio.yixin.setting.UserInfoActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserInfoGatherActivity extends SlideAnimActivity {

    private LinearLayout periodLayout;
    private TextView periodText;
    private GridView gridView;

    /**
     * Group being described, read from the "groupType" extra; null or an unhandled group leaves
     * dataMap empty, so the grid shows nothing.
     */
    private AppPrivacyType.AppPrivacyGroup privacyGroup;

    /**
     * Rows of the grid keyed by privacy type id, with -1 as the header row; insertion order is
     * kept so the header put first becomes grid positions 0 to 4. Every array has five entries,
     * one per column, and the server callback edits these arrays in place.
     */
    private Map<Integer, String[]> dataMap = new LinkedHashMap<Integer, String[]>();
    /**
     * Flattened cells of dataMap in row order, five per type; rebuilt from dataMap whenever the
     * table changes and handed to infoAdapter.
     */
    private List<CollectionDataModel> dataList = new ArrayList<CollectionDataModel>();

    private InfoGridAdapter infoAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Static and therefore shared by every instance; columnCount must equal the five-entry length
     * of each dataMap row, because positions are mapped back to rows and columns with it.
     */
    public static class GridConfig {
        public static int columnCount = 5;
        /**
         * Tallest cell height seen so far in the row being laid out, reset at column 0 and applied
         * at the last column.
         */
        public static int maxItemHeight;
    }

    /**
     * Length of the history window sent to the server; the default of 7 matches the first choice
     * in the period dialog.
     */
    private int periodDays = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_collection);
        // The group is read first because initTitle and buildCollectionData both branch on it;
        // dataMap must be built before initViews flattens it, and initViews must run before
        // loadCollectionHistory, which uses loadingDialog and infoAdapter.
        privacyGroup = (AppPrivacyType.AppPrivacyGroup) getIntent().getSerializableExtra("groupType");
        initTitle();
        buildCollectionData();
        initViews();
        loadCollectionHistory();
    }

    /**
     * Creates a title bar bound to this activity and picks the title by group; a group matched by
     * no branch keeps the title set first.
     */
    private void initTitle() {
        TitleBar bar = new TitleBar(UserInfoGatherActivity.this);
        bar.setTitle("");
        if (privacyGroup == AppPrivacyGroup.CONTACT_INFO) {
            bar.setTitle("");
        } else if (privacyGroup == AppPrivacyGroup.USER_BASIC_INFO) {
            bar.setTitle("\u7528\u6237\u8d44\u6599\u4fe1\u606f");
        } else if (privacyGroup == AppPrivacyGroup.DEVICE_INFO) {
            bar.setTitle("");
        } else if (privacyGroup == AppPrivacyGroup.USER_USE_INFO) {
            bar.setTitle("\u7528\u6237\u4f7f\u7528\u4fe1\u606f");
        }
        bar.alignTitleLeft();
    }

    /**
     * Looks up the views, attaches the grid adapter and fills it with the rows already in dataMap,
     * so the static table shows before any server response arrives.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        periodLayout = (LinearLayout) findViewById(R.id.ll_selecet_period);
        periodText = (TextView) findViewById(R.id.tv_selected_time_period);
        gridView = (GridView) findViewById(R.id.grid_view_info_gather);
        infoAdapter = new InfoGridAdapter(mActivity);
        gridView.setAdapter(infoAdapter);

        // Each row of five strings becomes five cells tagged with its type id, so a type with id T
        // occupies positions 5r to 5r+4 for its row index r.
        for (Map.Entry<Integer, String[]> entry : dataMap.entrySet()) {
            Integer type = entry.getKey();
            String[] value = entry.getValue();
            for (int i = 0; i < value.length; i++) {
                dataList.add(new CollectionDataModel(value[i], type));
            }
        }

        infoAdapter.addAll(dataList);

        periodLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPeriodDialog();
            }
        });
        
        // Only cells in the last column of a non-header row react, and only when their text
        // matches the literal tested here; which screen opens depends on the group and on the
        // account type.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (privacyGroup == AppPrivacyGroup.USER_BASIC_INFO) {
                    if (AccountType.isDoctor()) {
                        // position % 5 == 4 selects column 4, and position > 4 skips the header
                        // row; for example position 14 is row 2, column 4, while position 4 is the
                        // header's last cell and is ignored.
                        if (position % GridConfig.columnCount == 4 && position > 4
                                && TextUtils.equals("", infoAdapter.getData().get(position).getDesc())) {
                            Intent intent = new Intent(mActivity, DocInfoActivity.class);
                            mActivity.startActivity(intent);
                        }
                    } else if (AccountType.isUser()) {
                        if (position % GridConfig.columnCount == 4 && position > 4
                                && TextUtils.equals("", infoAdapter.getData().get(position).getDesc())) {
                            Intent intent = new Intent(mActivity, UserInfoActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }
                } else if (privacyGroup == AppPrivacyGroup.USER_USE_INFO) {
                    // Here the row must also be the WALLET type, checked through the cell's stored
                    // privacy type, so the same column in other rows does nothing.
                    if (position % GridConfig.columnCount == 4 && position > 4
                            && infoAdapter.getData().get(position).getPrivacyType() == AppPrivacyType.WALLET.getId()
                            && TextUtils.equals("", infoAdapter.getData().get(position).getDesc())) {
                        ActivityUtils.gotoYubiDetailWebViewActivity(mActivity);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offers four period choices; the label shown after a pick is the chosen string itself, so
     * choices must stay in the same order as the day values below.
     */
    private void showPeriodDialog() {
    	final List<String> choices = new ArrayList<String>();
    	choices.add("");
        choices.add("");
        choices.add("");
        choices.add("");
    	
        SingleChoiceAdapter choiceAdapter = new SingleChoiceAdapter(mActivity, choices);
        CustomAlertDialog.showListDialog(mActivity, R.string.tips_chose, choiceAdapter, R.string.cancel,
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CustomAlertDialog.dismissAll();
                        // Maps list index to days: 0 gives 7, 1 gives 30, 2 gives 90, 3 gives 365;
                        // any other index leaves periodDays unchanged.
                        if (position == 0) {
                            periodDays = 7;
                        } else if (position == 1){
                            periodDays = 30;
                        } else if (position == 2) {
                            periodDays = 90;
                        } else if (position == 3) {
                            periodDays = 365;
                        }

                        // The label is updated before reloading, so it changes even if the reload
                        // returns early or fails.
                        periodText.setText(choices.get(position));
                        loadCollectionHistory();
                    }
                }, new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                    }
                }, true);
    }

    /**
     * Plain list adapter for the period dialog; the inflater is set here from the given context
     * before any view is requested.
     */
    private class SingleChoiceAdapter extends ListDataAdapter<String> {

        public SingleChoiceAdapter(Context context, List<String> list) {
            super(context, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a fresh row on every call rather than reusing the passed view, so no state
            // carries between rows.
            view = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView text = (TextView) view.findViewById(R.id.tv_single_item);
            text.setText(getItem(position));
            return view;
        }
    }

    /**
     * Renders one grid cell per CollectionDataModel and makes each row's cells the same height
     * after layout.
     */
    private class InfoGridAdapter extends ListDataAdapter<CollectionDataModel> {

        public InfoGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views keep their ViewHolder in the tag, so the text view lookup happens
            // only when a cell view is first created.
            if (view == null) {
                view = mInflater.inflate(R.layout.grid_view_item_information_gather, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            setupItemLayout(holder.textView, position);
            CollectionDataModel model = getItem(position);
            holder.textView.setText(model.getDesc());
            // Both branches set color and underline because a recycled view keeps the styling from
            // the cell it showed before.
            if (TextUtils.equals("", model.getDesc())) {
                holder.textView.setTextColor(mActivity.getResources().getColor(R.color.common_yuge_blue));
                // setFlags replaces every paint flag with the underline bit alone, which is why
                // anti-aliasing is switched back on in the next step.
                holder.textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.textView.getPaint().setAntiAlias(true);
            } else {
                holder.textView.setTextColor(mActivity.getResources().getColor(R.color.common_black));
                // Clears only the underline bit and keeps every other paint flag as it was.
                holder.textView.setPaintFlags(holder.textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            }
            return view;
        }

        /**
         * Registers a one-shot layout listener so the cell's measured height is known before row
         * heights are compared.
         */
        public void setupItemLayout(final TextView textView, final int position) {
            textView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public void onGlobalLayout() {
                            // Removed on the first callback so each bind measures once; otherwise
                            // the height changes made below would trigger the listener again.
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Positions 0 to 4 are the header row and get a grey background.
                            if (position <= 4) {
                                textView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                            }
                            // Column 0 starts a new row, so the shared maximum is reset there;
                            // this assumes cells of a row are laid out from left to right.
                            if (position % GridConfig.columnCount == 0) {
                                GridConfig.maxItemHeight = 0;
                            }
                            if (textView.getHeight() > GridConfig.maxItemHeight) {
                                GridConfig.maxItemHeight = textView.getHeight();
                            }

                            // At the last column the row is complete: for position 9 the loop
                            // visits 9 down to 5, and with heights 40, 60, 50, 40 and 45 every
                            // cell gets height 60.
                            if (position % GridConfig.columnCount == GridConfig.columnCount - 1) {
                                for (int i = position; i > position - GridConfig.columnCount; i--) {
                                    View view = gridView.getChildAt(i);
                                    if (view != null) {
                                        TextView child = (TextView) view.findViewById(R.id.tv_information_gather_text);
                                        setItemHeight(child, GridConfig.maxItemHeight);
                                    }
                                }
                            }
                        }
                    });
        }

        /**
         * Uses LinearLayout.LayoutParams, so the text view's parent in the cell layout must be a
         * LinearLayout.
         */
        public void setItemHeight(TextView view, int height) {
            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(param);
        }

        /**
         * Caches the cell's text view so getView avoids a lookup on each recycle.
         */
        public class ViewHolder {
            public TextView textView;

            public ViewHolder(View view) {
                textView = (TextView) view.findViewById(R.id.tv_information_gather_text);
            }
        }
    }

    /**
     * True when either the stored account id or the account preference is null or empty;
     * TextUtils.isEmpty treats null as empty.
     */
    private boolean isUserInfoIncomplete() {
        String accountId = SessionStore.getAccountId(mActivity);
        String pref = SessionStore.getAccountPref(mActivity);
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(pref)) {
            return true;
        }
        return false;
    }

    // 构建收集信息数据
    private void buildCollectionData() {
        // Used as column 3 of most rows; it is reassigned when account info is incomplete, so
        // those rows show a different value before any history loads.
        String none = "";
        if (isUserInfoIncomplete()) {
            none = "";
        }
        // Each branch puts the header row first under -1, then one five-string row per privacy
        // type; the incomplete-account variants differ only in the static values shown.
        if (privacyGroup == AppPrivacyGroup.CONTACT_INFO) {
            dataMap.put(-1,
                    new String[] { "", "", "", "",
                    "" });
            if (isUserInfoIncomplete()) {
                dataMap.put(AppPrivacyType.CONTACT.getId(), new String[] { "", "\u53d1\u73b0\u6216\u63a8\u8350\u597d\u53cb",
                        "\u53d1\u73b0\u6216\u63a8\u8350\u901a\u8baf\u5f55\u4e2d\u7684\u597d\u53cb", none, "" });
            } else {
                dataMap.put(AppPrivacyType.CONTACT.getId(),
                        new String[] { "", "\u53d1\u73b0\u6216\u63a8\u8350\u597d\u53cb",
                        "\u53d1\u73b0\u6216\u63a8\u8350\u901a\u8baf\u5f55\u4e2d\u7684\u597d\u53cb",
                        "\u4e3a\u5b9e\u73b0\u670d\u52a1\u76ee\u7684\u4e00\u6b21\u6027\u4f7f\u7528\uff0c\u4e0d\u50a8\u5b58", "" });
            }
        } else if (privacyGroup == AppPrivacyGroup.USER_BASIC_INFO) {
            // Doctor accounts get a shorter set of profile rows than other accounts; the row order
            // here is the order on screen.
            if (AccountType.isDoctor()) {
                dataMap.put(-1, new String[] { "", "", "", "",
                        "" });
                dataMap.put(AppPrivacyType.ICON.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.NAME.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.MOBILE.getId(), new String[] { "",
                        "", "", none, "" });
                dataMap.put(AppPrivacyType.GENDER.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.CITY.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.HOSPITAl.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.DEPT.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.PROFESSIONAL.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.SKILL.getId(), new String[] { "", "",
                        "", none, "" });
            } else {
                dataMap.put(-1,
                        new String[] { "", "", "", "",
                        "" });
                dataMap.put(AppPrivacyType.ICON.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.NAME.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.EMAIL.getId(),
                        new String[] { "", "", "", none, "" });
                dataMap.put(AppPrivacyType.NICKNAME.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.MOBILE.getId(), new String[] { "",
                        "", "", none, "" });
                dataMap.put(AppPrivacyType.GENDER.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.BIRTHDAY.getId(),
                        new String[] { "", "", "", none, "" });
                dataMap.put(AppPrivacyType.CITY.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.SIGNATURE.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.INTRODUCTION.getId(), new String[] { "", "",
                        "", none, "" });
                dataMap.put(AppPrivacyType.HEALTHSTATE.getId(), new String[] { "", "",
                        "", none, "" });
            }
        } else if (privacyGroup == AppPrivacyGroup.DEVICE_INFO) {
            dataMap.put(-1,
                    new String[] { "", "", "", "",
                    "" });
            // With complete account info the device rows carry live values in column 4, read from
            // DeviceInfo and AppInfo at build time.
            if (isUserInfoIncomplete()) {
                dataMap.put(AppPrivacyType.LOGIN_DEVICE.getId(), new String[] { "",
                        "", "", "", "" });
                dataMap.put(AppPrivacyType.DEVICEID.getId(),
                        new String[] { "", "", "",
                        "", "" });
                dataMap.put(AppPrivacyType.DEVICEMODEL.getId(), new String[] { "",
                        "", "", "", "" });
                dataMap.put(AppPrivacyType.OSVERSION.getId(), new String[] { "",
                        "", "", "", "" });
                dataMap.put(AppPrivacyType.APPVERSION.getId(), new String[] { "",
                        "", "", "", "" });
            } else {
                dataMap.put(AppPrivacyType.LOGIN_DEVICE.getId(), new String[] { "",
                        "", "", "", "" });
                // Column 4 holds the Android ID read through this activity's content resolver.
                dataMap.put(AppPrivacyType.DEVICEID.getId(),
                        new String[] { "", "", "",
                        "", DeviceInfo.getAndroidId(mActivity.getContentResolver()) });
                dataMap.put(AppPrivacyType.DEVICEMODEL.getId(), new String[] { "",
                        "", "", "", DeviceInfo.model });
                dataMap.put(AppPrivacyType.OSVERSION.getId(), new String[] { "",
                        "", "", "", DeviceInfo.sdkInt + "" });
                dataMap.put(AppPrivacyType.APPVERSION.getId(), new String[] { "",
                        "", "", "", AppInfo.versionName });
            }
        } else if (privacyGroup == AppPrivacyGroup.USER_USE_INFO) {
            // The MULTIMEDIA row keeps the same text in both variants; only WALLET and GPS rows
            // are otherwise listed for this group.
            dataMap.put(-1,
                    new String[] { "", "", "", "",
                    "" });
            if (isUserInfoIncomplete()) {
                dataMap.put(AppPrivacyType.MULTIMEDIA.getId(), new String[] {
                        "\u76f8\u518c\u3001\u5a92\u4f53\u548c\u5176\u4ed6\u6587\u4ef6",
                        "\u6ce8\u518c\u8ba4\u8bc1\u3001\u804a\u5929\u548c\u52a8\u6001",
                        "\u53d1\u9001\u6216\u4fdd\u5b58\u5185\u5bb9\uff0c\u9700\u4ece\u76f8\u518c\u8bfb\u53d6", "",
                        "\u6536\u96c6\u56fe\u7247\u548c\u89c6\u9891\u4f5c\u4e3a\u4fe1\u606f\u4e00\u90e8\u5206" });
                dataMap.put(AppPrivacyType.WALLET.getId(),
                        new String[] { "", "", "",
                        "", "" });
                dataMap.put(AppPrivacyType.GPS.getId(), new String[] { "", "",
                        "", "", "" });
            } else {
                dataMap.put(AppPrivacyType.MULTIMEDIA.getId(), new String[] {
                        "\u76f8\u518c\u3001\u5a92\u4f53\u548c\u5176\u4ed6\u6587\u4ef6",
                        "\u6ce8\u518c\u8ba4\u8bc1\u3001\u804a\u5929\u548c\u52a8\u6001",
                        "\u53d1\u9001\u6216\u4fdd\u5b58\u5185\u5bb9\uff0c\u9700\u4ece\u76f8\u518c\u8bfb\u53d6", "",
                        "\u6536\u96c6\u56fe\u7247\u548c\u89c6\u9891\u4f5c\u4e3a\u4fe1\u606f\u4e00\u90e8\u5206" });
                dataMap.put(AppPrivacyType.WALLET.getId(),
                        new String[] { "", "", "",
                        "", "" });
                dataMap.put(AppPrivacyType.GPS.getId(), new String[] { "", "",
                        "", "", "" });
            }
        }
    }

    // 获取收集历史
    private void loadCollectionHistory() {
        // Without an account id and preference no request is made, so the grid keeps the static
        // table built in buildCollectionData.
        if (isUserInfoIncomplete()) {
            return;
        }
        // Shown before the request and dismissed in both callbacks; it was made cancelable in
        // initViews.
        loadingDialog.show();
        Set<Integer> typeSet = dataMap.keySet();
        List<Integer> typeList = new ArrayList<Integer>(typeSet);
        // Wrapping -1 in an Integer makes this remove(Object), dropping the header key by value
        // rather than removing index -1.
        typeList.remove(new Integer(-1));
        BusinessLogic.fetchAppPrivacyDataCollectHisGroups(typeList, periodDays,
                new ResultCallback<Map<String, List<AppPrivacyDataCollectHis>>>() {

                    @Override
                    public void onSuccess(
                            Map<String, List<AppPrivacyDataCollectHis>> result) {
                        loadingDialog.dismiss();
                        // A null or empty result leaves dataMap and the grid untouched, keeping
                        // values from the previous load.
                        if (result != null && !result.isEmpty()) {
                            for (Map.Entry<String, List<AppPrivacyDataCollectHis>> entry : result
                                    .entrySet()) {
                                String key = entry.getKey();
                                List<AppPrivacyDataCollectHis> value = entry
                                        .getValue();
                                if (value != null && !value.isEmpty()) {
                                    int count = value.size();
                                    // Joins each non-empty content followed by a space: contents
                                    // "a", empty and "b" give "a b ".
                                    StringBuffer sb = new StringBuffer();
                                    for (AppPrivacyDataCollectHis his : value) {
                                        if (!TextUtils.isEmpty(his.getContent())) {
                                            sb.append(his.getContent() + " ");
                                        }
                                    }
                                    String content = sb.toString();

                                    // Keys come back as strings and are parsed to find the row;
                                    // each key must be a decimal type id that is present in
                                    // dataMap.
                                    String[] strings = dataMap.get(Integer
                                            .parseInt(key));
                                    // Column 3 holds the number of history records returned for
                                    // this type in the selected period.
                                    strings[3] = count + "";

                                    // CONTACT, MULTIMEDIA and GPS rows get fixed column 4 text;
                                    // only other types show the joined contents.
                                    if (Integer.parseInt(key) == AppPrivacyType.CONTACT
                                            .getId()) {
                                        strings[4] = "";
                                    } else if (Integer.parseInt(key) == AppPrivacyType.MULTIMEDIA
                                            .getId()) {
                                        strings[4] = "\u6536\u96c6\u56fe\u7247\u548c\u89c6\u9891\u4f5c\u4e3a\u4fe1\u606f\u4e00\u90e8\u5206";
                                    } else if (Integer.parseInt(key) == AppPrivacyType.GPS.getId()) {
                                        // GPS rows show this fixed masked coordinate string rather
                                        // than any returned content.
                                        strings[4] = "121.**,38.**";
                                    } else {
                                        // Content made only of spaces, such as the trailing
                                        // separator, is replaced before being shown.
                                        if (TextUtils.isEmpty(content.trim())) {
                                        	content = "";
                                        }
                                        strings[4] = content;
                                    }
                                } else {
                                    // No records for this type: device rows keep showing the live
                                    // device value, and every other row shows a slash in column 4.
                                    int privacyType = Integer.parseInt(key);

                                    String[] strings = dataMap.get(privacyType);
                                    if ((privacyType == AppPrivacyType.DEVICEID
                                            .getId())
                                            || (privacyType == AppPrivacyType.DEVICEMODEL
                                                    .getId())
                                            || (privacyType == AppPrivacyType.OSVERSION
                                                    .getId())
                                            || (privacyType == AppPrivacyType.APPVERSION
                                                    .getId())) {
                                        if (privacyType == AppPrivacyType.DEVICEID
                                                .getId()) {
                                            strings[3] = "";
                                            strings[4] = DeviceInfo.getAndroidId(mActivity
                                                    .getContentResolver());
                                        } else if (privacyType == AppPrivacyType.DEVICEMODEL
                                                .getId()) {
                                            strings[3] = "";
                                            strings[4] = DeviceInfo.model;
                                        } else if (privacyType == AppPrivacyType.OSVERSION
                                                .getId()) {
                                            strings[3] = "";
                                            strings[4] = DeviceInfo.sdkInt + "";
                                        } else if (privacyType == AppPrivacyType.APPVERSION
                                                .getId()) {
                                            strings[3] = "";
                                            strings[4] = AppInfo.versionName;
                                        }
                                    } else {
                                        // Types not in the device list fall here when their record
                                        // list is null or empty.
                                        strings[3] = "";
                                        strings[4] = "/";
                                    }
                                }
                            }

                            // The arrays were changed in place, so the grid is rebuilt from
                            // dataMap in the same row order as in initViews.
                            dataList.clear();
                            for (Map.Entry<Integer, String[]> entry : dataMap
                                    .entrySet()) {
                                Integer type = entry.getKey();
                                String[] value = entry.getValue();
                                for (int i = 0; i < value.length; i++) {
                                    CollectionDataModel data = new CollectionDataModel(
                                            value[i], type);
                                    dataList.add(data);
                                }
                            }
                            // Clearing first keeps the adapter at exactly five cells per row
                            // instead of appending a second copy.
                            infoAdapter.clear();
                            infoAdapter.addAll(dataList);
                        }
                    }

                    // On failure the dialog is closed and the server message is shown; the grid
                    // keeps whatever it showed before.
                    @Override
                    public void onFail(int status, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, msg);
                    }
                });
    }

}
