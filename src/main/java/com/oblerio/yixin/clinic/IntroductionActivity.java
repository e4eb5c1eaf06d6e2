/*
 * Shows a user's profile as a fixed list of label and value rows under a head image, for the
 * account passed in the intent. Rows are created once from the labels array in initViews; every
 * later change finds a row by its label text through setItemValue and is then drawn by calling
 * notifyDataSetChanged on the adapter. Each onResume runs loadProfile, which applies cached detail
 * and health data first and then the same kinds of data from network callbacks, so later results
 * overwrite earlier ones. Health answers arrive as lists of codes that applyTypeValues turns into
 * names through MedicalCodes tables. When allowed, the first row opens a dialog that saves a new
 * contact value through BusinessLogic.
 */
package com.oblerio.yixin.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.BaseUserInfoActivity.Types;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.CustomScrollView;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.medical.MedicalCodes;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.UserBasicHealthInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.setting.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 个人详细信息
 */
public class IntroductionActivity extends SlideAnimActivity {
    private CustomScrollView scrollView;
    private NoScrollListView listView;
    private IntroAdapter adapter;
    /**
     * One row per entry of labels, in the same order; filled once in initViews and only changed in
     * place afterwards, so each row keeps its position.
     */
    private List<IntroItem> items = new ArrayList<IntroItem>();
    private TextView updateView;
    /**
     * Account whose profile is shown; read from the intent and passed to every load and to the
     * contact update.
     */
    private String accountId;
    /**
     * Comes from the canEditContact extra and is false when that extra is missing; it only
     * controls editing of the first row.
     */
    private boolean canEdit;

    /**
     * Row titles in display order. They also act as lookup keys, because setItemValue and the
     * apply methods match these exact strings, so a title changed here must be changed where its
     * value is set. Index 0 must stay the contact row, since the adapter treats position 0 as
     * contact.
     */
    private String[] labels = {
            "联系方式", "真实姓名", "昵称", "性别", "生日", "身高", "体重", "血型", "个性签名", "自我介绍", "居住地", "详细地址",
            "吸烟状况", "饮酒状况", "职业类型", "兴趣分类", "现有症状", "家族遗传病史", "过敏史", "慢性病史",
            "外伤及手术史", "传染病史"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        // Without an intent both fields keep their defaults: accountId stays null and canEdit
        // stays false.
        if (getIntent() != null) {
            accountId = getIntent().getStringExtra("accountId");
            canEdit = getIntent().getBooleanExtra("canEditContact", false);
        }

        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("个人介绍");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionId, String result) {
        super.onActionArrived(actionId, result);
    }

