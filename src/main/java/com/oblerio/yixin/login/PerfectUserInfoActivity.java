/*
 * Runs the profile-completion screen, which collects a user's account details and health details,
 * submits them and then opens the home screen. Tapping a row does one of two things: it starts a
 * child editor, whose result arrives in onActivityResult, or it opens a dialog or picker, whose
 * callback writes straight into the pending state. Account fields build up in userInfoChanges,
 * coded health answers in healthInfoChanges, and height and weight in their own strings; nothing
 * is sent until commit is tapped. Submission is chained: the account update must succeed before
 * the health update starts, and only the health update's success leaves the screen.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.BaseUserInfoActivity;
import com.oblerio.yixin.common.InfoCommonActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.medical.MedicalCodes;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;
import com.oblerio.yixin.healthlog.ParamsConsumer;
import com.oblerio.yixin.healthlog.view.HeightPopupWindow;
import com.oblerio.yixin.healthlog.view.WeightPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善信息
 */
public class PerfectUserInfoActivity extends InfoCommonActivity implements View.OnClickListener {
    /**
     * Five selectable blood-type chips. After any tap, one of them is drawn as pressed and the
     * others are reset.
     */
    private TextView bloodTypeAText = null;
    private TextView bloodTypeBText = null;
    private TextView bloodTypeABText = null;
    private TextView bloodTypeOText = null;
    private TextView bloodTypeUnknownText = null;
    /**
     * Holds the same chips in the order A, B, O, AB, unknown, so a position here equals the
     * MedicalCodes.bloodTypes row index used by the matching click case; highlightBloodType
     * depends on this order.
     */
    private TextView[] bloodTypeTexts = null;

    /**
     * Tappable rows. Each one registers this activity as its click listener in initProfileViews
     * and is dispatched by id in onClick.
     */
    private RelativeLayout realNameLayout = null;
    private RelativeLayout nicknameLayout = null;
    private RelativeLayout sexLayout = null;
    private RelativeLayout birthdayLayout = null;
    private RelativeLayout heightLayout = null;
    private RelativeLayout weightLayout = null;
    private RelativeLayout bloodTypeLayout = null;
    private RelativeLayout signatureLayout = null;
    private RelativeLayout introductionLayout = null;
    /**
     * Wraps the expand control. It is hidden once the extra section is shown, and nothing in this
     * class makes it visible again.
     */
    private RelativeLayout unfoldLayout = null;
    private RelativeLayout homeLayout = null;
    private RelativeLayout addressLayout = null;
    private RelativeLayout smokingLayout = null;
    private RelativeLayout drinkingLayout = null;
    private RelativeLayout occupationLayout = null;
    private RelativeLayout healthInterestLayout = null;
    private RelativeLayout existingDiseaseLayout = null;
    private RelativeLayout familialDiseaseLayout = null;
    private RelativeLayout irritabilityLayout = null;
    private RelativeLayout chronicDiseaseLayout = null;
    private RelativeLayout traumaSurgeryLayout = null;
    private RelativeLayout infectionLayout = null;

    /**
     * Labels that show the chosen values. Each one switches to the content colour once a value has
     * been set.
     */
    private TextView realNameText = null;
    private TextView nicknameText = null;
    private TextView signatureText = null;
    private TextView introductionText = null;
    private TextView birthdayText = null;
    private TextView heightText = null;
    private TextView weightText = null;
    private TextView sexText = null;
    private TextView commitButton = null;
    private TextView unfoldMoreInfosText = null;
    /**
     * Extra section that starts out collapsed and is revealed by the unfold tap.
     */
    private LinearLayout moreInfosLayout = null;
    private TextView homeText = null;
    private TextView addressText = null;
    private TextView smokingText = null;
    private TextView drinkingText = null;
    private TextView occupationText = null;
    private TextView healthInterestText = null;
    private TextView existingDiseaseText = null;
    private TextView familialDiseaseText = null;
    private TextView irritabilityText = null;
    private TextView chronicDiseaseText = null;
    private TextView traumaSurgeryText = null;
    private TextView infectionText = null;

