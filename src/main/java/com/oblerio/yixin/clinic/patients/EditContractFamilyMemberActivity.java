/*
 * Lets a user edit one signed family member's name, contact number, crowd and disease tags and, in
 * offline mode only, ID card number, starting from the FamilyMemb passed in the "membInfo" extra.
 * onCreate reads the extras, builds the rows, fills them from the member and then loads the tag
 * catalogue into the inherited allTags. Changes are found by comparing row text and the collected
 * tag ids against the original member. Offline mode writes the edits into the member object and
 * returns it as the activity result. Online mode sends separate requests for tags, name and
 * contact, and each one finishes the activity when it succeeds.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 签约门诊 - 编辑签约家庭成员信息页
 */
public class EditContractFamilyMemberActivity extends BaseContractFamilyMemberActivity {

    private TextView sexView;
    private TextView ageView;

    private View nameRow;
    private SettingItem nameItem;

    private SettingItem labelItem;
    private SettingItem contactItem;

    private SettingItem idCardItem;
    private TextView commitView;
    private LoadingDialog loadingDialog;
    private FamilyMemb familyMember;

    /**
     * Tag ids of the member as loaded, held as strings; isTagsChanged compares the collected ids
     * against this list.
     */
    private List<String> tagIdList;
    /**
     * Taken from the "isFromOffline" extra; it decides whether commit returns a result object or
     * sends requests to the server.
     */
    private boolean fromOffline;

