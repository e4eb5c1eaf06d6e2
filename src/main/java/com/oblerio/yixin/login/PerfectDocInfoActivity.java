/*
 * Collects a doctor's profile (real name, city, hospital, department, skill, doctor type,
 * professional title and proof images) and submits it for authentication. Name, city and skill
 * come back from child screens through onActivityResult into fields. Type and title are picked
 * from list dialogs built from role types fetched through BusinessLogic. Hospital and department
 * are read from edit boxes when the form is submitted. On commit, validateInput gates the request,
 * and an intent flag chooses between registering a new account with the phone, password and verify
 * code passed in, or applying without those credentials. Both success paths report the collected
 * privacy data; the register path also stores the account and fetches a token before opening the
 * waiting page.
 */
package com.oblerio.yixin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.trace.ImagePickerHelper;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.HospitalMembRoleType;
import com.oblerio.yixin.core.model.HospitalProfessionalTypes;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.request.HospitalMembApply;
import com.oblerio.yixin.core.request.HospitalMembRegister;

import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the one click listener for every clickable row and the commit button, dispatching on
 * view id in onClick.
 */
public class PerfectDocInfoActivity extends ActivityBase implements View.OnClickListener
{
    private final String tag = PerfectDocInfoActivity.class.getSimpleName();

    private RelativeLayout realNameLayout = null;
    private RelativeLayout cityLayout = null;
    private RelativeLayout hospitalLayout = null;
    private RelativeLayout departmentLayout = null;
    private RelativeLayout skillLayout = null;
    private TextView realNameText = null;
    private TextView cityText = null;
    private EditText hospitalEdit = null;
    private EditText departmentCatalogEdit = null;
    private EditText departmentNameEdit = null;
    private TextView skillText = null;
    private TextView commitText = null;
    /**
     * Rows whose right-hand text shows the current choice, "未选择" in a grey colour until a value is
     * picked.
     */
    private SettingItem docTypeItem = null;
    private SettingItem docProfessionalItem = null;
    private ImagePickerHelper imageUploader = null;

    private String realName = null;
    private String cityName = null;

    /**
     * Declared final with constant initialisers so they can be used as case labels in
     * onActivityResult's switch.
     */
    private final int realNameRequestCode = 100;
    private final int skillRequestCode = 101;
    private final int cityRequestCode = 105;

