/*
 * Runs a full-screen, landscape ECG acquisition screen. onCreate loads string resources into
 * static label fields of other classes, binds views and copies patient and acquisition settings
 * from the launching intent into static fields. On first run it also fills a database table in the
 * background. Most button taps only set flags on EcgDrawView, which does the drawing and device
 * work. Home, recents, screen-off, shutdown and the back key all go through exitActivity, which
 * stops the view before finishing. The filter dialog converts between the filter codes kept on
 * EcgDrawView and radio-button indexes with codeToIndex and indexToCode.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.ecgmac.ecgtab.ECG_Analysis;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;

public class EcgMainActivity extends Activity implements View.OnClickListener {
    public static String leadXPrefix = "LeadX_";
    public static String leadYPrefix = "LeadY_";
    public static int signalSource;
    public static int acquisitionTime;
    public EcgDrawView drawView = null;

    /**
     * These patient and print fields are static, so they keep their values across activity
     * instances in the process; the name and ID keep their defaults, or the previous launch's
     * values, when the intent lacks those extras.
     */
    public static int patientAge = 0;
    public static int patientGender = 0;
    public static String hospitalName = null;
    public static String patientName = "zhangsan";
    public static String patientId = "1234567890";
    public static int printMode;
    public static int defaultGain;
    public static int displayColor;
    private String filterParamText;
    public ImageButton startButton;
    public ImageButton stopButton;
    public ImageButton gainButton;
    public ImageButton speedButton;
    public ImageButton filterButton;
    public ImageButton displayButton;
    public ImageButton soundButton;
    public View imageButtonLayout;
    /**
     * Set while the filter dialog is open or a display switch is running, so repeated FILTER or
     * DISPLAY taps are ignored; the filter dialog's two buttons clear it.
     */
    private boolean dialogOpen = false;
    private Activity activity;
    private IntentFilter intentFilter;
    /**
     * Registered in onCreate and unregistered in onDestroy. Home or recents (the "reason" extra of
     * ACTION_CLOSE_SYSTEM_DIALOGS), screen off and shutdown end acquisition and close the
     * activity, while screen on only sends message 2 to the view's UI handler, the same message
     * the filter dialog sends after a restart.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Close-system-dialog broadcasts without a reason are ignored.
                if (reason == null) {
                    return;
                }
                if (reason.equals("homekey") || reason.equals("recentapps")) {
                    exitActivity();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                exitActivity();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (drawView != null) {
                    drawView.uiHandler.sendEmptyMessage(2);
                }
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                exitActivity();
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView, because Android
        // rejects requestWindowFeature once content has been set.
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity = EcgMainActivity.this;
        // The adapter is kept in a static field of BluetoothEcgController; on a device without
        // Bluetooth it is null and the activity is finished.
        BluetoothEcgController.btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (BluetoothEcgController.btAdapter == null) {
            exitActivity();
        }
        initStrings();
        setContentView(R.layout.activity_ecgtab);
        bindViews();
        readIntentExtras();
        // First launch only: the "InitDataBase" preference is committed after fillResultTable
        // completes on a background thread, so later launches skip the work; if the process dies
        // before the commit, the table is filled again next time.
        if (!EcgHelper.prefs.getBoolean("InitDataBase", false)) {
            new Thread(new Runnable() {
                @Override public void run() {
                    EcgDatabaseHelper helper = new EcgDatabaseHelper(EcgMainActivity.this);
                    helper.fillResultTable();
                    helper.closeDatabase();
                    EcgHelper.prefs.edit().putBoolean("InitDataBase", true).commit();
                }
            }).start();
        }
        // The filter covers the four broadcasts that screenReceiver handles.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Copies the launch extras into the static fields, applying defaults and normalizing ranges.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        String intentStr = intent.getStringExtra("Patient_Name");
        if (intentStr != null) {
            patientName = intentStr;
        }
        intentStr = intent.getStringExtra("Patient_ID");
        if (intentStr != null) {
            patientId = intentStr;
        }
        Logger.logDebug("EcgMainActivity", "patientID = " + patientId);
        intentStr = intent.getStringExtra("Hospital_Name");
        if (intentStr != null) {
            hospitalName = intentStr;
        }
        // Gender is inverted: an extra of 1 becomes 0, and every other value, including a missing
        // extra (default 0), becomes 1.
        int tempSex = intent.getIntExtra("Gender", 0);
        if (tempSex == 1) {
            patientGender = 0;
        } else {
            patientGender = 1;
        }
        // A missing age or gain extra gives -1, and a missing display color gives 0.
        patientAge = intent.getIntExtra("Age", -1);
        displayColor = intent.getIntExtra("DisplayColor", 0);
        defaultGain = intent.getIntExtra("Default_Gain", -1);
        printMode = intent.getIntExtra("Print_Mode", 4);
        // Print modes 5 to 9 fold onto 0 to 4, so 7 becomes 2; the default 4 and any value outside
        // 5..9 pass through unchanged.
        if (printMode > 4 && printMode < 10) {
            printMode -= 5;
        }
        acquisitionTime = intent.getIntExtra("Acquisition_Time", 10);
        // Acquisition time is clamped to 10..300, so 3 becomes 10 and 400 becomes 300.
        if (acquisitionTime < 10) {
            acquisitionTime = 10;
        }
        if (acquisitionTime > 5 * 60) {
            acquisitionTime = 5 * 60;
        }
    }

    private void bindViews() {
        drawView = (EcgDrawView) this.findViewById(R.id.SURFACEVIEW);
        imageButtonLayout = this.findViewById(R.id.image_button);
        ViewTreeObserver vto = imageButtonLayout.getViewTreeObserver();
        // The button bar's height is only known after layout, so this listener waits for the first
        // pass that reports a nonzero height. It then unregisters itself so it runs only once, and
        // hands that height to drawView.initSize.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int weight = imageButtonLayout.getHeight();
                if (weight != 0) {
                    // The removal method was renamed in API 16, so older versions need the
                    // deprecated name.
                    if (EcgHelper.sdkVersion() >= 16) {
                        imageButtonLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        imageButtonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    drawView.initSize(weight);
                }
            }
        });
        startButton = (ImageButton) this.findViewById(R.id.START);
        stopButton = (ImageButton) this.findViewById(R.id.STOP);
        gainButton = (ImageButton) this.findViewById(R.id.GAIN);
        speedButton = (ImageButton) this.findViewById(R.id.SPEED);
        filterButton = (ImageButton) this.findViewById(R.id.FILTER);
        displayButton = (ImageButton) this.findViewById(R.id.DISPLAY);
        soundButton = (ImageButton) this.findViewById(R.id.SOUND);
    }

    /**
     * Does nothing if the view was never bound.
     */
    public void stopAcquisition() {
        if (drawView != null) {
            EcgLogger.logMessage("EcgMainActivity", "closeBT, excute stop_Threads");
            drawView.destroy();
        }
    }

    /**
     * Shared exit path for the back key, the broadcast receiver and a missing Bluetooth adapter.
     */
    public void exitActivity() {
        stopAcquisition();
        finish();
    }

    /**
     * Loads string resources into static fields of LoadingDialog, EcgDrawView, EcgHelper and
     * BluetoothEcgController, and those classes then read the text from those fields; it also
     * clears LoadingDialog.busy.
     */
    public void initStrings() {
        LoadingDialog.busy = false;
        filterParamText = getResources().getString(R.string.filter_param);
        EcgDrawView.labelGain = getResources().getString(R.string.prompt_regedit_success);
        EcgDrawView.labelLead = getResources().getString(R.string.prompt_serial_wrong);
        EcgDrawView.labelSpeed = getResources().getString(R.string.prompt_input_serialnum);
        EcgHelper.logDir = getResources().getString(R.string.st_title_ok);
        EcgHelper.tempDir = getResources().getString(R.string.st_title_cancel);
        EcgHelper.speedLabel = getResources().getString(R.string.speed);
        EcgHelper.gainLabel = getResources().getString(R.string.gain);
        EcgHelper.acFilterLabel = getResources().getString(R.string.st_tv_acfilter);
        EcgHelper.baselineFilterLabel = getResources().getString(R.string.st_tv_baselinefilter);
        EcgHelper.emgFilterLabel = getResources().getString(R.string.st_tv_emgfilter);
        EcgHelper.recordTimeLabel = getResources().getString(R.string.prompt_record_time);
        EcgHelper.recordSecondLabel = getResources().getString(R.string.prompt_record_second);
        EcgHelper.ecgBaseDir = getResources().getString(R.string.prompt_saving);
        EcgHelper.analysingText = getResources().getString(R.string.prompt_analysising);
        EcgHelper.idLabel = getResources().getString(R.string.pd_tv_id);
        EcgHelper.nameLabel = getResources().getString(R.string.pd_tv_outname);
        EcgHelper.ageLabel = getResources().getString(R.string.pd_tv_age);
        EcgHelper.birthdayLabel = getResources().getString(R.string.pd_tv_birthday);
        EcgHelper.genderLabel = getResources().getString(R.string.pd_tv_gender);
        EcgHelper.maleText = getResources().getString(R.string.prompt_man);
        EcgHelper.femaleText = getResources().getString(R.string.prompt_women);
        EcgHelper.checkTimeLabel = getResources().getString(R.string.prompt_checkTime);
        EcgDrawView.labelMode = getResources().getString(R.string.prompt_save_success);
        EcgDrawView.labelUnit = getResources().getString(R.string.prompt_connecting);
        EcgDrawView.labelSample = getResources().getString(R.string.prompt_save_failed);
        EcgDrawView.labelBpm = getResources().getString(R.string.prompt_making_pdf);
        EcgDrawView.backText = getResources().getString(R.string.prompt_making_jpge);
        BluetoothEcgController.pairedAddress = getResources().getString(R.string.prompt_leadoff);
        BluetoothEcgController.reserved = getResources().getString(R.string.prompt_openning);
        BluetoothEcgController.lastAddress = getResources().getString(R.string.prompt_open_failed);
        BluetoothEcgController.selectedAddress = getResources().getString(R.string.prompt_pairing);
        BluetoothEcgController.sessionKey = getResources().getString(R.string.prompt_open_title);
        BluetoothEcgController.lastStatus = getResources().getString(R.string.prompt_starting);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
        // GAIN and SPEED both mark a pending redraw and differ only in switchGain, which is true
        // for GAIN and false for SPEED.
        case R.id.GAIN: {
            drawView.switchGain = true;
            drawView.pendingRedraw = true;
        }
            break;
        case R.id.SPEED: {
            drawView.switchGain = false;
            drawView.pendingRedraw = true;
        }
            break;
        case R.id.START: {
            // START clears the analysis library's noise-detection mark and sets qualityOverride
            // before recording begins.
            ECG_Analysis.SetNoiseDeteMark(false);
            drawView.qualityOverride = true;
            drawView.startRecording();
        }
            break;
        case R.id.STOP: {
            if (drawView != null) {
                // STOP stops nothing directly; it only sets manualStop on the view.
                drawView.manualStop = true;
            }
        }
            break;
        case R.id.FILTER: {
            // dialogOpen stays true until one of the dialog's buttons clears it, so FILTER taps in
            // between are ignored.
            if (dialogOpen) {
                break;
            }
            dialogOpen = true;
            if (drawView != null) {
                // The view's threads are stopped before the dialog opens, and both dialog buttons
                // then call drawView.restart.
                drawView.stopThreads(false, true);
                showFilterDialog(this, R.layout.current_filter_setting, R.id.current_filter_dialog, filterParamText);
            }
        }
            break;
        case R.id.DISPLAY: {
            // The guard is set and cleared around a synchronous call, so in practice it ignores
            // DISPLAY only while the filter dialog is open.
            if (!dialogOpen) {
                dialogOpen = true;
                drawView.switchDisplayMode();
                dialogOpen = false;
            }
        }
            break;
        case R.id.SOUND: {
            // Toggles soundOnFlag, copies the new value into soundOn and soundOnSaved, then
            // persists it as "IsOpenedSound" so the choice survives restarts.
            EcgDrawView.soundOn = EcgDrawView.soundOnFlag = !EcgDrawView.soundOnFlag;
            EcgDrawView.soundOnSaved = EcgDrawView.soundOn;
            EcgHelper.prefs.edit().putBoolean("IsOpenedSound", EcgDrawView.soundOnFlag).commit();
        }
            break;
        }
    }

    @Override public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Landscape is requested again on every configuration change.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first, then the view's device manager is shut down in
        // order: stop receiving, stop acquisition, recycle bitmaps, release, and finally dismiss
        // the view's dialog.
        unregisterReceiver(screenReceiver);
        if (drawView != null) {
            drawView.deviceManager.stopReceive();
            drawView.deviceManager.stopAcquisition();
            drawView.recycleBitmaps();
            drawView.deviceManager.release();
            drawView.dismissDialog();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press exits; auto-repeats while the key is held, and all other keys,
        // get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exitActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the filter dialog from a layout, preselects the radio buttons from the current static
     * filter codes and wires up the two buttons; EcgHelper.showDialog displays it.
     */
    public void showFilterDialog(Context context, int singleItemId, int dialogId, final String contentText) {
        View filterSingleItem = this.getLayoutInflater().inflate(singleItemId, (ViewGroup) this.findViewById(dialogId));
        final RadioGroup hpGroup = (RadioGroup) filterSingleItem.findViewById(R.id.hp_group);
        final RadioGroup lpGroup = (RadioGroup) filterSingleItem.findViewById(R.id.lp_group);
        final RadioGroup acGroup = (RadioGroup) filterSingleItem.findViewById(R.id.ac_group);

        // A code that codeToIndex does not know gives index -1.
        int hpIndex = codeToIndex(EcgDrawView.filterParam1), lpIndex = codeToIndex(EcgDrawView.filterParam2),
                acIndex = codeToIndex(EcgDrawView.filterType);

        EcgHelper.checkRadioByIndex(hpGroup, R.id.hp_016hz, R.id.hp_032hz, R.id.hp_067hz, R.id.hp_off, hpIndex);
        EcgHelper.checkRadioByIndex(lpGroup, R.id.lp_20hz, R.id.lp_30hz, R.id.lp_40hz, R.id.lp_off, lpIndex);
        EcgHelper.checkRadioByIndexShort(acGroup, R.id.ac_50hz, R.id.ac_60hz, R.id.ac_off, acIndex);
        Button left = (Button) filterSingleItem.findViewById(R.id.left_button);
        Button right = (Button) filterSingleItem.findViewById(R.id.right_button);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EcgHelper.dismissDialog();
                // Confirm path: the checked radios are read, and each index is converted to a code
                // with depth 0 for hp, 1 for lp and 2 for ac. All three codes go to
                // ReSetFilterParam, whose return value becomes sampleLimit. The view is then
                // restarted with false, and messages are sent to redraw it.
                int hpIndex, lpIndex, acIndex;
                hpIndex = EcgHelper.checkedIndex(hpGroup, R.id.hp_016hz, R.id.hp_032hz, R.id.hp_067hz, R.id.hp_off);
                lpIndex = EcgHelper.checkedIndex(lpGroup, R.id.lp_20hz, R.id.lp_30hz, R.id.lp_40hz, R.id.lp_off);
                acIndex = EcgHelper.checkedIndex(acGroup, R.id.ac_50hz, R.id.ac_60hz, R.id.ac_off);

                // For example, picking lp_30hz gives index 1, and indexToCode(1, 1) stores 0x5 in
                // filterParam2.
                EcgDrawView.filterParam1 = indexToCode(hpIndex, 0);
                EcgDrawView.filterParam2 = indexToCode(lpIndex, 1);
                EcgDrawView.filterType = indexToCode(acIndex, 2);
                EcgDrawView.sampleLimit = ECG_Analysis
                        .ReSetFilterParam(EcgDrawView.filterParam1, EcgDrawView.filterParam2, EcgDrawView.filterType);
                drawView.restart(false);
                drawView.uiHandler.sendEmptyMessage(2);
                drawView.sendMessageWith(6, 2, null);
                dialogOpen = false;
            }
        });

        // Cancel path: the current codes are kept and restart(true) is called without reapplying
        // any filters.
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EcgHelper.dismissDialog();
                drawView.restart(true);
                drawView.uiHandler.sendEmptyMessage(2);
                dialogOpen = false;
            }
        });
        EcgHelper.showDialog(context, filterSingleItem, contentText);
    }

    /**
     * Maps a filter code from any radio group to its radio index. Each index has one code per
     * depth from indexToCode, so 0x1, 0x5 and 0x10 all give 1, and codeToIndex(indexToCode(i, d))
     * returns i for every index 0..3 and depth 0..2.
     */
    public static int codeToIndex(int code) {
        switch (code) {
        case (0x0):
        case (0x3):
        case (0xe):
            return 0;
        case (0x1):
        case (0x5):
        case (0x10):
            return 1;
        case (0x2):
        case (0x7):
        case (0x12):
            return 2;
        // Index 3 has only two codes because indexToCode returns 0xc for both depth 1 and depth 2.
        case (0xc):
        case (0x13):
            return 3;
        default:
            return -1;
        }
    }

    /**
     * Inverse of codeToIndex for one radio group: depth 0 selects the hp codes, 1 the lp codes and
     * any other value the ac codes. For example, indexToCode(2, 0) is 0x12, and an index outside
     * 0..3 gives -1.
     */
    public static int indexToCode(int index, int depth) {
        switch (index) {
        case (0):
            if (depth == 0) {
                return 0xe;
            }
            if (depth == 1) {
                return 0x3;
            }
            return 0x0;
        case (1):
            if (depth == 0) {
                return 0x10;
            }
            if (depth == 1) {
                return 0x5;
            }
            return 0x1;
        case (2):
            if (depth == 0) {
                return 0x12;
            }
            if (depth == 1) {
                return 0x7;
            }
            return 0x2;
        case (3):
            if (depth == 0) {
                return 0x13;
            }
            return 0xc;
        default:
            return -1;
        }
    }
}