    /**
     * Built once in initProfileViews and reused for every commit; both the success path and the
     * failure path dismiss it.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Last values returned by the child editors. They are passed back to those editors as extras
     * so each opens prefilled, and stay null until the first non-empty result.
     */
    private String realName;
    private String nickname;
    private String signature;
    private String introduction;
    /**
     * Region code from the province/city picker; this, not the displayed name, is what is
     * submitted.
     */
    private String cityCode;
    /**
     * Set only by the picker callbacks, as the picker's string. They stay null if never picked,
     * and the commit check and the health privacy report treat null as empty.
     */
    private String heightValue;
    private String weightValue;
    /**
     * Pending account fields, keyed by the names the account update receives: accountName, alias,
     * description, introduction, cityCode and address, plus whatever keys the gender and birthday
     * dialogs return. The whole map is sent on commit and is never cleared here.
     */
    Map<String, String> userInfoChanges = new HashMap<String, String>();
    /**
     * Pending health answers, keyed by code strings such as p_11 for blood type. Each entry holds
     * the selected names as a list.
     */
    Map<String, ArrayList<String>> healthInfoChanges = new HashMap<String, ArrayList<String>>();
    /**
     * Created lazily on the first tap of their row and reused after that.
     */
    private HeightPopupWindow heightPicker;
    private WeightPopupWindow weightPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initProfileViews, because that method looks up every view
        // with findViewById.
        setContentView(R.layout.activity_perfect_userinfo);
        initTitleBar();
        initProfileViews();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("完善个人信息");
        mTitleBar.alignTitleLeft();
        // Routes the title bar's back button through onBackPressed, so the hardware back key and
        // the on-screen button both get the same confirmation.
        mTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always asks first.
        showExitConfirm();
    }

    protected void showExitConfirm() {
        // Confirming abandons every pending edit, since goHome runs without submitting either map.
        // The second listener is empty, so cancelling leaves the screen as it was.
        CustomAlertDialog.showConfirmDialog(mActivity,
                getResources().getString(R.string.alert_text),
                "是否结束完善个人信息？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the soft keyboard before the screen is replaced.
                        CommonUtils.hideKeyboard(view);
                        goHome();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    private void initProfileViews() {
        // Created before any commit can be tapped, so the commit handler can show it without a
        // null check.
        loadingDialog = LoadingDialog.create(mActivity);
        realNameLayout = (RelativeLayout) findViewById(R.id.rl_realname);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        heightLayout = (RelativeLayout) findViewById(R.id.rl_height);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        bloodTypeLayout = (RelativeLayout) findViewById(R.id.rl_blood_type);
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);
        introductionLayout = (RelativeLayout) findViewById(R.id.rl_introduction_myself);
        unfoldLayout = (RelativeLayout) findViewById(R.id.rl_unfold_to_perfect_more_infos);
        unfoldMoreInfosText = (TextView) findViewById(R.id.tv_unfold_to_perfect_more_infos);
        moreInfosLayout = (LinearLayout) findViewById(R.id.ll_more_infos);
        homeLayout = (RelativeLayout) findViewById(R.id.rl_home);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        smokingLayout = (RelativeLayout) findViewById(R.id.rl_state_smoking);
        drinkingLayout = (RelativeLayout) findViewById(R.id.rl_state_drinking);
        occupationLayout = (RelativeLayout) findViewById(R.id.rl_occupation);
        healthInterestLayout = (RelativeLayout) findViewById(R.id.rl_health_interest);
        existingDiseaseLayout = (RelativeLayout) findViewById(R.id.rl_existing_disease);
        familialDiseaseLayout = (RelativeLayout) findViewById(R.id.rl_familial_hereditary_disease);
        irritabilityLayout = (RelativeLayout) findViewById(R.id.rl_irritability);
        chronicDiseaseLayout = (RelativeLayout) findViewById(R.id.rl_chronic_disease);
        traumaSurgeryLayout = (RelativeLayout) findViewById(R.id.rl_trauma_surgery);
        infectionLayout = (RelativeLayout) findViewById(R.id.rl_infection);

        realNameText = (TextView) findViewById(R.id.tv_real_name);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        introductionText = (TextView) findViewById(R.id.tv_introduction_myself);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        sexText = (TextView) findViewById(R.id.tv_sex);

        homeText = (TextView) findViewById(R.id.tv_home);
        addressText = (TextView) findViewById(R.id.tv_address);
        smokingText = (TextView) findViewById(R.id.tv_state_smoking);
        drinkingText = (TextView) findViewById(R.id.tv_state_drinking);
        occupationText = (TextView) findViewById(R.id.tv_state_occupation);
        healthInterestText = (TextView) findViewById(R.id.tv_health_interest);
        existingDiseaseText = (TextView) findViewById(R.id.tv_existing_disease);
        familialDiseaseText = (TextView) findViewById(R.id.tv_familial_hereditary_disease);
        irritabilityText = (TextView) findViewById(R.id.tv_irritability);
        chronicDiseaseText = (TextView) findViewById(R.id.tv_chronic_disease);
        traumaSurgeryText = (TextView) findViewById(R.id.tv_trauma_surgery);
        infectionText = (TextView) findViewById(R.id.tv_infection);

        commitButton = (TextView) findViewById(R.id.tv_commit);
        bloodTypeAText = (TextView) findViewById(R.id.tv_blood_type_a);
        bloodTypeBText = (TextView) findViewById(R.id.tv_blood_type_b);
        bloodTypeABText = (TextView) findViewById(R.id.tv_blood_type_ab);
        bloodTypeOText = (TextView) findViewById(R.id.tv_blood_type_o);
        bloodTypeUnknownText = (TextView) findViewById(R.id.tv_blood_type_unknow);
        // Each blood chip reports its own id to onClick, which picks the matching MedicalCodes
        // row.
        bloodTypeAText.setOnClickListener(this);
        bloodTypeBText.setOnClickListener(this);
        bloodTypeABText.setOnClickListener(this);
        bloodTypeOText.setOnClickListener(this);
        bloodTypeUnknownText.setOnClickListener(this);

        realNameLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        // No case in onClick handles rl_blood_type, so a tap on this row falls to default.
        bloodTypeLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);
        // The listener sits on the text inside the unfold row, not on unfoldLayout, so onClick
        // receives tv_unfold_to_perfect_more_infos.
        unfoldMoreInfosText.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        smokingLayout.setOnClickListener(this);
        drinkingLayout.setOnClickListener(this);
        occupationLayout.setOnClickListener(this);
        healthInterestLayout.setOnClickListener(this);
        existingDiseaseLayout.setOnClickListener(this);
        familialDiseaseLayout.setOnClickListener(this);
        irritabilityLayout.setOnClickListener(this);
        chronicDiseaseLayout.setOnClickListener(this);
        traumaSurgeryLayout.setOnClickListener(this);
        infectionLayout.setOnClickListener(this);

        commitButton.setOnClickListener(this);
        // Built only after all five chips have been found, so none of its slots is null when
        // highlightBloodType loops over it.
        bloodTypeTexts = new TextView[]{
                bloodTypeAText,
                bloodTypeBText,
                bloodTypeOText,
                bloodTypeABText,
                bloodTypeUnknownText
        };
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Every row and chip registered in initProfileViews
        // lands here, and any id without a case falls to default and does nothing.
        switch (view.getId()) {
            case R.id.rl_realname:
                // Child editors are started for a result. Request codes 100, 101, 102, 104, 105
                // and 108 must match the cases in onActivityResult, which applies the returned
                // value.
                Intent realNameIntent = new Intent(this, PerfectUserRealNameActivity.class);
                // Prefills the editor with the last accepted name; on the first open this is null.
                realNameIntent.putExtra("realname", realName);
                startActivityForResult(realNameIntent, 100);
                break;
            case R.id.rl_nickname:
                Intent nickNameIntent = new Intent(this, PerfectUserNickNameActivity.class);
                nickNameIntent.putExtra("nickname", nickname);
                startActivityForResult(nickNameIntent, 101);
                break;
            case R.id.rl_sex:
                // The gender dialog writes its choice into sexText and hands back a map, which
                // putUserInfo merges into userInfoChanges after dropping any earlier gender entry.
                showGenderDialog(sexText, new ValueCallback2() {
                    @Override
                    public void onResult(Map<String, String> result) {
                        putUserInfo("gender", result);
                    }
                });
                break;
            case R.id.rl_birthday:
                // Passes the birthday chosen earlier in this session, or null if none has been
                // chosen, so the dialog can start from it.
                showBirthdayDialog(birthdayText, userInfoChanges.get("birthday"), new ValueCallback2() {
                    @Override
                    public void onResult(Map<String, String> result) {
                        putUserInfo("birthday", result);
                    }
                });
                break;
            case R.id.rl_height:
                // Height and weight go into their own fields, not into userInfoChanges, and are
                // sent only with the health update.
                showHeightPicker();
                break;
            case R.id.rl_weight:
                showWeightPicker();
                break;
            case R.id.rl_signature:
                Intent signatureIntent = new Intent(this, PerfectUserSignatureActivity.class);
                signatureIntent.putExtra("signature", signature);
                startActivityForResult(signatureIntent, 102);
                break;
            case R.id.rl_introduction_myself:
                Intent introduceIntent = new Intent(this, PerfectUserIntroductionActivity.class);
                introduceIntent.putExtra("introduction", introduction);
                startActivityForResult(introduceIntent, 104);
                break;
            case R.id.rl_occupation:
                // Single-choice dialogs (occupation, drinking, smoking) and multi-choice dialogs
                // both fill the given label and return a map of code to chosen names. Each
                // callback merges that map under its row's code, here p_6.
                showSingleChoiceDialog(Types.type_occupation, occupationText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_6", choiceMap);
                    }
                });
                break;
            case R.id.rl_health_interest:
                // Health interests allow several answers and use the code p_71.
                showMultiChoiceDialog(Types.type_healthInterest, healthInterestText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_71", choiceMap);
                    }
                });
                break;
            case R.id.rl_state_drinking:
                showSingleChoiceDialog(Types.type_drinking, drinkingText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_8", choiceMap);
                    }
                });
                break;
            case R.id.rl_state_smoking:
                showSingleChoiceDialog(Types.type_smoking, smokingText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_7", choiceMap);
                    }
                });
                break;
            case R.id.rl_existing_disease:
                // The remaining history rows all use multi-choice dialogs with codes p_72, p_1,
                // p_2, p_3, p_4 and p_5. Each callback first drops the earlier entry under its own
                // code, so a new selection replaces the old one.
                showMultiChoiceDialog(Types.type_existing_disease, existingDiseaseText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_72", choiceMap);
                    }
                });
                break;
            case R.id.rl_familial_hereditary_disease:
                showMultiChoiceDialog(Types.type_familial_hereditary_disease, familialDiseaseText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_1", choiceMap);
                    }
                });
                break;
            case R.id.rl_irritability:
                showMultiChoiceDialog(Types.type_irritability, irritabilityText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_2", choiceMap);
                    }
                });
                break;
            case R.id.rl_chronic_disease:
                showMultiChoiceDialog(Types.type_chronic_disease, chronicDiseaseText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_3", choiceMap);
                    }
                });
                break;
            case R.id.rl_trauma_surgery:
                showMultiChoiceDialog(Types.type_trauma_surgery, traumaSurgeryText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_4", choiceMap);
                    }
                });
                break;
            case R.id.rl_infection:
                showMultiChoiceDialog(Types.type_infection, infectionText, new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> choiceMap) {
                        putHealthInfo("p_5", choiceMap);
                    }
                });
                break;
            case R.id.rl_home:
                // The province/city picker returns province name, city name and region code under
                // request code 105.
                Intent mIntent = new Intent(mActivity, ProvinceListActivity.class);
                startActivityForResult(mIntent, 105);
                break;
            case R.id.rl_address:
                Intent addressIntent = new Intent(this, PerfectUserAddressActivity.class);
                // Prefills the address editor with the current label text. When the label still
                // shows the placeholder 未选择, an empty string is sent instead.
                addressIntent.putExtra("address", !TextUtils.equals("未选择", addressText.getText().toString()) ? addressText.getText().toString() : "");
                startActivityForResult(addressIntent, 108);
                break;
            case R.id.tv_blood_type_a: {
                // In every chip case the highlight index and the bloodTypes row index are the same
                // number; for example, tapping AB highlights position 3 of bloodTypeTexts and
                // reads MedicalCodes.bloodTypes[3].
                highlightBloodType(0);
                // bloodTypeNames is cleared and given one entry, so only the latest chip tap is
                // kept. commitBloodType then stores this list under p_11.
                bloodTypeNames.clear();
                String[] aBloodType = MedicalCodes.bloodTypes[0];
                // Only element 2 of the chosen row goes into the list.
                bloodTypeNames.add(aBloodType[2]);
                commitBloodType();
                break;
            }

            case R.id.tv_blood_type_b: {
                highlightBloodType(1);
                bloodTypeNames.clear();
                String[] aBloodType = MedicalCodes.bloodTypes[1];
                bloodTypeNames.add(aBloodType[2]);
                commitBloodType();
                break;
            }

            case R.id.tv_blood_type_ab: {
                highlightBloodType(3);
                bloodTypeNames.clear();
                String[] aBloodType = MedicalCodes.bloodTypes[3];
                bloodTypeNames.add(aBloodType[2]);
                commitBloodType();
                break;
            }

            case R.id.tv_blood_type_o: {
                // O uses index 2 because it sits third in both bloodTypeTexts and the bloodTypes
                // rows.
                highlightBloodType(2);
                bloodTypeNames.clear();
                String[] aBloodType = MedicalCodes.bloodTypes[2];
                bloodTypeNames.add(aBloodType[2]);
                commitBloodType();
                break;
            }

            case R.id.tv_blood_type_unknow: {
                highlightBloodType(4);
                bloodTypeNames.clear();
                String[] aBloodType = MedicalCodes.bloodTypes[4];
                bloodTypeNames.add(aBloodType[2]);
                commitBloodType();
                break;
            }
            case R.id.tv_commit: {
                // Rejects a commit when nothing at all has been entered: both maps are empty and
                // neither height nor weight has been picked. For example, choosing only a height
                // passes this check but still stops at the real-name check below.
                if (userInfoChanges.isEmpty() && healthInfoChanges.isEmpty()
                        && TextUtils.isEmpty(heightValue)
                        && TextUtils.isEmpty(weightValue)) {
                    ToastUtils.showBottom(mActivity, "请输入个人信息");
                    return;
                }
                // A real name is required whatever else was entered. It reaches userInfoChanges
                // only through request code 100 with a non-empty result.
                if (TextUtils.isEmpty(userInfoChanges.get("accountName"))) {
                    ToastUtils.showBottom(mActivity, "请输入真实姓名");
                    return;
                }
                // Shown before the request. Every later path ends in onUpdateSuccess or
                // onUpdateFailed, and both dismiss it.
                loadingDialog.show();
                // The health request is sent only after the profile request succeeds. Leaving the
                // screen depends only on the health-info callback. A profile failure dismisses the
                // loading dialog, shows the failure toast and keeps the screen open.
                BusinessLogic.updateAccountInfo(userInfoChanges, null, new ResultCallback() {
                    @Override
                    public void onSuccess(Object userData) {
                        // Privacy is reported as soon as the account save succeeds, before the
                        // health request is sent, so the report stands even if the health update
                        // later fails.
                        requestUserInfoPrivacy();
                        onSaveComplete();
                        // Sends the field values as they are when the account update returns.
                        commitHealthInfo(heightValue, weightValue, healthInfoChanges);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // On an account failure the health request is never sent, and both maps
                        // keep their contents for a retry.
                        onUpdateFailed();
                    }
                });
                break;
            }

            case R.id.tv_unfold_to_perfect_more_infos: {
                unfoldLayout.setVisibility(View.GONE);
                moreInfosLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops any entry under key, then copies in every entry of values. When values holds key
     * itself this is a plain overwrite; when values uses other keys, the old key is still removed.
     * For example, putUserInfo("alias", {alias=abc}) replaces any earlier alias.
     */
    private void putUserInfo(String key, Map<String, String> values) {
        if (userInfoChanges.containsKey(key)) {
            userInfoChanges.remove(key);
        }
        userInfoChanges.putAll(values);
    }

    /**
     * Applies the same remove-then-merge rule to healthInfoChanges. HashMap.putAll stores the
     * lists by reference.
     */
    private void putHealthInfo(String key, Map<String, ArrayList<String>> values) {
        if (healthInfoChanges.containsKey(key)) {
            healthInfoChanges.remove(key);
        }
        healthInfoChanges.putAll(values);
    }

    private void commitBloodType() {
        // Wraps bloodTypeNames under p_11 and merges it in. The map entry holds that same list
        // object, which the next chip tap clears and refills in place.
        Map<String, ArrayList<String>> bloodTypeValues = new HashMap<String, ArrayList<String>>();
        bloodTypeValues.put("p_11", bloodTypeNames);
        putHealthInfo("p_11", bloodTypeValues);
    }

    // Leaving the screen is done once the health info has been saved.
    private void onSaveComplete() {

    }

    private void goHome() {
        // Opens HomeActivity before finishing this one. The calls after finish() still run,
        // because finish() only schedules the close.
        startActivity(new Intent(mActivity, HomeActivity.class));
        finish();
        // Runs on every exit through here, whether from the confirm dialog or a completed save:
        // PushManager2 is initialised and the third-party push manager is unregistered.
        PushManager2.init(mActivity);
        ThirdPartyPushManager.getInstance().unregister(mActivity);
    }

    /**
     * Final step of a full save, reached only from the health update's success.
     */
    private void onUpdateSuccess() {
        loadingDialog.dismiss();
        goHome();
    }

    /**
     * Shared by the failures of both requests. It dismisses the loading dialog and shows the
     * failure toast while staying on this screen; the pending changes are kept, so commit can be
     * tapped again.
     */
    private void onUpdateFailed() {
        loadingDialog.dismiss();
        ToastUtils.showBottomResource(mActivity, R.string.tips_update_user_account_info_failed);
    }

    /**
     * Sends height, weight and the health map. The parameters shadow the fields of the same names,
     * so the callback reports exactly what was sent.
     */
    private void commitHealthInfo(String heightValue, String weightValue, Map<String, ArrayList<String>> valueMap) {
        BusinessLogic.updateHealthInfo(heightValue, weightValue, valueMap, new ResultCallback() {
            @Override
            public void onSuccess(Object userData) {
                // Reports health-state privacy before leaving, then dismisses the dialog and goes
                // home.
                requestHealthStatePrivacy(heightValue, weightValue, valueMap);
                onUpdateSuccess();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                onUpdateFailed();
            }
        });
    }

    private void highlightBloodType(int index) {
        // Gives the chip at index the pressed background and white text and resets every other
        // chip, so after a call at most one chip looks selected. An index outside 0 to 4 resets
        // all five.
        for (int i = 0; i < bloodTypeTexts.length; i++) {
            if (i == index) {
                bloodTypeTexts[i].setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.ic_common_chose_press));
                bloodTypeTexts[i].setTextColor(
                        getResources().getColor(com.oblerio.yixin.login.R.color.common_white));
            } else {
                bloodTypeTexts[i].setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.ic_common_chose_normal));
                bloodTypeTexts[i].setTextColor(
                        getResources().getColor(R.color.common_yuge_blue));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled editors and results without data, so backing out of a child screen
        // keeps the previous value.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // An empty returned name is also ignored, leaving both the label and
                    // userInfoChanges unchanged.
                    if (!TextUtils.isEmpty(data.getStringExtra("realname"))) {
                        realName = data.getStringExtra("realname");
                        realNameText.setText(realName);
                        // The colour change marks the row as filled in, as opposed to showing its
                        // placeholder.
                        realNameText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));

                        Map<String, String> values = new HashMap<String, String>();
                        values.put("accountName", realName);
                        putUserInfo("accountName", values);
                    }
                    break;

                case 101:
                    if (!TextUtils.isEmpty(data.getStringExtra("nickname"))) {
                        nickname = data.getStringExtra("nickname");
                        nicknameText.setText(nickname);
                        nicknameText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));

                        Map<String, String> values = new HashMap<String, String>();
                        // The nickname is submitted under the key alias; requestUserInfoPrivacy
                        // maps that key to NICKNAME.
                        values.put("alias", nickname);
                        putUserInfo("alias", values);
                    }
                    break;

                case 102:
                    if (!TextUtils.isEmpty(data.getStringExtra("signature"))) {
                        signature = data.getStringExtra("signature");
                        signatureText.setText(signature);
                        signatureText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));

                        Map<String, String> values = new HashMap<String, String>();
                        // The signature is submitted under the key description, which the privacy
                        // report maps to SIGNATURE.
                        values.put("description", signature);
                        putUserInfo("description", values);
                    }
                    break;

                case 104:
                    if (!TextUtils.isEmpty(data.getStringExtra("introduction"))) {
                        introduction = data.getStringExtra("introduction");
                        introductionText.setText(introduction);
                        introductionText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));

                        Map<String, String> values = new HashMap<String, String>();
                        values.put("introduction", introduction);
                        putUserInfo("introduction", values);
                    }
                    break;

                case 105:
                    // The region result is accepted when the city name is present. The label shows
                    // province and city joined with no separator, so province A and city B show as
                    // AB, while the region code is what goes into userInfoChanges under cityCode.
                    if (!TextUtils.isEmpty(data.getStringExtra("extra_cityname"))) {

                        String province = data.getStringExtra("extra_provincename");

                        String city = data.getStringExtra("extra_cityname");

                        homeText.setText(province + city);
                        cityCode = data.getStringExtra("extra_regioncode");
                        homeText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));

                        Map<String, String> values = new HashMap<String, String>();
                        values.put("cityCode", cityCode);
                        putUserInfo("cityCode", values);
                    }
                    break;

                case 108:
                    // Stores the address text as returned; the next tap on the row sends it back
                    // as the prefill.
                    if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
                        String address = data.getStringExtra("address");
                        addressText.setText(address);
                        addressText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));

                        Map<String, String> values = new HashMap<String, String>();
                        values.put("address", address);
                        putUserInfo("address", values);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String message) {
        super.onActionArrived(action, message);
    }

    private void showHeightPicker() {
        // The picker is created once and kept. findView(170) is repeated on every reuse, whereas
        // the weight picker's buildParams runs only when that picker is first created.
        if (heightPicker == null) {
            heightPicker = new HeightPopupWindow(mActivity);
            heightPicker.findView(170);
            heightPicker.setOnSetSuccessListener(new ParamsConsumer() {
                @Override
                public void applyParams(Map<String, Object> object) {
                    // Ignores null or empty results and maps without key_height. The value is kept
                    // as text and shown with a cm suffix.
                    if (null != object && !object.isEmpty()) {
                        if (object.containsKey("key_height")) {
                            // Stored exactly as the picker returned it and passed to the health
                            // update unchanged.
                            heightValue = (String) object.get("key_height");
                            heightText.setText(heightValue + "cm");
                            heightText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));
                        }
                    }
                }
            });
            heightPicker.show();
        } else {
            heightPicker.findView(170);
            heightPicker.show();
        }
    }

    private void showWeightPicker() {
        if (weightPicker == null) {
            weightPicker = new WeightPopupWindow(mActivity);
            weightPicker.buildParams();
            weightPicker.setOnSetSuccessListener(new ParamsConsumer() {
                @Override
                public void applyParams(Map<String, Object> object) {
                    // Same handling as height: requires key_weight, keeps the string and shows it
                    // with a kg suffix.
                    if (null != object && !object.isEmpty()) {
                        if (object.containsKey("key_weight")) {
                            weightValue = (String) object.get("key_weight");

                            weightText.setText(weightValue + "kg");
                            weightText.setTextColor(getResources().getColor(com.oblerio.yixin.login.R.color.common_dialog_single_choice_content));
                        }
                    }
                }
            });
            weightPicker.show();
        } else {
            weightPicker.show();
        }
    }

    private void requestUserInfoPrivacy() {
        // Maps each account key present in userInfoChanges to its privacy type, so only fields set
        // in this session are reported; for example, alias and accountName give [NICKNAME, NAME].
        // The order of the checks fixes the order of the array. Commit proceeds only with
        // accountName set, so the list always contains NAME when called from there.
        List<AppPrivacyType> typeList = new ArrayList<>();
        if (userInfoChanges.containsKey("alias")) {
            typeList.add(AppPrivacyType.NICKNAME);
        }
        if (userInfoChanges.containsKey("accountName")) {
            typeList.add(AppPrivacyType.NAME);
        }
        if (userInfoChanges.containsKey("introduction")) {
            typeList.add(AppPrivacyType.INTRODUCTION);
        }
        if (userInfoChanges.containsKey("description")) {
            typeList.add(AppPrivacyType.SIGNATURE);
        }
        if (userInfoChanges.containsKey("birthday")) {
            typeList.add(AppPrivacyType.BIRTHDAY);
        }
        if (userInfoChanges.containsKey("cityCode")) {
            typeList.add(AppPrivacyType.CITY);
        }
        if (userInfoChanges.containsKey("address")) {
            typeList.add(AppPrivacyType.ADDRESS);
        }
        if (userInfoChanges.containsKey("gender")) {
            typeList.add(AppPrivacyType.GENDER);
        }
        AppPrivacyType[] privacyTypeArray = typeList.toArray(new AppPrivacyType[0]);
        // operations has one slot per privacy type, and every slot is left null.
        String[] operations = new String[privacyTypeArray.length];
        DataReportManager.getInstance().reportPrivacyCollectBatch(privacyTypeArray, operations);
    }

    private void requestHealthStatePrivacy(String heightValue, String weightValue, Map<String, ArrayList<String>> values) {
        List<AppPrivacyType> typeList = new ArrayList<>();

        // Adds a single HEALTHSTATE entry if height, weight or the health map has any content;
        // otherwise the report is sent with empty arrays. values must not be null, which holds for
        // healthInfoChanges.
        if (!TextUtils.isEmpty(heightValue) || !TextUtils.isEmpty(weightValue) || !values.isEmpty()) {
            typeList.add(AppPrivacyType.HEALTHSTATE);
        }

        AppPrivacyType[] privacyTypeArray = typeList.toArray(new AppPrivacyType[0]);
        String[] operations = new String[privacyTypeArray.length];
        DataReportManager.getInstance().reportPrivacyCollectBatch(privacyTypeArray, operations);
    }
}