    /**
     * The phone, password and verify code come from the launching intent; only the register
     * request sends all three, but savePrivacyInfo reports phone on both paths.
     */
    private String phone = null;
    private String password = null;
    private String verifyCode = null;
    private LoadingDialog loadingDialog = null;
    private String regionCode = null;
    private String skill = null;
    /**
     * -1 means no doctor type chosen yet; validateInput and showProfessionalDialog both test for
     * this value.
     */
    private int docTypeId = -1;
    /**
     * Null until a title is picked, and reset to null whenever the doctor type changes, because
     * the title list depends on the type.
     */
    private String docProfessionalId = null;
    /**
     * Filled by the fetch in loadRoleTypes; stays null if that fetch fails or has not returned, in
     * which case showDocTypePicker fetches again.
     */
    private List<HospitalMembRoleType> roleTypes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfectdocinfo);
        initTitleBar();
        initViews();
        // Fetches the role types early so the type dialog usually opens without waiting.
        loadRoleTypes();

        //监听finish事件
        FinishActivityHelper listener = new FinishActivityHelper(mActivity);
        listener.register();
    }
    
    private void initViews()
    {
        loadingDialog = LoadingDialog.create(mActivity);
        // Read once here, so later changes to the intent are not seen.
        phone = getIntent().getStringExtra("extra_phone");
        password = getIntent().getStringExtra("extra_pwd");
        verifyCode = getIntent().getStringExtra("extra_verifycode");

        realNameLayout = (RelativeLayout)findViewById(R.id.rl_realname);
        cityLayout = (RelativeLayout)findViewById(R.id.rl_city);
        hospitalLayout = (RelativeLayout)findViewById(R.id.rl_hospital);
        departmentLayout = (RelativeLayout)findViewById(R.id.rl_department);
        skillLayout = (RelativeLayout)findViewById(R.id.rl_skill);
        docTypeItem = (SettingItem)findViewById(R.id.setting_item_doc_type);
        docProfessionalItem = (SettingItem)findViewById(R.id.setting_item_doc_professional);
        docTypeItem.setLeftText("请选择医生类别");
        docTypeItem.setRightText("未选择");
        docTypeItem.setRightTextColor(mActivity.getResources().getColor(R.color.chose_role_text_notchose));
        docTypeItem.setRightArrow(true);
        docTypeItem.setLeftTextColor(mActivity.getResources().getColor(R.color.common_dialog_title));
        docProfessionalItem.setLeftText("请选择医生职称");
        docProfessionalItem.setRightArrow(true);
        docProfessionalItem.setRightText("未选择");
        docProfessionalItem.setRightTextColor(mActivity.getResources().getColor(R.color.chose_role_text_notchose));
        docProfessionalItem.setLeftTextColor(mActivity.getResources().getColor(R.color.common_dialog_title));

        imageUploader = new ImagePickerHelper(mActivity,false);
        imageUploader.setTipsText("请上传“医护执业证照片页+个人信息页”或“工牌+身份证正面照片”");
        realNameText = (TextView)findViewById(R.id.tv_real_name);
        cityText = (TextView)findViewById(R.id.tv_city);
        hospitalEdit = (EditText)findViewById(R.id.et_hospital);
        departmentCatalogEdit = (EditText)findViewById(R.id.et_department_catalog);
        departmentNameEdit = (EditText)findViewById(R.id.et_department_name);
        skillText = (TextView)findViewById(R.id.tv_skill);
        commitText = (TextView)findViewById(R.id.tv_commit_docinfo);

        realNameLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        docTypeItem.setOnClickListener(this);
        docProfessionalItem.setOnClickListener(this);
        skillLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);
    }

    /**
     * A missing extra counts as false, which selects the new-account register path in onClick.
     */
    private boolean isRegisterByUser(){
        return getIntent().getBooleanExtra("isRegisterByUser", false);
    }

    private void initTitleBar()
    {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("完善个人信息");
        titleBar.alignTitleLeft();
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.rl_realname:
            {
               Intent intent = new Intent(this, PerfectDocRealNameActivity.class);
                startActivityForResult(intent, realNameRequestCode);
                break;
            }
            case R.id.rl_city:
            {
                Intent intent = new Intent(mActivity, ProvinceListActivity.class);
                startActivityForResult(intent, cityRequestCode);
                break;
            }
            case R.id.rl_skill:
            {
                Intent intent = new Intent(this, PerfectDocSkillActivity.class);
                startActivityForResult(intent, skillRequestCode);
                break;
            }
            case R.id.setting_item_doc_type:
            {
                showDocTypePicker();
                break;
            }
            case R.id.setting_item_doc_professional:
            {
                showProfessionalDialog();
                break;
            }
            case R.id.tv_commit_docinfo:
            {
                if (validateInput())
                {
                    // Shown before either request; every success and failure callback below
                    // dismisses it, through handleSubmitSuccess or showError on the register path.
                    loadingDialog.show();
                    if(!isRegisterByUser()){
                        submitDocInfo(new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                // Runs before handleSubmitSuccess so the values reported are the
                                // ones just submitted, read from the current fields and views.
                                savePrivacyInfo();
                                handleSubmitSuccess((JSONObject) obj);
                            }

                            @Override
                            public void onFail(int errorCode, String errorMessage) {
                                showError(errorMessage);
                            }
                        });
                    }else{
                        submitRegisteredDocInfo(new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                savePrivacyInfo();
                                loadingDialog.dismiss();
                                // The apply path goes to its own waiting page and closes this
                                // form, with no account saving or token fetch.
                                Intent intent = new Intent(mActivity, BecomeDocWaitAuthenticationActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFail(int errorCode, String errorMessage) {
                                loadingDialog.dismiss();
                                // Falls back to a fixed message when the server gives no text, so
                                // the toast is never blank.
                                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "申请失败，请稍后再试" : errorMessage);
                            }
                        });
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private void savePrivacyInfo(){
        // The phone extra may hold an email address; it is reported under EMAIL or MOBILE
        // accordingly.
        if(CommonUtils.isValidEmail(phone)){
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.EMAIL,phone);
        }else{
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MOBILE,phone);
        }

        // Types and values are paired by index, so both arrays must keep the same length and
        // order.
        AppPrivacyType[] privacyTypes = new AppPrivacyType[]{AppPrivacyType.NAME,AppPrivacyType.PROFESSIONAL,AppPrivacyType.HOSPITAl,AppPrivacyType.DEPT,AppPrivacyType.SKILL,AppPrivacyType.CITY};
        // The professional value is the title text shown in the row, not its key; department is
        // catalog and name joined with no separator, e.g. "A" and "B" give "AB".
        String[] privacyValues = new String[]{realName, docProfessionalItem.getRightText(), hospitalEdit.getText().toString(),
                departmentCatalogEdit.getText().toString() + departmentNameEdit.getText().toString(), skill, cityName};
        DataReportManager.getInstance().reportPrivacyCollectBatch(privacyTypes,privacyValues);
    }

    private void submitDocInfo(final ResultCallback callback){
        // Maps the network result to the activity callback: code 0 goes to onSuccess with the JSON
        // body, any other code to onFail with the server message.
        HospitalMembRegister authenticApply = new HospitalMembRegister(mActivity, imageUploader.getImagePaths(), new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject jsonObject) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                }
            }
        });
        // Arguments are positional, so their order must match what HospitalMembRegister expects;
        // docTypeId is sent as text, e.g. 3 becomes "3".
        authenticApply.execute(phone, password, realName, docProfessionalId, departmentCatalogEdit.getText().toString(),
                departmentNameEdit.getText().toString(), hospitalEdit.getText().toString(), regionCode, skill,
                String.valueOf(docTypeId), verifyCode);
    }

    /**
     * 提交医生资料成功
     */
    private void handleSubmitSuccess(JSONObject jsonObject){
        // With a null body, the stored account data is left as it is, but the token is still
        // fetched.
        loadingDialog.dismiss();
        if(jsonObject != null){
            //删除用户、登录信息
            AppHelper.clearUserData(mActivity);
            //保存账号信息
            saveAccount(phone, password, jsonObject);
        }
        //获取token
        fetchUserInfo();
    }

    private void showError(String err){
        loadingDialog.dismiss();
        ToastUtils.showBottom(mActivity, err);
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(){

        // The waiting page opens only when the token fetch succeeds. On failure a toast is shown,
        // and this activity is never finished on this path.
        BusinessLogic.fetchAccessToken(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The token call's result is cast to JSONObject, but only its arrival matters
                // here.
                handleSuccess((JSONObject) obj);
            }

            public void handleSuccess(JSONObject jsonObject){
                openWaitAuthentication();
            }
            @Override
            public void onFail(int errorCode, String errorMessage) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "获取用户信息失败，请稍后再试" : errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // The image helper gets the result first; when it claims the request code, the switch
        // below never sees it.
        if(imageUploader.handleActivityResult(requestCode,resultCode,data)){
            return;
        }
        // A cancelled child screen or one with no data leaves every earlier choice unchanged.
        if (null == data || resultCode != RESULT_OK)
        {
            return;
        }
        String tempRealName = null;
        String tempCityName = null;
        String tempDepartmentName = null;
        switch (requestCode)
        {
            case realNameRequestCode:
            {
                tempRealName = data.getStringExtra("extra_realname");
                // An empty returned name is ignored, keeping the previous one.
                if (!TextUtils.isEmpty(tempRealName))
                {
                    realName = tempRealName;
                    realNameText.setText(realName);
                    realNameText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            }
            case cityRequestCode:
            {
                tempCityName = data.getStringExtra("extra_cityname");
                if (!TextUtils.isEmpty(tempCityName))
                {
                    // The shown city name is province followed by city, e.g. province "A" and city
                    // "B" give "AB"; it is used for validation and privacy reporting.
                    cityName = data.getStringExtra("extra_provincename")+tempCityName;
                    // Only the region code is sent to the server; the displayed name is not.
                    regionCode = data.getStringExtra("extra_regioncode");
                    cityText.setText(cityName);
                    cityText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            }
            case skillRequestCode:
            {
                // The local name is reused from the department case, but it holds the skill text.
                tempDepartmentName = data.getStringExtra("extra_skill");
                if (!TextUtils.isEmpty(tempDepartmentName))
                {
                    skill = tempDepartmentName;
                    skillText.setText(skill);
                    skillText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Checks run in form order and stop at the first failure, so with both name and city empty
     * only the name toast appears. Skill is not checked.
     */
    private boolean validateInput()
    {
        if (TextUtils.isEmpty(realName))
        {
            ToastUtils.showBottomResource(mActivity, R.string.tips_realname_not_empty);
            return false;
        }
        if (TextUtils.isEmpty(cityName))
        {
            ToastUtils.showBottomResource(mActivity, R.string.tips_city_not_empty);
            return false;
        }
        if (TextUtils.isEmpty(hospitalEdit.getText().toString()))
        {
            ToastUtils.showBottomResource(mActivity, R.string.tips_hospital_not_empty);
            return false;
        }
        // Both department parts are required; either one empty fails with the same message.
        if(TextUtils.isEmpty(departmentCatalogEdit.getText().toString()) || TextUtils.isEmpty(departmentNameEdit.getText().toString()))
        {
            ToastUtils.showBottomResource(mActivity, R.string.tips_department_not_empty);
            return false;
        }
        if (docTypeId == -1)
        {
            ToastUtils.showBottom(mActivity, "请选择医生类别");
            return false;
        }
        if (TextUtils.isEmpty(docProfessionalId))
        {
            ToastUtils.showBottom(mActivity, "请选择医生职称");
            return false;
        }
        // At least one proof image must be picked before the request is built.
        if(imageUploader.getImagePaths().isEmpty()){
            ToastUtils.showBottom(mActivity,"请上传医生身份证明图片");
            return false;
        }

        return true;
    }

    /**
     * 打开等待认证页面
     */
    private void openWaitAuthentication()
    {
        Intent intent = new Intent(mActivity, WaitAuthenticationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onActionArrived(int action, String message)
    {
        super.onActionArrived(action, message);
    }

    /**
     * 保存账号信息
     */
    private void saveAccount(String accountName, String password, JSONObject jsonObject)
    {
        try
        {

            // optString gives an empty string rather than throwing when the key is missing.
            String accountId = jsonObject.optString("accountId");
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountId(accountId);
            accountInfo.setAccountPwd(password);
            // The stored account name has the area code prepended by CommonUtils, unlike the raw
            // phone sent with the register request.
            accountInfo.setAccountName(CommonUtils.prependAreaCode(mActivity, accountName));
            accountInfo.setAutoLogin(true);
            //记录账号
            SessionStore.saveAccountInfo(mActivity, accountInfo);
            //保存用户信息
            String basicInfo = jsonObject.optString("basicInfo");
            // The basicInfo field is itself a JSON string and is parsed again into UserInfo.
            UserInfo userInfo = JSON.parseObject(basicInfo, UserInfo.class);
            BusinessLogic.saveUserInfo(userInfo);
            // Runs after the account and user info are stored, so the application re-reads its
            // account flags from the new data.
            reloadApplication();

        }
        catch (Exception e)
        {
            // Any exception skips the remaining steps; e.g. if parsing basicInfo throws, the
            // account info is already saved but the user info and reload are not.
            Logger.logError("LoginActivity", e.toString());
        }
    }

    /**
     * 重新加载application
     */
    public void reloadApplication()
    {
        // Casts the application context to YixinApplication, so this only works when that is the
        // app's application class.
        YixinApplication yixinApplication = (YixinApplication) mActivity.getApplicationContext();
        yixinApplication.initAccountFlags();
    }

    private void loadRoleTypes(){
        BusinessLogic.getHospitalMembRoleTypes(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                setRoleTypes((List<HospitalMembRoleType>)obj);
            }
            public void setRoleTypes(List<HospitalMembRoleType> types){
                roleTypes = types;
            }
            // Failure is ignored and roleTypes stays null; the type picker will retry.
            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    private void showDocTypePicker(){
        // When the list is missing, it is fetched and the dialog opens only after it arrives; if
        // the fetch fails, nothing is shown.
        if(roleTypes == null){
            BusinessLogic.getHospitalMembRoleTypes(new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    setRoleTypes((List<HospitalMembRoleType>)obj);
                }
                public void setRoleTypes(List<HospitalMembRoleType> types){
                    roleTypes = types;
                    showDocTypeDialog();
                }
                @Override
                public void onFail(int errorCode, String errorMessage) {

                }
            });
        }else{
            showDocTypeDialog();
        }
    }

    private void showDocTypeDialog(){
        // The adapter wraps the same list held in roleTypes.
        final DocTypeAdapter adapter = new DocTypeAdapter(mActivity,roleTypes);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's type number becomes the selected doctor type.
                docTypeId = adapter.getData().get(position).getType();
                docTypeItem.setRightText(adapter.getData().get(position).getTypeName());
                docTypeItem.setRightTextColor(mActivity.getResources().getColor(R.color.common_dialog_single_choice_content));
                // Clears any title chosen for the previous type, since that title may not exist in
                // the new type's list.
                docProfessionalId = null;
                docProfessionalItem.setRightText("未选择");
                docProfessionalItem.setRightTextColor(mActivity.getResources().getColor(R.color.chose_role_text_notchose));
                // Picking an item closes the dialog straight away, so no confirm button is needed.
                CustomAlertDialog.dismissAll();
            }
        };

        // The cancel listener does nothing itself.
        View.OnClickListener cancelListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        };
        CustomAlertDialog.showListDialog(mActivity, R.string.chose_doc_type, adapter,
                R.string.cancel, itemClickListener, cancelListener, true);
    }

    private void showProfessionalDialog(){
        // Titles come from the selected type, so a type must be picked first.
        if (docTypeId == -1)
        {
            ToastUtils.showBottom(mActivity, "请先选择医生类别");
            return;
        }
        List<HospitalProfessionalTypes> professionalTypes = null;
        // Takes the first role type whose number matches the selection; later duplicates are never
        // seen.
        for(HospitalMembRoleType type:roleTypes){
            if(type.getType() == docTypeId){
                professionalTypes = type.getProfessionalTypes();
                break;
            }
        }
        // No match or a type without a title list gives the same toast as no selection.
        if(professionalTypes == null){
            ToastUtils.showBottom(mActivity, "请先选择医生类别");
            return;
        }
        final ProfessionalAdapter adapter = new ProfessionalAdapter(mActivity,professionalTypes);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key is what gets submitted; the value is the text shown in the row and
                // reported as privacy data.
                docProfessionalId = adapter.getData().get(position).getKey();
                docProfessionalItem.setRightText(adapter.getData().get(position).getValue());
                docProfessionalItem.setRightTextColor(mActivity.getResources().getColor(R.color.common_dialog_single_choice_content));
                CustomAlertDialog.dismissAll();
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        };
        CustomAlertDialog.showListDialog(mActivity, R.string.chose_doc_professional,adapter,
                R.string.cancel, itemClickListener, cancelListener, true);
    }

    private void submitRegisteredDocInfo(final ResultCallback callback) {
        // A fresh random string is generated on every submit and passed as the first request
        // argument.
        String realCode = CommonUtils.generateRandomString();
        HospitalMembApply authenticApply = new HospitalMembApply(mActivity, imageUploader.getImagePaths(), new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject jsonObject) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                }
            }
        });
        // Unlike the register request, this one carries no phone, password or verify code.
        authenticApply.execute(realCode, realName, docProfessionalId, departmentCatalogEdit.getText().toString(),
                departmentNameEdit.getText().toString(), hospitalEdit.getText().toString(), regionCode, skill,
                String.valueOf(docTypeId));
    }

    /**
     * Shows each role type's name in a single-choice row; it assigns the inherited mInflater from
     * the given context.
     */
    private class DocTypeAdapter extends ListDataAdapter<HospitalMembRoleType>
    {

        public DocTypeAdapter(Context context, List<HospitalMembRoleType> list)
        {
            super(context, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is never reused.
            convertView = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView textView = (TextView)convertView.findViewById(R.id.tv_single_item);
            textView.setText(getItem(position).getTypeName());
            return convertView;
        }
    }

    private class ProfessionalAdapter extends ListDataAdapter<HospitalProfessionalTypes>
    {

        public ProfessionalAdapter(Context context, List<HospitalProfessionalTypes> list)
        {
            super(context, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Same row layout as the type list, showing the title's value text.
            convertView = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView textView = (TextView)convertView.findViewById(R.id.tv_single_item);
            textView.setText(getItem(position).getValue());
            return convertView;
        }
    }

}
