/*
 * Collects patient identity and measurement options for an ECG test, launches the 1G or 2G
 * measuring screen for a result, and processes the XML file that screen returns. onCreate does
 * nothing beyond setContentView until storage permission is granted. On grant it sets the shared
 * EcgHelper state (preferences, XML folder, device choice), binds the views, downloads the device
 * library through LibDynamicLoader and registers a local broadcast receiver. Typing an ID card or
 * phone number fires text watchers that query the server and fill name, age and gender.
 * idCardAccountId and phoneAccountId record which lookup matched, and startEcgTest uses them to
 * choose which identifier it sends and how much input it validates.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.ecgmac.ecgtab.ECG_Analysis;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.LinkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.iot.ecgmac.parse.EcgReportParser;
import com.oblerio.yixin.iot.wwk_2g.WWK2GActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class EcgInfoActivity extends SlideAnimActivity {

    /**
     * Passed to startActivityForResult in startEcgMeasure. onActivityResult compares against the
     * literal 105 to pick up the returned XMLFileName, because its parameter of the same name
     * hides this field.
     */
    protected final int requestCode = 105;

    // 身份证号
    private EditText idCardEdit;
    private EditText phoneEdit;

    // 身份证号上的扫描
    private LinearLayout idCardScanLayout;

    private EditText nameEdit;
    private EditText hospitalNoEdit;
    private EditText departmentNoEdit;
    private CheckBox femaleCheckbox, maleCheckbox;
    private EditText genderEdit;
    private EditText ageEdit;
    private CheckBox time10Checkbox, time30Checkbox, time60Checkbox;
    private EditText symptomEdit;
    private EditText signEdit;
    private TextView startTestButton;
    // current User
    private String phoneAccountId;
    /**
     * Holds the account found by the ID-card lookup, and phoneAccountId above holds the one found
     * by the phone lookup. A non-empty idCardAccountId makes PhoneTextWatcher skip its clearing
     * and query, and makes startEcgTest send the ID without running validatePatientInput. Code
     * that clears the phone field sets it to a placeholder for a moment.
     */
    private String idCardAccountId;
    /**
     * Set by both lookups and reset by clearPatientFields. startEcgTest does not use it: it reads
     * the name from nameEdit into a local variable of the same name.
     */
    private String patientName;
    /**
     * The device row that is currently selected carries a non-null tag, set by
     * updateDeviceSelection. DeviceClickListener checks that tag.
     */
    private View device1gView, device2gView;


    /**
     * Names the library that LibDynamicLoader downloads and the subfolder used for
     * EcgHelper.resourceDir: "iot_ecg" for 1G, "iot_ecg_2g" for 2G. It is static, so the last
     * value outlives this activity instance.
     */
    private static String ecgDeviceTag = "iot_ecg";

    /**
     * Created in initViews and shared by queryUserByIdCard and queryUserByPhone, which both show
     * it while their request runs.
     */
    private LoadingDialog loadingDialog;

    /**
     * Built once, on the first registerDeviceReceiver call. That call happens only after storage
     * permission is granted.
     */
    private BroadcastReceiver deviceReceiver;

    /**
     * 蓝牙心电设备只在没有选择默认选项 且只有一台的情况下 自动设置为默认值
     */
    private void selectDefaultBluetoothDevice() {
        // onCreate treats this setting as forced USB. When it is on, no Bluetooth default is
        // chosen.
        if (EcgHelper.isConnectSettingOne()) {
            return;
        }

        // A MAC that is already saved, chosen by the user or by an earlier run, is never replaced
        // here.
        if (TextUtils.isEmpty(EcgHelper.latestMac())) {
            // Paired devices are filtered by the currently selected device type.
            List<BluetoothDevice> pairedDevices = EcgReportParser.listEcgDevices(EcgHelper.isWwk2gSelected());
            // A single match becomes the default. With none, with null, or with two or more
            // matches nothing is saved and the user must choose in the settings screen.
            if (pairedDevices != null && pairedDevices.size() == 1) {
                EcgHelper.setLatestMac(pairedDevices.get(0).getAddress());
            }
        }
    }

    /**
     * If permission is denied, only a toast appears. The views, the title bar and the receiver are
     * never set up, so the screen stays inert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_info);

        PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明",
                "星辰健康想使用手机的存储权限，用于心电文件的存储功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        // Assigned before any of the EcgHelper setting calls that follow in this
                        // callback.
                        EcgHelper.prefs = EcgInfoActivity.this.getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
                        if (EcgHelper.isConnectSettingOne()) {
                            // Both branches warn only when no USB device is found. In forced-USB
                            // mode the long toast asks for the cable to be replugged. Otherwise
                            // the user is asked to turn on Bluetooth and leave USB unplugged.
                            if (!UsbEcgDevice.isDevicePresent(mActivity)) {
                                ToastUtils.showBottomWithDuration(mActivity, "您设置强制使用USB连接，但未检测到USB设备，请尝试插拔USB线", Toast.LENGTH_LONG);
                            }
                        } else {
                            if (!UsbEcgDevice.isDevicePresent(mActivity)) {
                                ToastUtils.showBottom(mActivity, "请先开启蓝牙, 并保证未插USB线");
                            }
                        }

                        // Gives each account its own folder. For example, an account id A1 yields
                        // ecgDir + "XML/A1/", and createDir makes sure it exists.
                        EcgHelper.xmlDir = EcgHelper.ecgDir + "XML" + File.separator + SessionStore.getAccountId(YixinApplication.instance) + File.separator;
                        FileUtils.createDir(EcgHelper.xmlDir);

                        initTitleBar();

                        // The order below matters. initViews must bind the device rows before
                        // updateDeviceSelection runs, and must bind the edit fields before the
                        // download callback or the receiver can write into them.
                        initDeviceSettings();

                        selectDefaultBluetoothDevice();

                        initViews();

                        // ecgDeviceTag is set here, before downloadAndLoadUserInfo, because that
                        // method reads it to decide which library to fetch.
                        if (EcgHelper.isWwk2gSelected()) {
                            ecgDeviceTag = "iot_ecg_2g";
                            updateDeviceSelection(device2gView);
                        } else {
                            ecgDeviceTag = "iot_ecg";
                            updateDeviceSelection(device1gView);
                        }

                        downloadAndLoadUserInfo();

                        registerDeviceReceiver();
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(mActivity, "请允许存储权限");
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * When the adapter is off, this asks it to enable and checks its state every 500 ms, returning
     * false once more than 2000 ms have passed. Traced: checks at 0, 500, 1000, 1500 and 2000 ms
     * all fail, then the check at about 2500 ms exceeds the limit, so the caller can be blocked
     * for about 2.5 seconds. After STATE_ON it waits another 200 ms. An interrupt is logged and
     * the method returns true.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            // 蓝牙未开启 就再开启看看
            try {
                adapter.enable();

                long startTime = System.currentTimeMillis();

                // 最多等待2秒
                while (adapter.getState() != BluetoothAdapter.STATE_ON) {
                    if (System.currentTimeMillis() - startTime > 2000) {
                        return false;
                    }
                    Thread.sleep(500);
                }

                Thread.sleep(200);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * The receiver object is created only once, but it is registered on every call. Its handler
     * writes to the edit fields, so it must be registered after initViews.
     */
    private void registerDeviceReceiver() {
        if (deviceReceiver == null) {
            deviceReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("lib_download_canceled")) {
                        // 用户取消了下载
                        finish();
                    } else if (action.equals("clear_ecg_basic_info")) {
                        // 清空输入框的身份信息
                        if (!TextUtils.isEmpty(idCardEdit.getText())) {
                            // If the ID card field is non-empty, clearing it is enough, because
                            // IdCardTextWatcher then resets the phone, both account ids, the
                            // gender lock and the patient fields. The else branch repeats the same
                            // reset by hand.
                            idCardEdit.setText("");
                        } else {
                            phoneAccountId = null;
                            // Clearing the phone text fires PhoneTextWatcher.onTextChanged, which
                            // clears fields and queries only when idCardAccountId is empty. The
                            // placeholder makes it skip that. The field is reset to null right
                            // after so that later typing triggers lookups again.
                            idCardAccountId = "11";// 暂时置为非空，清空手机号时不触发查询
                            phoneEdit.setText("");
                            idCardAccountId = null;
                            phoneEdit.setEnabled(true);

                            setGenderEnabled(true);
                            // 重置性别 年龄 姓名
                            clearPatientFields();
                        }
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("lib_download_canceled");
        filter.addAction("clear_ecg_basic_info");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(deviceReceiver, filter);
    }

    /**
     * Any exception from unregistering is swallowed, so onDestroy always finishes.
     */
    private void unregisterDeviceReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterDeviceReceiver();
    }

    /**
     * An accountId extra means a doctor picked a patient. initViews locks the fields in that case,
     * and the download callback prefills them.
     */
    private boolean hasAccountIdExtra() {
        return getIntent() != null && getIntent().hasExtra("accountId");
    }

    /**
     * Also called after a device switch, so both the library download and the accountId prefill
     * run again for the new tag. Failure only shows a toast, and the activity stays open.
     */
    private void downloadAndLoadUserInfo() {
        LibDynamicLoader loader = new LibDynamicLoader(mActivity, ecgDeviceTag, true);
        loader.load(mActivity, new DownloadCallback() {

            @Override
            public void onSuccess(String url, File downFile) {
                // Example: a downloaded file /x/lib/a.zip with tag iot_ecg gives resourceDir
                // /x/lib/iot_ecg.
                EcgHelper.resourceDir = downFile.getParent() + "/" + ecgDeviceTag;

                if (ecgDeviceTag == "iot_ecg") {
                    // Only the 1G library path prepares the analysis parameters.
                    ECG_Analysis.prepareParams();
                }

                if (hasAccountIdExtra()) {
                    final String accountId = getIntent().getStringExtra("accountId");
                    // Fetches the account's user record. Each failure path, and the case of
                    // neither ID nor phone, ends in showNoUserInfoAndFinish.
                    BusinessLogic.requestVerificationCode(accountId, null,
                            new ResultCallback<JSONObject>() {

                                @Override
                                public void onSuccess(JSONObject userJson) {
                                    handleUserJson(userJson);
                                }

                                /**
                                 * 拿到了单个用户信息, 填入框里
                                 *
                                 */
                                private void handleUserJson(JSONObject userJson) {

                                    // The org.json result is turned into its text form and then
                                    // parsed again with fastjson into SingleUserInfo. A null
                                    // result does nothing.
                                    SingleUserInfo userInfo = JSON.parseObject(userJson.toString()
                                            , SingleUserInfo.class);

                                    if (userInfo != null) {

                                        if (!TextUtils.isEmpty(userInfo.getIdentityNumber())) {

                                            // Setting the ID text, even though the field is
                                            // disabled, fires IdCardTextWatcher. That fills age
                                            // and gender and runs queryUserByIdCard.
                                            idCardEdit.setText(userInfo.getIdentityNumber());
                                        } else {

                                            // With no ID number on record, falls back to the raw
                                            // account info to find a mobile number.
                                            BusinessLogic.fetchRawUserInfoByAccount(accountId,
                                                    new ResultCallback<RawUserInfo>() {

                                                        @Override
                                                        public void onSuccess(RawUserInfo rawUserInfo) {
                                                            handleRawUserInfo(rawUserInfo);
                                                        }

                                                        /**
                                                         * 拿到了用户的基本信息列表, 填入信息框里
                                                         */
                                                        private void handleRawUserInfo(RawUserInfo
                                                                                               accountInfo) {

                                                            if (!TextUtils.isEmpty(accountInfo.getMobile())) {

                                                                // This fires PhoneTextWatcher. It queries only if
                                                                // the value is 11 digits and no ID match is
                                                                // recorded.
                                                                phoneEdit.setText(accountInfo.getMobile());
                                                            } else {
                                                                // 没有身份信息 也没有手机号
                                                                showNoUserInfoAndFinish();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(int code, String msg) {

                                                            showNoUserInfoAndFinish();
                                                        }
                                                    });
                                        }
                                    }

                                }

                                @Override
                                public void onFail(int code, String msg) {

                                    showNoUserInfoAndFinish();
                                }
                            });
                }

            }

            @Override
            public void onFail(String url, String msg) {

                ToastUtils.showBottom(mActivity, msg);
            }

            @Override
            public void onProgressChanged(String url, long total, long current) {

            }
        });
    }

    /**
     * Used when the chosen patient cannot be identified. Without an ID or phone number the test
     * cannot start, so the screen closes.
     */
    private void showNoUserInfoAndFinish() {

        ToastUtils.showBottomWithDuration(mActivity, "没有查到有效的用户信息，无法测量",
                Toast.LENGTH_LONG);
        finish();
    }

    /**
     * The right-hand title text opens the ECG record list, and the back button goes through
     * onBackPressed.
     */
    private void initTitleBar() {
        TitleBar titlebar = new TitleBar(this);
        titlebar.setTitle("患者信息");
        titlebar.setRightTextVisibility(View.VISIBLE);
        titlebar.setRightText("心电检测记录");
        titlebar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEcgRecordList();
            }
        });
        titlebar.alignTitleLeft();
        titlebar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 打开检测记录
     */
    private void openEcgRecordList() {
        ActivityUtils.startEcgFileListActivity(mActivity, false);
    }

    private void initViews() {
        // The dialog can be cancelled by the user while a lookup is running.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("正在验证身份...");

        startTestButton = (TextView) findViewById(R.id.start_test);

        // 初始化文本控件
        this.nameEdit = (EditText) this.findViewById(R.id.et_patient_name);
        this.hospitalNoEdit = (EditText) this.findViewById(R.id.et_patient_hospital_no);
        this.departmentNoEdit = (EditText) this.findViewById(R.id.et_patient_department_no);
        this.idCardEdit = (EditText) this.findViewById(R.id.et_patient_id_card);
        this.phoneEdit = (EditText) this.findViewById(R.id.et_patient_phonenum);
        this.symptomEdit = (EditText) this.findViewById(R.id.et_patient_symptom);
        this.signEdit = (EditText) this.findViewById(R.id.et_patient_sign);

        this.genderEdit = (EditText) this.findViewById(R.id.et_patient_sex);
        this.ageEdit = (EditText) this.findViewById(R.id.et_patient_age);

        // 初始化身份证号上的扫描按钮
        this.idCardScanLayout = (LinearLayout) this.findViewById(R.id.ll_scran_patient_id_card);
        this.idCardScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 109 is matched in onActivityResult, which reads the comma-separated
                // cardInfo extra.
                AppHelper.openIdCardScan(mActivity, 109, null);
            }
        });

        this.startTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 2G 设备先请求定位权限
                if (EcgHelper.isWwk2gSelected()) {
                    // Location permission is requested only for the 2G device. startEcgTest runs
                    // only from the grant callback, so a denial starts nothing.
                    PermissionsUtil.requestPermissions(mActivity, "定位权限使用说明",
                            "星辰健康想使用手机的定位权限，用于后续与定位相关的功能", new PermissionCallback() {
                                @Override
                                public void permissionGranted(String[] permissions) {
                                    startEcgTest();
                                }

                                @Override
                                public void permissionDenied(String[] permissions) {
                                    ToastUtils.showBottom(mActivity, "请允许需要的权限");
                                }
                            }, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    startEcgTest();
                }
            }
        });

        this.initExplanationView();

        // 监听输入的文本
        this.idCardEdit.addTextChangedListener(new IdCardTextWatcher(idCardEdit));
        // From here on, any setText on these two fields, including calls made by code, runs the
        // watchers and their lookups.
        this.phoneEdit.addTextChangedListener(new PhoneTextWatcher(phoneEdit));


        this.time10Checkbox = (CheckBox) this.findViewById(R.id.ecg_info_checkbox1);
        this.time30Checkbox = (CheckBox) this.findViewById(R.id.ecg_info_checkbox2);
        this.time60Checkbox = (CheckBox) this.findViewById(R.id.ecg_info_checkbox3);
        // Each checkbox gets its own listener, and the three behave as a single-choice group.
        this.time10Checkbox.setOnClickListener(new MeasureTimeCheckListener());
        this.time30Checkbox.setOnClickListener(new MeasureTimeCheckListener());
        this.time60Checkbox.setOnClickListener(new MeasureTimeCheckListener());
        // Restores the measurement time saved by buildMeasureBundle on an earlier test.
        this.initMeasureTimeCheckboxes();

        // 初始化性别
        this.femaleCheckbox = (CheckBox) this.findViewById(R.id.cb_patient_sex_female);
        this.maleCheckbox = (CheckBox) this.findViewById(R.id.cb_patient_sex_male);
        this.maleCheckbox.setOnClickListener(new GenderCheckListener());
        this.femaleCheckbox.setOnClickListener(new GenderCheckListener());
        // Neither gender starts checked. It must be picked by the user or filled in by a lookup.
        this.femaleCheckbox.setChecked(false);
        this.maleCheckbox.setChecked(false);

        //有账户id表示医生选择患者，不允许再次修改基本信息
        if (hasAccountIdExtra()) {
            // The doctor-selected patient cannot be edited. setGenderEnabled(false) below also
            // locks the age field, while the programmatic prefill still writes the values.
            idCardEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            hospitalNoEdit.setEnabled(false);
            departmentNoEdit.setEnabled(false);
            signEdit.setEnabled(false);
            symptomEdit.setEnabled(false);

            setGenderEnabled(false);
        }

        // 初始化选择设备
        device1gView = findViewById(R.id.rl_device_1g);
        device2gView = findViewById(R.id.rl_device_2g);

        device1gView.setOnClickListener(new DeviceClickListener());
        device2gView.setOnClickListener(new DeviceClickListener());
    }

    /**
     * 1G 2G 的点击相应
     */
    private class DeviceClickListener implements View.OnClickListener {

        /**
         * Tapping the row that is already selected does nothing. Any other tap asks for
         * confirmation before switching.
         */
        @Override
        public void onClick(final View v) {

            if (v.getTag() != null) {
            /* 已经选择的配置无需处理 */
                return;
            }

            showSwitchDeviceDialog(v);
        }
    }

    /**
     * Loops over exactly the two device rows. The given row gets tag 1, an orange background,
     * white title text and a visible indicator. The other row gets a null tag, a white background,
     * grey 0xff666666 title text and a hidden indicator.
     */
    private void updateDeviceSelection(View v) {
        View views[] = {device1gView, device2gView};
        for (int i = 0; i < 2; ++i) {
            View cur = views[i];
            if (cur == v) {
                cur.setTag(1);
                cur.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_ecg_device_orange));
                int resColor = Color.WHITE;
                TextView titleView = (cur == device1gView) ? (TextView) cur.findViewById(R.id.tv_device_1g) :
                        (TextView) cur.findViewById(R.id.tv_device_2g);
                titleView.setTextColor(resColor);

                ImageView indicator = (cur == device1gView) ? (ImageView) cur.findViewById(R.id.indicator_device_1g) :
                        (ImageView) cur.findViewById(R.id.indicator_device_2g);
                indicator.setVisibility(View.VISIBLE);
            } else {
                cur.setTag(null);
                cur.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_ecg_device_white));
                int resColor = 0xff666666;
                TextView titleView = (cur == device1gView) ? (TextView) cur.findViewById(R.id.tv_device_1g) :
                        (TextView) cur.findViewById(R.id.tv_device_2g);
                titleView.setTextColor(resColor);

                ImageView indicator = (cur == device1gView) ? (ImageView) cur.findViewById(R.id.indicator_device_1g) :
                        (ImageView) cur.findViewById(R.id.indicator_device_2g);
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void startEcgTest() {

        // 开启测量
        if (EcgHelper.isWwk2gSelected() && !isBluetoothEnabled()) {
            // Only the 2G device needs Bluetooth here, and isBluetoothEnabled may wait up to about
            // 2.5 seconds.
            ToastUtils.showBottom(mActivity, "请先开启蓝牙");
            return;
        }

        String id = idCardEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String patientName = nameEdit.getText().toString();
        // Gender encoding: male gives 1, female gives 2, neither gives 0. The female check wins
        // when read last.
        int gender = maleCheckbox.isChecked() ? 1 : 0;
        if (femaleCheckbox.isChecked()) gender = 2;
        // ID match: the ID is sent without validation, and the age comes from the ID card via
        // IdCardTextWatcher. Phone match: the phone is sent as Patient_ID, and only the age is
        // checked. Neither: validatePatientInput runs fully and the ID is preferred over the
        // phone.
        if (!TextUtils.isEmpty(idCardAccountId)) {
            startEcgMeasure(id, patientName, Integer.parseInt(ageEdit.getText().toString()), gender);
        } else if (!TextUtils.isEmpty(phoneAccountId)) {
            int age;
            try {
                age = Integer.parseInt(ageEdit.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.showBottom(mActivity, "患者年龄不合法");
                return;
            }
            startEcgMeasure(phone, patientName, age, gender);
        } else {
            if (this.validatePatientInput()) {
                // 合法的身份信息
                int age = Integer.parseInt(ageEdit.getText().toString());
                if (!TextUtils.isEmpty(id)) {
                    startEcgMeasure(id, patientName, age, gender);
                } else {
                    startEcgMeasure(phone, patientName, age, gender);
                    // Only the unregistered-phone case saves phone, age and gender to
                    // CoreDataPref.
                    CoreDataPref.getInstance(mActivity).setEcgAccountInfo(phone, age, gender);
                }
            }
        }
    }

    /**
     * The explanation row opens a help page in the in-app web view with an empty title. This
     * method also starts loadEcgGroup.
     */
    private void initExplanationView() {

        this.findViewById(R.id.ecg_info_item_explaination)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ActivityUtils.startCustomWebView(mActivity, "",
                                "https://m.health-app.example/help/xinmi_manual/ecg-analyze.html");
                    }
                });

        loadEcgGroup();
    }

    /**
     * 加载心电群
     */
    private void loadEcgGroup() {
        // A failure shows errmsg prefixed by an empty string, so a null message prints as "null".
        BusinessLogic.fetchEcgGroups(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                handleSettingsJson(result);
            }

            protected void handleSettingsJson(final JSONObject json) {
                // 按照规则 来获取 ecgGroup
                final int flag = json.optInt("flag");
                // The group row appears only when flag is non-zero, and a missing flag reads as 0.
                if (flag != 0) {
                    View view = findViewById(R.id.ecg_info_item_group);
                    view.setVisibility(View.VISIBLE);
                    TextView tvGroup = (TextView) findViewById(R.id.ecg_info_item_group_tv);

                    UserInfo info = BusinessLogic.getUserInfo(SessionStore.getAccountId(mActivity));
                    if (info != null) {
                        // The title uses the logged-in account's name when its info is available.
                        tvGroup.setText(info.getAccountName() + "的心电检测群");
                    } else {
                        tvGroup.setText("心电检测群");
                    }

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // sessionId is read at click time, and an empty value opens nothing.
                            String sessionId = json.optString("sessionId");
                            if (!TextUtils.isEmpty(sessionId)) {
                                ActivityUtils.startChatWindowActivity(mActivity, sessionId);
                            }
                        }
                    });

                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                ToastUtils.showBottom(mActivity, "" + errmsg);
            }
        });
    }

    /**
     * onResume calls this again and replaces the listener. It only needs setContentView to have
     * run, so it works even before permission is granted.
     */
    private void initDeviceSettings() {

        this.findViewById(R.id.ecg_info_item_devices)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, EcgSettingActivity.class);
                        EcgInfoActivity.this.startActivity(intent);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.initDeviceSettings();
    }

    /**
     * Only 10, 30 and 60 match a checkbox. Any other saved value, such as -1, leaves all three
     * unchecked.
     */
    private void initMeasureTimeCheckboxes() {
        int checked = EcgHelper.checkedMeasureTime();
        if (checked == 10) {
            time10Checkbox.setChecked(true);
        } else if (checked == 30) {
            time30Checkbox.setChecked(true);
        } else if (checked == 60) {
            time60Checkbox.setChecked(true);
        }
    }

    /**
     * 请求用身份证获取用户信息
     */
    private void queryUserByIdCard(String id) {

        // The dialog is dismissed both on success and on failure.
        loadingDialog.show();
        BusinessLogic.getUserAccountInfo(id, new ResultCallback<RawUserInfo>() {

            @Override
            public void onSuccess(RawUserInfo result) {

                handleAccountInfo(result);
            }

            /**
             * 填入数据
             */
            private void handleAccountInfo(final RawUserInfo accountInfo) {
                loadingDialog.dismiss();

                if (accountInfo != null) {
                    // A doctor account is rejected by clearing the ID field, which re-runs
                    // IdCardTextWatcher and resets every field.
                    if (AccountType.isDoctor(accountInfo)) {
                        ToastUtils.showBottom(mActivity, "该身份证已经注册为医生了");
                        idCardEdit.setText("");
                        return;
                    }

                    // Set before writing the phone, so PhoneTextWatcher sees a non-empty id and
                    // neither clears the name nor runs a phone lookup. A null result leaves
                    // idCardAccountId null, so startEcgTest falls back to full validation.
                    idCardAccountId = accountInfo.getAccountId();
                    if (!TextUtils.isEmpty(accountInfo.getMobile())) {
                        phoneEdit.setText(accountInfo.getMobile());
                    } else {
                        phoneEdit.setText("");
                    }
                    patientName = accountInfo.getAccountName();
                    nameEdit.setText(accountInfo.getAccountName());
                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 通过身份证计算年龄
     */
    private String calcAgeFromIdCard(String idCard) {
        // Returns text ready for ageEdit. It is only called after isValidIdCard has accepted the
        // ID.
        IdCardValidator validator = new IdCardValidator();
        return validator.calcAge(validator.parse(idCard).getBirthDate());
    }

    /**
     * 通过身份证获取用户性别
     */
    private int getGenderFromIdCard(String idCard) {
        // Returns the validator's raw gender value. IdCardTextWatcher maps it to this screen's
        // encoding.
        return new IdCardValidator().parse(idCard).getGender();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or one without data is ignored for both request codes.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 109) {
            // 扫描身份证号的请求
            String cardInfo = data.getStringExtra("cardInfo");
            if (!TextUtils.isEmpty(cardInfo)) {
                // The expected format is name first, then ID, for example "NAME,ID". Fewer than
                // two fields are ignored.
                String[] cardData = cardInfo.split(",");
                if (cardData != null && cardData.length > 1) {
                    String id = cardData[1];

                    // The ID is written before the name on purpose. IdCardTextWatcher clears the
                    // name, so writing the name first would lose it. A later ID match may still
                    // replace it with the account name.
                    idCardEdit.setText(id);
                    nameEdit.setText(cardData[0]);
                }
            }
        } else if (requestCode == 105) {
            String xmlFileName = data.getStringExtra("XMLFileName");
            if (TextUtils.isEmpty(xmlFileName)) {
                ToastUtils.showBottom(mActivity, "无效的地址");
                return;
            }

            parseEcgFileAsync(xmlFileName);
        }
    }

    /**
     * Opening the viewer runs on a worker thread. The outcome is handled on the UI thread, where
     * the progress dialog is dismissed in both cases.
     */
    private void parseEcgFileAsync(final String xmlFileName) {
        final LoadingDialog progressDlg = LoadingDialog.create(mActivity, "正在解析数据，请稍候...");
        progressDlg.show();

        new Thread() {

            @Override
            public void run() {
                final boolean opened = ActivityUtils.startEcgFileViewerActivityAsync(mActivity, xmlFileName,
                        false, false, null);

                EcgInfoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // If the viewer could not open the file, the XML file is deleted so the
                        // failed measurement leaves no file behind.
                        if (!opened) {
                            ToastUtils.showBottomWithDuration(mActivity, "文件错误，请重新测量", Toast.LENGTH_LONG);
                            //删除错误的xml文件
                            FileUtils.deleteFile(new File(xmlFileName));
                        } else {
                            CharSequence wwkHos = hospitalNoEdit.getText();
                            CharSequence wwkDep = departmentNoEdit.getText();
                            CharSequence wwkSymptom = symptomEdit.getText();
                            CharSequence wwkSign = signEdit.getText();
                            // The extra notes are saved under the file name only if at least one
                            // is filled. For example, a symptom alone is saved with the other
                            // three as empty strings.
                            if (!(TextUtils.isEmpty(wwkHos) && TextUtils.isEmpty(wwkDep)
                                    && TextUtils.isEmpty(wwkSymptom) && TextUtils.isEmpty(wwkSign))) {

                                NoEncryptCorePref.getInstance(mActivity).saveHosnoInfo(xmlFileName, wwkHos.toString(),
                                        wwkDep.toString(), wwkSymptom.toString(), wwkSign.toString());
                            }
                        }

                        progressDlg.dismiss();
                    }
                });
            }
        }.start();
    }


    /**
     * 验证身份信息
     */
    private boolean validatePatientInput() {

        // Checks run in order and stop at the first failure, which shows its own toast. When an ID
        // is present the phone is not checked.
        String id = idCardEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(phone)) {
            ToastUtils.showBottom(mActivity, "需要填写身份证号或者电话号码");
            return false;
        }

        if (!TextUtils.isEmpty(id)) {
            if (!this.isValidIdCard(id)) {
                ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
                return false;
            }
        } else {
            // 验证手机号码
            if (!LinkUtils.matchesBaseRegex(phone)) {
                ToastUtils.showBottom(mActivity, "手机号码无效，请填写正确的号码");
                return false;
            }
        }

        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者姓名不能为空");
            return false;
        }

        if (!(this.femaleCheckbox.isChecked() || maleCheckbox.isChecked())) {
            ToastUtils.showBottom(mActivity, "患者性别不能为空");
            return false;
        }

        // The age must be non-empty and digits only, with no range check.
        if (TextUtils.isEmpty(ageEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者年龄不能为空");
            return false;
        } else {
            if (!CommonUtils.isDigitsOnly(ageEdit.getText().toString())) {
                ToastUtils.showBottom(mActivity, "患者年龄不合法");
                return false;
            }
        }

        return true;
    }

    /**
     * 验证身份证内容是否有效
     */
    private boolean isValidIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            // 空字串肯定就是无效的
            return false;
        }

        // Only the 18-character form reaches the validator, so a 15-character ID returns false.
        if (idCard.length() != 18) {
            return false;
        }

        IdCardValidator validator = new IdCardValidator();
        return validator.isValid(idCard);
    }

    /**
     * idNumber may hold a phone number, depending on the path taken in startEcgTest. The 2G flag
     * chooses which measuring activity opens.
     */
    private void startEcgMeasure(String idNumber, String patientName, int age, int gender) {
        Intent intent = new Intent();

        if (EcgHelper.isWwk2gSelected()) {
            intent.setClass(mActivity, WWK2GActivity.class);
        } else {
            intent.setClass(mActivity, EcgMainActivity.class);
        }

        Bundle parameters = new Bundle();
        parameters.putString("Patient_ID", idNumber);
        Bundle bundle = buildMeasureBundle(parameters, patientName, age, gender);
        intent.putExtras(bundle);

        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills and returns the same Bundle it was given. As a side effect it saves the selected
     * measurement time for initMeasureTimeCheckboxes.
     */
    private Bundle buildMeasureBundle(Bundle pieces, String patientName, int age, int gender) {

        pieces.putString("Hospital_Name", "");
        pieces.putString("Patient_Name", patientName);
        pieces.putInt("Gender", gender);
        pieces.putInt("Age", age);
        pieces.putInt("Default_Gain", 0);
        int measureTime = getSelectedMeasureTime();
        EcgHelper.setCheckedMeasureTime(measureTime);// 保存采集时长
        pieces.putInt("Acquisition_Time", measureTime);
        pieces.putInt("Print_Mode", 4);
        pieces.putBoolean("IsPrintVertical", false);
        pieces.putInt("DisplayColor", 1);

        return pieces;
    }

    /**
     * Resets the text colour to black on each edit, then handles the phone lookup in
     * onTextChanged.
     */
    public class PhoneTextWatcher implements TextWatcher {
        public EditText editText;

        public PhoneTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editText.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit drops an earlier phone match. Without an ID match the patient fields are
            // cleared, and a lookup runs once the text is 11 digits. For example, typing the 11th
            // digit queries, and deleting one digit clears the fields again.
            phoneAccountId = null;
            if (TextUtils.isEmpty(idCardAccountId)) {
                clearPatientFields();
                if (isValidPhone(editText.getText().toString())) {
                    queryUserByPhone(editText.getText().toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Any edit resets the phone, both account ids and the patient fields. A complete, valid ID
     * then autofills age and gender, locks them, and starts an account lookup.
     */
    public class IdCardTextWatcher implements TextWatcher {
        public EditText editText;

        public IdCardTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editText.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            phoneAccountId = null;
            // 暂时置为非空，清空手机号时不触发查询
            idCardAccountId = "11";
            phoneEdit.setText("");
            idCardAccountId = null;
            // The phone can only be entered while the ID field is empty.
            phoneEdit.setEnabled(TextUtils.isEmpty(s));
            setGenderEnabled(true);
            // 重置性别 年龄 姓名
            clearPatientFields();

            String idCard = editText.getText().toString();
            if (isValidIdCard(idCard)) {
                //自动填充年龄和性别
                ageEdit.setText(calcAgeFromIdCard(idCard));
                int gender = getGenderFromIdCard(idCard);
                // A validator gender of 0 becomes 2 (female). Any other value becomes 1 (male).
                gender = (gender == 0) ? 2 : 1;
                setGenderChecked(gender);

                setGenderEnabled(false);

                queryUserByIdCard(idCard);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Requires exactly 11 digits. For example, a 10-digit string fails and triggers no lookup.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.length() == 11 && CommonUtils.isDigitsOnly
                (phone);
    }

    /**
     * Leaves the ID, the phone, the measurement time and the enabled states unchanged, so a
     * watcher calling it does not fire itself again.
     */
    private void clearPatientFields() {
        nameEdit.setText("");
        hospitalNoEdit.setText("");
        departmentNoEdit.setText("");
        symptomEdit.setText("");
        signEdit.setText("");

        patientName = null;

        maleCheckbox.setChecked(false);
        femaleCheckbox.setChecked(false);

        ageEdit.setText("");
    }

    /**
     * 获取选择的采集时长
     */
    private int getSelectedMeasureTime() {
        if (time10Checkbox.isChecked()) {
            return 10;
        }

        if (time30Checkbox.isChecked()) {
            return 30;
        }

        if (time60Checkbox.isChecked()) {
            return 60;
        }

        // -1 when none is checked. It is still passed on as Acquisition_Time and saved by
        // setCheckedMeasureTime, after which initMeasureTimeCheckboxes checks nothing.
        return -1;
    }

    /**
     * Always checks the clicked box, so tapping a checked box cannot clear it, and then unchecks
     * the other two. After any click exactly one stays checked.
     */
    private class MeasureTimeCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            checkBox.setChecked(true);

            if (checkBox.isChecked()) {
                if (checkBox == time10Checkbox) {
                    time30Checkbox.setChecked(false);
                    time60Checkbox.setChecked(false);
                }

                if (checkBox == time30Checkbox) {
                    time10Checkbox.setChecked(false);
                    time60Checkbox.setChecked(false);
                }

                if (checkBox == time60Checkbox) {
                    time10Checkbox.setChecked(false);
                    time30Checkbox.setChecked(false);
                }
            }

        }
    }

    /**
     * Works like MeasureTimeCheckListener: the clicked gender stays checked and the other is
     * cleared.
     */
    private class GenderCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            CheckBox checkBox = (CheckBox) v;
            checkBox.setChecked(true);

            if (checkBox.isChecked()) {
                if (checkBox == maleCheckbox) {
                    femaleCheckbox.setChecked(false);
                }

                if (checkBox == femaleCheckbox) {
                    maleCheckbox.setChecked(false);
                }
            }
        }
    }

    /**
     * Looks up the user by mobile with an empty account id. A null reply means the number is
     * unregistered, and the user is asked to enter name, gender and age by hand.
     */
    protected void queryUserByPhone(final String mobile) {

        SessionStore.loadAccountId(mActivity);

        loadingDialog.show();
        BusinessLogic.requestVerificationCode("", mobile,
                new ResultCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        handleSingleUserInfo(result);
                    }

                    /**
                     * 处理用户信息
                     */
                    private void handleSingleUserInfo(JSONObject json) {

                        loadingDialog.dismiss();

                        if (null != json) {

                            SingleUserInfo userInfo = JSON.parseObject(json.toString(), SingleUserInfo.class);
                            if (userInfo != null) {
                                // A doctor account clears the phone, which fires PhoneTextWatcher
                                // and clears the fields again.
                                if (AccountType.isDoctor(userInfo.getBasicInfo())) {
                                    ToastUtils.showBottom(mActivity, "该身份证已经注册为医生了");
                                    phoneEdit.setText("");
                                    return;
                                }

                                phoneAccountId = userInfo.getBasicInfo().getAccountId();
                                patientName = userInfo.getBasicInfo().getAccountName();
                                nameEdit.setText(userInfo.getBasicInfo().getAccountName());
                                // The age is computed from the stored birthday, and the gender
                                // uses the same 1/2 encoding as setGenderChecked.
                                int age = CommonUtils.calculateAge(userInfo.getBirthday());
                                ageEdit.setText(String.valueOf(age));
                                int gender = userInfo.getGender();
                                setGenderChecked(gender);
                            }

                        } else {
                            ToastUtils.showBottomWithDuration(mActivity, "该手机号码未注册，请填写姓名、性别和年龄开始测量", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        ToastUtils.showBottom(mActivity, "" + errmsg);
                    }
                });
    }

    /**
     * 1 checks male and 2 checks female. Any other value, such as 0, clears both.
     */
    private void setGenderChecked(int gender) {
        if (gender == 1) {
            maleCheckbox.setChecked(true);
            femaleCheckbox.setChecked(false);
        } else if (gender == 2) {
            maleCheckbox.setChecked(false);
            femaleCheckbox.setChecked(true);
        } else {
            maleCheckbox.setChecked(false);
            femaleCheckbox.setChecked(false);
        }
    }

    /**
     * The age field is locked together with gender because both come from the ID card or from a
     * doctor's choice.
     */
    private void setGenderEnabled(boolean enabled) {
        femaleCheckbox.setEnabled(enabled);
        maleCheckbox.setEnabled(enabled);

        ageEdit.setEnabled(enabled);
    }

    /**
     * Cancel does nothing. On confirm the device flag and tag are switched, and the saved MAC,
     * which belonged to the old device type, is cleared. The new library is then downloaded, with
     * the accountId prefill repeated, and the rows are redrawn.
     */
    private void showSwitchDeviceDialog(View v) {
        final View targetView = v;
        CustomAlertDialog.showStringConfirmDialog(mActivity,
                "提示",
                "确定要切换心电采集设备吗？",
                "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (targetView == device1gView) {
                            ecgDeviceTag = "iot_ecg";
                            EcgHelper.setWwk2gSelected(false);
                        }
                        if (targetView == device2gView) {
                            ecgDeviceTag = "iot_ecg_2g";
                            EcgHelper.setWwk2gSelected(true);
                        }

                        EcgHelper.setLatestMac("");
                        downloadAndLoadUserInfo();

                        updateDeviceSelection(targetView);
                    }

                }, "取消", null);
    }

}