    /**
     * One validator serves two jobs: it checks ID numbers in validateInput and parses birthday and
     * gender in updateSexAndAge.
     */
    private IdCardValidator validator = new IdCardValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contract_family_member);
        initTitleBar();

        // Starts as an empty list so tag comparison and label text still have a list when no
        // member extra arrives.
        tagIdList = new ArrayList<>();

        // The extras must be read before initViews, because initViews checks fromOffline to decide
        // whether the ID card row can be edited.
        if (getIntent() != null){
            familyMember = (FamilyMemb) getIntent().getSerializableExtra("membInfo");
            fromOffline = getIntent().getBooleanExtra("isFromOffline",false);
        }

        initViews();
        fillFormData();
        loadTags();
    }

    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In offline mode nothing goes to the server; the edits are returned only if
            // validation passes, and on failure the page stays open with a toast.
            if (fromOffline){
                if (validateInput()){
                    returnOfflineResult();
                }
                return;
            }

            // All three flags are computed before any request starts, each one by comparing the
            // current row text against the original member.
            boolean tagChange = isTagsChanged();
            boolean nameChange = isNameChanged();
            boolean phoneNumberChanged = isContactChanged();

            // A tag request is sent only when the ID card and name pass validation and the set of
            // tag ids differs.
            if (validateInput() && tagChange){
                saveTagIds();
            }

            if (nameChange){
                saveAccountName();
            }

            // The contact request closes the page only on success; on failure it shows a toast and
            // the page stays open.
            if (phoneNumberChanged){
                updateContactExt02(contactItem.getRightText(),familyMember.getMembId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        ToastUtils.showBottom(mActivity,"更新联系方式失败，请稍后再试");
                    }
                });
            }

            // When nothing changed, the page closes at once and no result is set.
            if(!tagChange && !nameChange && !phoneNumberChanged){
                finish();
            }
        }
    };

    private void initTitleBar() {
        TitleBar mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("编辑签约家庭成员");
        mTitleBar.alignTitleLeft();
        mTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initViews() {
        // The loading dialog is cancelable, so the user can dismiss it while a tag request is
        // still running.
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);

        nameRow = findViewById(R.id.rl_name);
        sexView = findViewById(R.id.tv_sex);
        ageView = findViewById(R.id.tv_age);

        commitView = findViewById(R.id.tv_commit);
        nameItem = findViewById(R.id.setting_item_patient_name);
        labelItem = findViewById(R.id.setting_item_patient_label);

        nameItem.setLeftText("姓名");
        nameItem.setRightArrow(true);

        labelItem.setLeftText("人群及病种选择");
        labelItem.setRightArrow(true);

        contactItem = findViewById(R.id.setting_item_contact_number);
        contactItem.setRightArrow(true);
        contactItem.setLeftText("联系方式");

        idCardItem = findViewById(R.id.setting_item_id_card);
        idCardItem.setLeftText("身份证号");

        // The ID card row is editable only in offline mode; online it shows no arrow and gets no
        // click listener.
        if (fromOffline){
            idCardItem.setRightArrow(true);
            idCardItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current number is uppercased before it fills the dialog, which matches
                    // the uppercased form the dialog and returnOfflineResult store.
                    showEditIdCardDialog(idCardItem.getRightText().toUpperCase(),idCardItem);
                }
            });

        }else {
            idCardItem.setRightArrow(false);
        }

        contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = contactItem.getRightText();

                showContactEditDialog(phone,contactItem);
            }
        });

        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog(nameItem.getRightText());
            }
        });

        labelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagSelectDialog(labelItem,true);
            }
        });
        commitView.setOnClickListener(commitClickListener);
    }

    private void fillFormData() {
        // With no member extra the rows stay empty.
        if (familyMember != null){
            // The member's tag list is used directly, and a null list becomes an empty one so
            // later size and containsAll calls work.
            tagIdList = familyMember.getTagIdList();

            if (tagIdList == null) {
                tagIdList = new ArrayList<>();
            }
            updateSexAndAge(familyMember.getIdentityNumber());
            nameItem.setRightText(familyMember.getBasicInfo().getAccountName());
            idCardItem.setRightText(familyMember.getIdentityNumber());

            String contact = familyMember.getExt02();
            // A null or empty contact is shown as an empty string.
            contactItem.setRightText(TextUtils.isEmpty(contact)?"":familyMember.getExt02());
        }
    }

    /**
     * Rebuilds the inherited selectedTagMap, keyed by each selected tag's index in allTags. For
     * example, if allTags has ids 5, 7 and 9 and tagIdList is ["9","5"], the map becomes {0:true,
     * 2:true}. Ids not found in allTags are skipped.
     */
    private void buildTagSelection() {
        // The map is reset first, so empty tags or empty ids leave an empty selection and not a
        // stale one.
        selectedTagMap = new TreeMap<>();

        if (allTags == null || allTags.isEmpty()) {
            return;
        }

        if (tagIdList == null || tagIdList.isEmpty()) {
            return;
        }

        for (int i = 0; i < tagIdList.size(); i++) {
            for (int j = 0; j < allTags.size(); j++) {
                if (String.valueOf(allTags.get(j).getId()).equals(tagIdList.get(i))) {
                    selectedTagMap.put(j, true);
                    break;
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: empty ID, invalid ID, then empty name. The first failure shows
     * its toast and returns false.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(idCardItem.getRightText().toString())) {
            ToastUtils.showBottom(mActivity, "身份证号不能为空");
            return false;
        }

        if (!validator.isValid(idCardItem.getRightText())) {
            ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
            return false;
        }

        if (TextUtils.isEmpty(nameItem.getRightText().toString())) {
            ToastUtils.showBottom(mActivity, "姓名不能为空");
            return false;
        }
        return true;
    }

    /**
     * Sends the collected tag ids for this member. On success it sets RESULT_OK and closes; on
     * failure it shows the server message or a default text.
     */
    private void saveTagIds(){
        loadingDialog.show();
        BusinessLogic.updateSignedHomeTags(familyMember.getMembId(),
                collectTagIds(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleSaveSuccess((JSONObject)obj);
                    }

                    public void handleSaveSuccess(JSONObject obj) {
                        loadingDialog.dismiss();
                        // Only a member whose householder flag is "1" triggers the label-changed
                        // broadcast.
                        if ("1".equals(familyMember.getHouseholderFlag())) {
                            broadcastLabelChanged();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "修改标签失败，请稍后再试" : errMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offline mode parses the tag catalogue from JSON cached in NoEncryptCorePref. Online mode
     * reuses an allTags that is already set, or fetches it from the server. Every path that has
     * tags refreshes the label text and then the selection.
     */
    private void loadTags() {
        if (fromOffline){
            allTags = JSON.parseArray(NoEncryptCorePref.getInstance(mActivity).getSignedPatientTag(),SignedPatientTag.class);
            refreshLabelText();
            buildTagSelection();
        }else {
            if (allTags != null) {
                refreshLabelText();
                buildTagSelection();
            } else {
                loadingDialog.show();
                BusinessLogic.getPatientTags(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleTagsLoaded((List<SignedPatientTag>) obj);
                    }

                    public void handleTagsLoaded(List<SignedPatientTag> list) {
                        loadingDialog.dismiss();
                        // An empty or null list counts as a failure, so allTags stays unset and no
                        // label text is built.
                        if (list == null || list.isEmpty()) {
                            ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
                            return;
                        }
                        allTags = list;
                        refreshLabelText();
                        buildTagSelection();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
                    }
                });
            }
        }
    }

    /**
     * Joins the tag names of tagIdList, in list order, with two spaces between them. For example,
     * ids ["3","8"] give "name3  name8" with no trailing separator.
     */
    private void refreshLabelText() {
        if (tagIdList == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tagIdList.size(); i++) {
            builder.append(getTagNameById(allTags, tagIdList.get(i)));

            if (i < tagIdList.size() - 1) {
                builder.append("  ");
            }
        }
        labelItem.setRightText(builder.toString());
    }

    /**
     * Convert current edited tags to string id list
     */
    private List<String> collectTagIds() {
        // With no edited selection, the original list object itself is returned, so isTagsChanged
        // sees no change. Otherwise each selected tag id becomes a string, so ids 4 and 6 give
        // ["4","6"].
        if (selectedTags == null || selectedTags.isEmpty()) {
            return tagIdList;
        }

        List<String> list = new ArrayList<>();
        for (SignedPatientTag tag : selectedTags) {
            list.add(tag.getId() + "");
        }

        return list;
    }

    /**
     * Updates only the name row; nothing is sent until the user commits or confirms on back.
     */
    private void showEditNameDialog(String oldName) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(mActivity, true);
        // Auto-dismiss is off, so the dialog stays open after an empty entry and closes only when
        // the user cancels or a non-empty name is accepted.
        dialog.setAutoDismiss(false);
        dialog.setTitle("修改姓名");
        dialog.getEditText().setText(oldName);
        if (oldName != null) {
            dialog.getEditText().setSelection(oldName.length());
        }

        dialog.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                String text = dialog.getInputText();
                CommonUtils.hideKeyboard(dialog.getEditText());
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showBottom(mActivity, "姓名不能为空");

                } else {
                    dialog.dismissDialog();
                    nameItem.setRightText(text);
                }
            }
        });

        dialog.setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * Sends a map with the single key "accountName". On success it refreshes the user detail, sets
     * RESULT_OK and closes.
     */
    private void saveAccountName() {
        String accountName = nameItem.getRightText();

        Map<String, String> map = new HashMap<>();
        map.put("accountName", accountName);

        BusinessLogic.updateAccountInfo(map, familyMember.getMembId(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        refreshUserDetail();

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "修改姓名失败，请稍后再试" : errMsg);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        confirmExitOrSave();
    }

    /**
     * Runs on back. With no changes the page closes without asking; otherwise a dialog offers to
     * save or to discard, and discard closes the page.
     */
    private void confirmExitOrSave() {
        boolean tagChange = isTagsChanged();
        boolean nameChange = isNameChanged();
        boolean phoneChange = isContactChanged();

        if (!tagChange && !nameChange && !phoneChange) {
            finish();
            return;
        }

        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "信息已变更，是否保存？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving from this dialog follows the same offline and online paths as the
                        // commit button.
                        if (fromOffline){
                            if (validateInput()){
                                returnOfflineResult();
                            }
                            return;
                        }

                        if (tagChange) {
                            saveTagIds();
                        }

                        if (nameChange) {
                            saveAccountName();
                        }

                        if (phoneChange){
                            updateContactExt02(contactItem.getRightText(), familyMember.getMembId(), new ResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    finish();
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    ToastUtils.showBottom(mActivity, "更新联系方式失败，请稍后再试");
                                }
                            });
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Treats the two id lists as sets, so order and duplicates do not count. For example,
     * ["1","2"] against ["2","1"] is unchanged, while ["1"] against ["1","2"] is changed.
     */
    private boolean isTagsChanged() {
        return !(tagIdList.containsAll(collectTagIds())  && collectTagIds().containsAll(tagIdList)) ;
    }

    private boolean isNameChanged() {
        // Compares the row text exactly with the stored account name, so a name that differs only
        // in case counts as changed.
        return !nameItem.getRightText().equals(familyMember.getBasicInfo().getAccountName());
    }

    private boolean isContactChanged(){
        return !contactItem.getRightText().equals(familyMember.getExt02());
    }


    /**
     * Loads the member's detail again after a name update. Only a member with householder flag "1"
     * leads to the name-changed broadcast, and a failure is ignored with no message.
     */
    private void refreshUserDetail() {
        BusinessLogic.loadUserDetailInfo(familyMember.getMembId(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleUserDetailLoaded((UserDetailInfo)obj);
                    }

                    public void handleUserDetailLoaded(UserDetailInfo info) {
                        if ("1".equals(familyMember.getHouseholderFlag())) {
                            broadcastNameChanged();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
    }

    private void broadcastNameChanged() {
        // LocalBroadcastManager delivers this only to receivers registered inside the same app
        // process.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.oblerio.yixin.contract_patient_name_changed"));
    }

    private void broadcastLabelChanged() {
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.oblerio.yixin.contract_patient_label_changed"));
    }

    /**
     * 离线模式下将编辑后的成员信息返回给调用方
     */
    private void returnOfflineResult(){
        // The edits are written into the member object received from the intent, and that same
        // object is returned under "offline_membInfo". The ID number is stored uppercased.
        Intent intent = new Intent();

        familyMember.setIdentityNumber(idCardItem.getRightText().toUpperCase());
        familyMember.getBasicInfo().setAccountName(nameItem.getRightText());
        familyMember.setExt02(contactItem.getRightText());
        familyMember.setTagIdList(collectTagIds());

        intent.putExtra("offline_membInfo",familyMember);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void showEditIdCardDialog(String oldIdCardNumber, final SettingItem settingItem) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(mActivity, true);
        // The inherited formatInput is applied to the edit text before the old number is set into
        // it.
        formatInput(dialog.getEditText());

        dialog.setTitle("修改身份证号码");
        dialog.getEditText().setText(oldIdCardNumber);
        if (oldIdCardNumber != null) {
            dialog.getEditText().setSelection(oldIdCardNumber.length());
        }

        dialog.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                String text = dialog.getInputText().toUpperCase();
                CommonUtils.hideKeyboard(dialog.getEditText());
                // Any non-empty text is accepted here; the full validity check runs only at
                // commit, in validateInput.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showBottom(mActivity, "身份证号码不能为空");
                } else {
                    settingItem.setRightText(text);
                    // Sex and age are recalculated at once, so the header matches the new number.
                    updateSexAndAge(text);
                }
            }
        });

        dialog.setNegativeButton("取消", null);

        dialog.show();
    }

    /**
     * 从身份证号中获取性别和年龄
     */
    private void updateSexAndAge(String idCardNumber) {
        // An empty number, or one the validator cannot parse, leaves the sex and age shown before
        // unchanged.
        if (!TextUtils.isEmpty(idCardNumber)) {
            IdCardInfo info = validator.parse(idCardNumber);
            if (info != null) {
                ageView.setText(validator.calcAge(info.getBirthday()));
                // A parsed gender of 0 is passed to getGenderName as 2, and any other value as 1.
                sexView.setText(validator.getGenderName(info.getGender() == 0 ? 2 : 1));
            }
        }
    }
}
