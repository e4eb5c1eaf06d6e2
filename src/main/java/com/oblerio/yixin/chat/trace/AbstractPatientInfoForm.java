/*
 * Builds the patient section of a form on the host activity: it finds the views, opens a patient
 * list from the search button, and opens an account-opening dialog from the "open new account"
 * link. Gender and age rows open pick and edit dialogs. A phone number, or an account id in the
 * launching intent, starts a lookup through BusinessLogic. The result either binds the account and
 * locks the name field, or marks the number unregistered and offers account creation. Gender, age,
 * address and contact live only as view text, which the getters turn back into request values and
 * validateInput checks before submission.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.patients.MyPatientListActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.RawUserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the role name, icon, search label and account type; everything else about the
 * patient block is shared here.
 */
public abstract class AbstractPatientInfoForm extends AccountInputBase implements View.OnClickListener {

    protected RelativeLayout phoneNumberLayout;
    protected LinearLayout nameLayout;

    protected EditText phoneNumberInput, nameInput;
    protected View searchView;

    /** 开通新账号 **/
    protected TextView openNewAccountView, switchPatientView;

    /** 验证手机号码的提示Tips **/
    protected TextView verifyPhoneTips;

    /**
     * Account-opening dialog: on success it looks up the returned accountId, and its second
     * listener clears the phone and name inputs.
     */
    private OpenAccountDialog patientPicker;
    protected EditText addressInput;
    protected EditText contactInput;
    protected SettingItem ageItem, genderItem;