    public void initViews() {
        scrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        // Posted so the scroll runs after the pending layout pass; called directly, before the
        // list has been measured, it could have no effect.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        headImage = (SimpleDraweeView) findViewById(R.id.iv_headimg);
        listView = (NoScrollListView) findViewById(R.id.activity_introduction_list_view);
        // Every row starts with an empty value rather than 无, so until data arrives the rows show
        // blank content in the normal text color.
        for (int i = 0; i < labels.length; i++) {
            IntroItem item = new IntroItem();
            item.title = labels[i];
            item.value = "";
            items.add(item);
        }
        adapter = new IntroAdapter();
        listView.setAdapter(adapter);

        updateView = (TextView) findViewById(R.id.tv_update_introduce);
        // The update link is shown only when the signed-in account is the one being viewed; a null
        // accountId never matches.
        if (SessionStore.getAccountId(mActivity).equals(accountId)) {
            updateView.setVisibility(View.VISIBLE);
        } else {
            updateView.setVisibility(View.GONE);
        }
        // Opens the general profile editor. On return onResume reloads the profile, so edits made
        // there appear here.
        updateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Linear search over all rows by title. Every row with that title is updated, and a title not
     * in labels is silently ignored. Null or empty input becomes 无; for example setItemValue("生日",
     * null) stores 无, which the adapter paints in the not-recorded color. The list is not redrawn
     * here, so callers must call notifyDataSetChanged.
     */
    private void setItemValue(String title, String value) {
        for (int i = 0; i < items.size(); i++) {
            IntroItem curItem = items.get(i);
            if (curItem.title.equals(title)) {
                if (TextUtils.isEmpty(value)) {
                    value = "无";
                }

                curItem.value = value;
            }
        }
    }

    /**
     * Applies the local copy first so something shows at once, then asks for fresh data; a network
     * success calls the same apply method and overwrites the rows. A detail failure shows the
     * error text as a toast, while a health failure is ignored and leaves the cached values in
     * place. Both apply methods return at once on null, so a missing cache changes nothing.
     */
    private void loadProfile() {
        UserDetailInfo detailInfo = BusinessLogic.getUserDetailInfoFromLocal(accountId);
        applyDetailInfo(detailInfo);
        BusinessLogic.loadUserDetailInfo(accountId, new ResultCallback() {
            public void onSuccess(Object data) {
                UserDetailInfo info = (UserDetailInfo) data;
                applyDetailInfo(info);
            }

            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showBottom(mActivity, errorMsg);
            }
        });
        UserBasicHealthInfo healthInfo = BusinessLogic.getCachedHealthInfo(accountId);
        applyHealthInfo(healthInfo);
        BusinessLogic.fetchHealthInfo(accountId, new ResultCallback() {
            public void onSuccess(Object data) {
                UserBasicHealthInfo info = (UserBasicHealthInfo) data;
                applyHealthInfo(info);
            }

            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Fills the basic and contact rows and the head image from one detail record, then redraws the
     * list once at the end. It does nothing while paused is true or when no record is given.
     */
    private void applyDetailInfo(UserDetailInfo info) {
        if (paused || info == null) {
            return;
        }

        loadHeadImage(ChatMessageUtils.toFullImageUrl(info.getBasicInfo().getImageUrl()));
        setItemValue("真实姓名", info.getBasicInfo().getUserName());
        setItemValue("昵称", info.getBasicInfo().getAlias());

        // An unknown gender code gives empty text, which is shown as 无.
        String genderText = AppHelper.getGenderText(info.getGender());
        setItemValue("性别", TextUtils.isEmpty(genderText) ? "无" : genderText);
        setItemValue("生日", info.getBirthday());

        // With a city code the 居住地 row is set only when the code resolves to a non-empty region
        // name; otherwise that row keeps its previous value. Without a code the row becomes 无.
        if (!TextUtils.isEmpty(info.getCityCode())) {
            String fullRegionName = AppHelper.getFullRegionName(mActivity, info.getCityCode());
            if (!TextUtils.isEmpty(fullRegionName)) {
                setItemValue("居住地", fullRegionName);
            }
        } else {
            setItemValue("居住地", "");
        }

        // Both branches end the same way as a plain setItemValue call, because an empty address is
        // turned into 无 inside setItemValue.
        if (!TextUtils.isEmpty(info.getAddress())) {
            setItemValue("详细地址", info.getAddress());
        } else {
            setItemValue("详细地址", "");
        }

        setItemValue("个性签名", info.getDescription());
        setItemValue("自我介绍", info.getIntroduction());

        // The contact row reads ext02, the same key the edit dialog writes.
        if (!TextUtils.isEmpty(info.getExt02())) {
            setItemValue("联系方式", info.getExt02());
        } else {
            setItemValue("联系方式", "");
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Height and weight are shown exactly as given. Each code list is passed on only when it is
     * non-empty; null and empty lists are both passed as null, which sets the row to 无. Each
     * branch writes a different row, so their order does not matter, and the list is redrawn once
     * at the end.
     */
    private void applyHealthInfo(UserBasicHealthInfo info) {
        if (paused || info == null) {
            return;
        }
        setItemValue("身高", info.getHeight());
        setItemValue("体重", info.getWeight());
        if (info.getP_7() != null && info.getP_7().size() > 0) {
            applyTypeValues(Types.type_smoking, info.getP_7());
        } else {
            applyTypeValues(Types.type_smoking, null);
        }

        if (info.getP_11() != null && info.getP_11().size() > 0) {
            applyTypeValues(Types.type_bloodType, info.getP_11());
        } else {
            applyTypeValues(Types.type_bloodType, null);
        }

        if (info.getP_1() != null && info.getP_1().size() > 0) {
            applyTypeValues(Types.type_familial_hereditary_disease, info.getP_1());
        } else {
            applyTypeValues(Types.type_familial_hereditary_disease, null);
        }

        if (info.getP_71() != null && info.getP_71().size() > 0) {
            applyTypeValues(Types.type_healthInterest, info.getP_71());
        } else {
            applyTypeValues(Types.type_healthInterest, null);
        }

        if (info.getP_72() != null && info.getP_72().size() > 0) {
            applyTypeValues(Types.type_existing_disease, info.getP_72());
        } else {
            applyTypeValues(Types.type_existing_disease, null);
        }

        if (info.getP_2() != null && info.getP_2().size() > 0) {
            applyTypeValues(Types.type_irritability, info.getP_2());
        } else {
            applyTypeValues(Types.type_irritability, null);
        }

        if (info.getP_3() != null && info.getP_3().size() > 0) {
            applyTypeValues(Types.type_chronic_disease, info.getP_3());
        } else {
            applyTypeValues(Types.type_chronic_disease, null);
        }

        if (info.getP_4() != null && info.getP_4().size() > 0) {
            applyTypeValues(Types.type_trauma_surgery, info.getP_4());
        } else {
            applyTypeValues(Types.type_trauma_surgery, null);
        }

        if (info.getP_5() != null && info.getP_5().size() > 0) {
            applyTypeValues(Types.type_infection, info.getP_5());
        } else {
            applyTypeValues(Types.type_infection, null);
        }

        if (info.getP_6() != null && info.getP_6().size() > 0) {
            applyTypeValues(Types.type_occupation, info.getP_6());
        } else {
            applyTypeValues(Types.type_occupation, null);
        }

        if (info.getP_8() != null && info.getP_8().size() > 0) {
            applyTypeValues(Types.type_drinking, info.getP_8());
        } else {
            applyTypeValues(Types.type_drinking, null);
        }

        adapter.notifyDataSetChanged();
    }

    protected void loadHeadImage(String fullImageUrl) {
        FrescoImageLoader.loadUrl(fullImageUrl, headImage, 0, 0);
    }

    /**
     * Turns codes into names: for each code in data it scans the table for this type, and every
     * table row whose column 2 equals the code adds its column 3 and a comma. The trailing comma
     * is cut at the end. For example codes c1 and c2 matching rows named X and Y build "X,Y," and
     * the cut gives "X,Y". Codes with no row are dropped, and when none match the empty result
     * becomes 无. The result string starts empty on each call and only one case runs.
     */
    private void applyTypeValues(Types type, List<String> data) {
        if (paused) {
            return;
        }
        String result = "";
        switch (type) {
            case type_smoking:
                if (data == null) {
                    setItemValue("吸烟状况", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.smokingHabits.length; k++) {
                        String[] codeRow = MedicalCodes.smokingHabits[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("吸烟状况", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            // Blood type does not use the table's name column. The index of the matching row picks
            // a fixed label, 0 to 4 giving A, B, AB, O and unknown, and an index above 4 sets
            // nothing. With several codes each match overwrites the last, so the last matching
            // code wins; when nothing matches, the row keeps its earlier value.
            case type_bloodType:
                if (data == null) {
                    setItemValue("血型", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.bloodTypes.length; k++) {
                        String[] blood = MedicalCodes.bloodTypes[k];
                        if (blood[2].equals(curValue)) {
                            if (k == 0) {
                                setItemValue("血型", "A型");
                            } else if (k == 1) {
                                setItemValue("血型", "B型");
                            } else if (k == 2) {
                                setItemValue("血型", "AB型");
                            } else if (k == 3) {
                                setItemValue("血型", "O型");
                            } else if (k == 4) {
                                setItemValue("血型", "未知");
                            }
                        }
                    }
                }
                break;
            // This row is filled from the chronicDiseases table.
            case type_familial_hereditary_disease:
                if (data == null) {
                    setItemValue("家族遗传病史", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.chronicDiseases.length; k++) {
                        String[] codeRow = MedicalCodes.chronicDiseases[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("家族遗传病史", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            case type_healthInterest:
                if (data == null) {
                    setItemValue("兴趣分类", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.healthCategories.length; k++) {
                        String[] codeRow = MedicalCodes.healthCategories[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("兴趣分类", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            case type_existing_disease:
                if (data == null) {
                    setItemValue("现有症状", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.diseaseTags.length; k++) {
                        String[] codeRow = MedicalCodes.diseaseTags[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("现有症状", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            // The allergy row is filled from the drugAllergies table.
            case type_irritability:
                if (data == null) {
                    setItemValue("过敏史", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.drugAllergies.length; k++) {
                        String[] codeRow = MedicalCodes.drugAllergies[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("过敏史", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            // This row is filled from the pastDiseases table.
            case type_chronic_disease:
                if (data == null) {
                    setItemValue("慢性病史", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.pastDiseases.length; k++) {
                        String[] codeRow = MedicalCodes.pastDiseases[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("慢性病史", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            case type_trauma_surgery:
                if (data == null) {
                    setItemValue("外伤及手术史", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.injurySites.length; k++) {
                        String[] codeRow = MedicalCodes.injurySites[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("外伤及手术史", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            case type_infection:
                if (data == null) {
                    setItemValue("传染病史", "");
                    break;
                }
                // Uses its own accumulator instead of result, but the outcome is the same: names
                // joined by commas, or 无 when no code matches.
                String infectiousNames = "";
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.infectiousDiseases.length; k++) {
                        String[] codeRow = MedicalCodes.infectiousDiseases[k];
                        if (codeRow[2].equals(curValue)) {
                            infectiousNames += codeRow[3] + ",";
                        }
                    }
                }
                if (TextUtils.isEmpty(infectiousNames) || infectiousNames.length() <= 0) {
                    setItemValue("传染病史", "");
                } else {
                    setItemValue("传染病史", infectiousNames.substring(0, infectiousNames.length() - 1));
                }
                break;
            case type_occupation:
                if (data == null) {
                    setItemValue("职业类型", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.occupations.length; k++) {
                        String[] codeRow = MedicalCodes.occupations[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("职业类型", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
            case type_drinking:
                if (data == null) {
                    setItemValue("饮酒状况", "");
                    break;
                }
                for (int j = 0; j < data.size(); j++) {
                    String curValue = data.get(j);
                    for (int k = 0; k < MedicalCodes.drinkingHabits.length; k++) {
                        String[] codeRow = MedicalCodes.drinkingHabits[k];
                        if (codeRow[2].equals(curValue)) {
                            result += codeRow[3] + ",";
                        }
                    }
                }
                setItemValue("饮酒状况", TextUtils.isEmpty(result) ? "" : result.substring(0, result.length() - 1));
                break;
        }
    }

    /**
     * Checked by the apply methods to drop updates while true; onResume sets it to false before
     * each reload.
     */
    private boolean paused = false;

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Reloading on every resume also picks up changes made in UserInfoActivity.
        loadProfile();
    }

    /**
     * One list row: the label shown on the left and its display text, which may be empty or 无.
     */
    private final class IntroItem {
        public String title;
        public String value;
    }

    /**
     * Assigned in initViews; loadHeadImage draws into it, so applyDetailInfo must not run before
     * initViews.
     */
    private SimpleDraweeView headImage = null;

    /**
     * Reads the activity's items list directly, so any change to items needs notifyDataSetChanged
     * before it shows.
     */
    private class IntroAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is given and keeps its three child views in a
         * holder stored as the view tag, so recycled rows skip the lookups.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            IntroViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_introduction, parent, false);
                holder = new IntroViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tips_introduction);
                holder.contentView = (TextView) convertView.findViewById(R.id.content_introduction);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
                convertView.setTag(holder);
            } else {
                holder = (IntroViewHolder) convertView.getTag();
            }
            final IntroItem item = (IntroItem) getItem(position);
            // Position 0 is the contact row. Its click handler turns 无 back into an empty string
            // so the dialog does not prefill the placeholder.
            if (position == 0) {
                if (canEdit) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String contact = !TextUtils.isEmpty(item.value) && !TextUtils.equals("无", item.value) ? item.value : "";
                            showEditContactDialog(contact);
                        }
                    });
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }
                // Phone autolinking is turned on only when the value passes the phone check, which
                // makes the number tappable.
                if (CommonUtils.isValidPhoneNumber(item.value)) {
                    holder.contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                }
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.title);
            holder.contentView.setText(item.value);

            // 无 is drawn in the not-recorded color; every other value, including an empty one,
            // uses the normal content color.
            if (TextUtils.equals("无", item.value)) {
                holder.contentView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
            } else {
                holder.contentView.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            }
            return convertView;
        }

        private final class IntroViewHolder {
            TextView titleView;
            TextView contentView;
            ImageView arrowView;
        }
    }

    /**
     * The dialog can be cancelled, and the cursor is placed after the prefilled text. From the
     * adapter the value is never null, since the click handler passes an empty string instead.
     */
    private void showEditContactDialog(String value) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(mActivity, true);
        dialog.setTitle((CharSequence) "修改联系方式");
        dialog.getEditText().setText(value);
        if (value != null) {
            dialog.getEditText().setSelection(value.length());
        }

        dialog.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                final String input = dialog.getInputText();
                CommonUtils.hideKeyboard((View) dialog.getEditText());
                // Empty input only shows a toast and sends nothing.
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.showBottom(mActivity, "联系方式不能为空");
                } else {
                    // Only ext02 is sent, the field applyDetailInfo reads back for the contact
                    // row.
                    Map<String, String> map = new HashMap<>();
                    map.put("ext02", input);
                    BusinessLogic.updateAccountInfo(map, accountId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // On success the row is updated locally without a reload; input is
                            // non-empty here, so it is shown exactly as typed.
                            setItemValue("联系方式", input);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // Falls back to a fixed message when the server gives no error text.
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ?
                                "修改联系方式失败，请稍后再试" : errorMsg);
                        }
                    });
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }
}