    public AbstractPatientInfoForm(Activity activity, AccountInputListener listener) {
        super(activity, listener);

        // 外部传入用户账号时直接校验
        Intent intent = activity.getIntent();
        // A lookup runs only when the intent carries a non-empty "accountId" and an "accountType"
        // equal to USER's ordinal; a missing type defaults to -1 and matches nothing.
        if (intent != null) {
            String accountId = intent.getStringExtra("accountId");
            int type = intent.getIntExtra("accountType", -1);
            if (!TextUtils.isEmpty(accountId) && type == AccountType.USER.ordinal()) {
                queryAccount(accountId);
            }
        }

        patientPicker = new OpenAccountDialog(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleRegisterResult((JSONObject) o);
            }

            /**
             * 处理开通账号成功后的结果
             */
            public void handleRegisterResult(JSONObject result) {
                // A freshly opened account is resolved by the id the server returns, so it goes
                // through the same handleAccountInfo path as an existing account.
                queryAccount(result.optString("accountId"));
            }

            @Override
            public void onFail(int code, String msg) {

            }

        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberInput.setText("");
                nameInput.setText("");
            }
        });

        // The show/hide methods, getters and validation all use fields assigned here, so they can
        // only be called after the constructor finishes.
        initViews();
    }

    protected void initViews(){
        this.phoneNumberLayout = (RelativeLayout)findView(R.id.rl_patient_phonenum);
        this.nameLayout = (LinearLayout)findView(R.id.ll_patient_name);

        this.phoneNumberInput = (EditText)findView(R.id.et_patient_phonenum);
        this.verifyPhoneTips = (TextView) findView(R.id.tv_tips_verify_phonenum);
        this.nameInput = (EditText)findView(R.id.activity_create_peer_consult_patient_name);

        this.openNewAccountView = (TextView)findView(R.id.tv_open_new_account);
        // 也可以切换患者
        this.switchPatientView = (TextView)findView(R.id.tv_switch_patient);

        // Hints are built from getRoleName, so this has to wait until both inputs are found.
        updateHints();
        this.openNewAccountView.setOnClickListener(this);

        bindSearchButton();
        bindSettingItems();
        // Only the phone field gets the base class input watcher.
        bindInputWatcher(phoneNumberInput);
    }

    protected void updateHints(){
        this.nameInput.setHint(getNameHint());
        this.phoneNumberInput.setHint(getPhoneHint());
    }

    protected void clearInputs(){
        nameInput.setText("");
        phoneNumberInput.setText("");
        updateHints();
    }

    protected void onGenderClick(){
        // Gender and age can be set only once hasValidTag reports a valid account, so they stay at
        // their placeholders for an unresolved patient.
        if(!hasValidTag()){
            ToastUtils.showBottom(activity, "请先选择患者");
            return;
        }

        showGenderDialog();
    }

    protected void onAgeClick(){
        if(!hasValidTag()){
            ToastUtils.showBottom(activity, "请先选择患者");
            return;
        }

        showAgeEditDialog();
    }

    private void bindSettingItems() {
        this.genderItem = (SettingItem)findView(R.id.create_down_trace_patient_gender);
        genderItem.setRightArrow(true);
        genderItem.setLeftText("患者性别");
        genderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGenderClick();
            }
        });

        this.ageItem = (SettingItem)findView(R.id.create_down_trace_patient_age);
        ageItem.setRightArrow(true);
        ageItem.setLeftText("患者年龄");
        ageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgeClick();
            }
        });

        this.addressInput = (EditText)findView(R.id.create_down_trace_patient_address);
        this.contactInput = (EditText)findView(R.id.create_down_trace_patient_contact);

        // resetDefaults touches the age, gender, address and contact views, so it runs after all
        // four are found.
        resetDefaults();
    }

    /**
     * Hiding these rows also makes validateInput skip their checks, because those checks apply
     * only to visible rows.
     */
    public void hideGenderAndAge(){
        ageItem.setVisibility(View.GONE);
        genderItem.setVisibility(View.GONE);
        findView(R.id.create_down_trace_patient_gender_divider2).setVisibility(View.GONE);
        findView(R.id.create_down_trace_patient_gender_divider1).setVisibility(View.GONE);
    }

    public void hideAddress(){
        addressInput.setVisibility(View.GONE);
        findView(R.id.create_down_trace_patient_gender_divider3).setVisibility(View.GONE);
        // Both hiding and showing clear the address, so a value typed before a toggle is never
        // carried over.
        setAddress("");
    }

    public void showAddress(){
        addressInput.setVisibility(View.VISIBLE);
        findView(R.id.create_down_trace_patient_gender_divider3).setVisibility(View.VISIBLE);
        setAddress("");
    }

    public void hideContact(){
        contactInput.setVisibility(View.GONE);
        findView(R.id.create_down_trace_patient_gender_divider4).setVisibility(View.GONE);
        // Cleared for the same reason as the address.
        setContact("");
    }

    public void showContact(){
        contactInput.setVisibility(View.VISIBLE);
        findView(R.id.create_down_trace_patient_gender_divider4).setVisibility(View.VISIBLE);
        setContact("");
    }

    public String getAddress(){
        return addressInput.getText().toString();
    }

    public void setAddress(String address){
        addressInput.setText(address);
    }

    public String getContact(){
        return contactInput.getText().toString();
    }

    public void setContact(String contact){
        contactInput.setText(contact);
    }

    /**
     * Maps the shown label to a code: "男" gives "1", "女" gives "2", and anything else, including
     * the placeholder, gives "0".
     */
    public String getGender(){
        int number = 0;
        if(genderItem.getRightText().equals("男")){
            number = 1;
        }
        if(genderItem.getRightText().equals("女")){
            number = 2;
        }

        return String.valueOf(number);
    }

    /**
     * Inverse of getGender: 1 and 2 show the label in the value colour; any other number restores
     * the placeholder in the hint colour.
     */
    public void setGender(int gender){
        if(gender == 1){
            genderItem.setRightText("男");
            genderItem.setRightTextColor(Color.parseColor(valueColor));
        }
        else if(gender == 2){
            genderItem.setRightText("女");
            genderItem.setRightTextColor(Color.parseColor(valueColor));
        }
        else{
            genderItem.setRightText(notSelectedText);
            genderItem.setRightTextColor(Color.parseColor(hintColor));
        }
    }

    /**
     * The placeholder strings set here are exactly what validateInput and getBirthDate compare
     * against, so changing them changes validation and birth-date results.
     */
    public void resetDefaults(){
        ageItem.setRightText(notFilledText);
        ageItem.setRightTextColor(Color.parseColor(hintColor));

        genderItem.setRightText(notSelectedText);
        genderItem.setRightTextColor(Color.parseColor(hintColor));

        ageItem.setRightArrow(true);
        genderItem.setRightArrow(true);

        setAddress("");
        setContact("");
    }

    /**
     * An empty birthday leaves the age row unchanged rather than resetting it.
     */
    public void setAgeFromBirthday(String birthday){
        if(TextUtils.isEmpty(birthday)){
            return;
        }

        int age = CommonUtils.calculateAge(birthday);
        ageItem.setRightText(String.valueOf(age));
        ageItem.setRightTextColor(Color.parseColor(valueColor));
    }

    /**
     * Gives only an approximate birth date from the age: with age 30 and current year Y it returns
     * "(Y-30)-01-01".
     */
    public String getBirthDate(){
        String ageStr = ageItem.getRightText();
        int ageNumber = -1;
        try {
            ageNumber = Integer.parseInt(ageStr);
        }
        catch (Exception e){}

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        if(ageNumber != -1) {
            return String.valueOf(year - ageNumber) + "-01-01";
        }
        else {
            return "";
        }
    }

    protected void showAgeEditDialog(){
        String ageStr = ageItem.getRightText();
        String ageValue = ageStr;
        // The placeholder and the "无" text open as an empty box, so the user never edits
        // placeholder text as if it were an age.
        if(ageStr.equals(notFilledText) || ageStr.equals(noneText)) {
            ageValue = "";
        }

        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(activity, true);
        dialog.setTitle("修改年龄");
        // A numeric keyboard, but the text is still checked below, since only emptiness and length
        // are enforced.
        dialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.getEditText().setText(ageValue);

        if(!TextUtils.isEmpty(ageValue)) {
            // Puts the cursor after the current age so typing appends rather than prepends.
            dialog.getEditText().setSelection(ageValue.length());
        }

        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dialog.getInputText();
                // Empty input is rejected with a toast and the row keeps its previous value.
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.showBottom(activity, "年龄不能为空");
                    return;
                }

                // More than three characters is rejected: "120" is accepted, "1000" is not.
                if (value.length() > 3) {
                    ToastUtils.showBottom(activity, "请确认患者年龄");
                    return;
                }

                ageItem.setRightText(value);
                ageItem.setRightTextColor(Color.parseColor(valueColor));

                CommonUtils.hideKeyboard(dialog.getEditText());
            }
        });

        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Renders each option as a single-choice row; a new row is inflated for every position.
     */
    private class GenderChoiceAdapter extends ListDataAdapter<String>{

        public GenderChoiceAdapter(Context context, List<String> list) {
            super(context, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView item = (TextView)view.findViewById(R.id.tv_single_item);
            item.setText((CharSequence) getItem(position));
            return view;
        }
    }

    protected void showGenderDialog(){
        final List<String> options = new ArrayList<>();
        options.add("男"); options.add("女");

        GenderChoiceAdapter adapter = new GenderChoiceAdapter(activity, options);

        CustomAlertDialog.showListDialog(activity, R.string.tips_chose, adapter, R.string.cancel, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only two options exist, so any choice that is not "男" is taken as code 2.
                int gender = 0;
                if(options.get(position).equals("男")){
                    gender = 1;
                }
                else{
                    gender = 2;
                }

                setGender(gender);
                // dismissAll closes the list dialog once a choice is applied.
                CustomAlertDialog.dismissAll();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
            }
        }, true);
    }

    private void bindSearchButton(){
        this.searchView = findView(R.id.create_down_trace_patient_search);
        searchView.setOnClickListener(this);

        updateSearchButton();
    }

    /**
     * Icon and label come from the subclass hooks getIconResId and getSearchLabel.
     */
    protected void updateSearchButton(){
        ((ImageView)searchView.findViewById(R.id.create_down_trace_patient_search_iv)).setImageResource(getIconResId());
        ((TextView)searchView.findViewById(R.id.create_down_trace_patient_search_tv)).setText(getSearchLabel());
    }

    protected String getNameHint(){
        String hint = getRoleName()+"姓名";
        return hint;
    }

    protected String getPhoneHint(){
        String hint = getRoleName()+"手机号码";
        return hint;
    }

    /**
     * Safe to call before bindSearchButton; it does nothing while searchView is null.
     */
    public void setSearchVisibility(int visible){
        if(searchView != null) {
            searchView.setVisibility(visible);
        }
    }

    protected View findView(int id){
        return activity.findViewById(id);
    }

    @Override
    protected String getRolePrefix(){
        return "";
    }

    /**
     * Empty hook; handleAccountInfo calls it with the looked-up mobile and a null type when the
     * intent carried an accountId.
     */
    protected void onPresetAccount(String accountId, final String accountType){

    }

    /**
     * Only the search view and the open-new-account link register this listener, so other ids fall
     * through.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.create_down_trace_patient_search){
            openPatientList();
        }
        else if(v.getId() == R.id.tv_open_new_account){
            showPatientPicker();
        }
    }

    protected void openPatientList(){
        Intent intent = new Intent(activity, MyPatientListActivity.class);
        intent.putExtra("is_from_createConsultTrace", true);
        // The chosen patient comes back to the activity's onActivityResult under request code 100.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 校验必填参数的填写
     * @param showTip 是否需要提示错误信息
     * @return 通过校验则返回true
     */
    public boolean validateInput(boolean showTip){
        // Checks run in order: account, then gender, then age. The first failure returns false,
        // and with showTip false nothing is shown.
        boolean regTagValid = super.hasValidTag();
        if(!regTagValid){
            if(showTip) {
                ToastUtils.showBottom(activity, "请填写正确的" + getRoleName() + "手机号");
            }

            return false;
        }

        // Gender counts as missing only when its row is visible and still shows the placeholder.
        if(genderItem.getVisibility() == View.VISIBLE && genderItem.getRightText().equals(notSelectedText)){
            if(showTip) {
                ToastUtils.showBottom(activity, "请填写" + getRoleName() + "性别");
            }

            return false;
        }

        // Same rule for age: a hidden row or any non-placeholder text passes.
        if(ageItem.getVisibility() == View.VISIBLE && ageItem.getRightText().equals(notFilledText)){
            if(showTip) {
                ToastUtils.showBottom(activity, "请填写" + getRoleName() + "年龄");
            }

            return false;
        }

        return true;
    }

    public void onPhoneEntered(String phoneNumber){
        // The link stays hidden until the lookup reports the number as unregistered;
        // onLookupFailed shows it again.
        this.openNewAccountView.setVisibility(View.GONE);
        queryAccount(phoneNumber);
    }

    private void queryAccount(final String tag){
        // Both the success and failure callbacks dismiss this progress dialog.
        progressDialog.setMessage("正在校验"+getRoleName()+"账号信息...");
        progressDialog.show();
        BusinessLogic.fetchRawUserInfoById(tag, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleAccountInfo((RawUserInfo)o);
            }

            public void handleAccountInfo(RawUserInfo info){
                progressDialog.dismiss();
                // A mobile starting with "delete" is treated as a removed account. It goes through
                // onLookupFailed, then the tip text is replaced with the deleted-account message.
                if(!TextUtils.isEmpty(info.getMobile()) && info.getMobile().startsWith("delete")){
                    onLookupFailed(-1, "");
                    verifyPhoneTips.setText("该医生帐号已经删除");
                }
                else {
                    if(hasAccountId()) {
                        onPresetAccount(info.getMobile(), null);
                    }

                    // Binds the account, fills the name from the server and locks the field so it
                    // matches the account.
                    bindAccount(info);
                    nameInput.setText(info.getAccountName());
                    setNameEditable(false);
                    showRegistered(verifyPhoneTips, info.getAccountId());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure only the tip is hidden and a toast shown; the name field and link are
                // left as they were.
                verifyPhoneTips.setVisibility(View.GONE);
                progressDialog.dismiss();
                ToastUtils.showBottom(activity, "查询"+getRoleName()+"账号信息失败");
            }
        });
    }

    @Override
    protected void onAccountFound(RawUserInfo info){
        super.onAccountFound(info);
        showRegistered(verifyPhoneTips, info.getAccountId());
        nameInput.setText(info.getAccountName());
        setNameEditable(false);
        phoneNumberInput.setTextColor(activity.getResources().getColor(R.color.text_black));

        this.openNewAccountView.setVisibility(View.GONE);
    }

    @Override
    protected void onLookupFailed(int code, String msg){
        super.onLookupFailed(code, msg);
        showNotRegistered(verifyPhoneTips);
        verifyPhoneTips.setVisibility(View.VISIBLE);
        nameInput.setText("");
        setNameEditable(true);
        this.openNewAccountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void resetState(){
        super.resetState();
        nameInput.setText("");
        setNameEditable(true);
        verifyPhoneTips.setVisibility(View.GONE);
        this.openNewAccountView.setVisibility(View.GONE);

        resetDefaults();
    }

    @Override
    protected void showSelfSelectError() {
        onTypeMismatch();
    }

    @Override
    protected String getSelfErrorMessage(){
        return "不能选择自己作为"+getRoleName();
    }

    public void showPatientPicker(){
        // Does nothing once the activity is gone, so the dialog is never shown on a dead window.
        if(!ActivityUtils.isActivityExist(activity)) {
            return;
        }

        if(!patientPicker.isShowing()){
            patientPicker.show();
            // The phone is copied into the dialog after show, from whatever is in the input at
            // that moment.
            patientPicker.setPhone(phoneNumberInput.getText().toString());
        }
    }

    public void setNameText(String name){
        nameInput.setText(name);
    }

    /**
     * Both focus flags are toggled together; the name stays visible but cannot be edited while
     * locked.
     */
    protected void setNameEditable(boolean editable){
        if(editable) {
            nameInput.setFocusableInTouchMode(true);
            nameInput.setFocusable(true);
        }
        else{
            nameInput.setFocusable(false);
            nameInput.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void onTypeMismatch() {
        super.onTypeMismatch();
        phoneNumberInput.setText("");
        ToastUtils.showBottom(activity, "电话号码已注册为医生，请重新填写");
    }

    public String getName(){
        return nameInput.getText().toString();
    }

    protected boolean hasAccountId(){
        // Reads the intent again at call time rather than caching the constructor's value.
        return !TextUtils.isEmpty(activity.getIntent().getStringExtra("accountId"));
    }

    /**
     * Placeholder texts are compared against row text by the getters and validation, and the two
     * colours tell a placeholder apart from an entered value.
     */
    private final String notSelectedText = "未选择";
    private final String notFilledText = "未填写";
    private final String noneText = "无";
    private final String hintColor = "#c8c8c8";
    private final String valueColor = "#666666";
}
