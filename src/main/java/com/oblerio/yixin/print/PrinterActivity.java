/*
 * Connects to a Bluetooth printer and prints the intent's "text" and "code" extras, as a
 * text-plus-barcode label or as a text-plus-QR-code page depending on the "type" extra. On start
 * it restores the last printer saved in NoEncryptCorePref and tries that device. Otherwise it asks
 * the printer object for a device or starts a Bluetooth discovery with a 30-second timeout, and
 * the receiver bonds the first matching device found. printerListener reports connection and print
 * results, and it posts all UI work to handler. updateStatus and the loading dialog reflect each
 * stage.
 */
package com.oblerio.yixin.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dothantech.e.b;
import com.dothantech.printer.IDzPrinter;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BluetoothPairer;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

public class PrinterActivity extends Activity {
    private b printer;
    /**
     * Non-null when a device was restored from preferences or reported as connected. It makes
     * connectPrinter reconnect to that device instead of searching.
     */
    private IDzPrinter.e connectedDevice = null;
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted from
     * printer callbacks or the bonding thread run where views may be touched.
     */
    private final Handler handler = new Handler();
    private LoadingDialog loadingDialog;
    private Activity activity;
    private TextView statusView;
    private TextView printerNameView;
    private TextView connectButton;
    /**
     * Assigned only when a discovery starts. onDestroy and onConnectFailed check it for null for
     * that reason.
     */
    BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        // Below API 19 the screen closes right after the toast. The activity field is assigned
        // only in the other branch, and the later code uses it as its context.
        if (Build.VERSION.SDK_INT < 19) {
            ToastUtils.showBottom(activity, "手机版本低于4.4");
            finish();
            return;
        } else {
            activity = this;
        }
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);

        // printerListener is a field initializer, so it is already set before onCreate runs.
        printer = b.b_2.a(printerListener);
        // Runs before connectPrinter so that a saved device is tried first.
        restoreSavedDevice();

        initTitleBar();
        initViews();

        // enableBluetooth can block this thread for over two seconds while it waits for the
        // adapter to turn on.
        if (!enableBluetooth()) {
            ToastUtils.showBottom(activity, "请先开启蓝牙");
        } else {
            connectPrinter();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(activity);

        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "打印";
        }
        titleBar.alignTitleLeft();
        titleBar.setTitle(title);
    }

    /**
     * A saved device is rebuilt only when MAC, name and type are all non-empty. The type must be
     * the exact name of an AddressType constant, or valueOf throws.
     */
    private void restoreSavedDevice() {
        String mac = NoEncryptCorePref.getInstance(activity).getLastestPrinterMac();
        String name = NoEncryptCorePref.getInstance(activity).getLastestPrinterName();
        String type = NoEncryptCorePref.getInstance(activity).getLastestPrinterType();
        IDzPrinter.AddressType addressType = TextUtils.isEmpty(type) ? null : IDzPrinter.AddressType.valueOf(type);
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
            connectedDevice = new IDzPrinter.e(name, mac, addressType);
        }
    }

    /**
     * With a known device, the connecting dialog appears only if printer.a(connectedDevice)
     * returns true. Without one, printer.a("") either yields a device to pass back to printer.a or
     * yields null. A null result starts a discovery. Either way the generic connecting message is
     * shown.
     */
    private void connectPrinter() {
        if (connectedDevice != null) {
            if (printer.a(connectedDevice)) {
                showConnecting(connectedDevice);
            }
        } else {
            IDzPrinter.e device = printer.a("");
            if (device == null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();
                    registerDiscoveryReceiver();
                    bluetoothAdapter.startDiscovery();
                    // 30 * 1000 = 30000 ms. Unless a bond succeeds first, discoveryTimeout then
                    // reports the connection as failed.
                    handler.postDelayed(discoveryTimeout, 30 * 1000);
                }
            } else {
                printer.a(device);
            }
            showConnecting((IDzPrinter.e) null);
        }
    }

    private void registerDiscoveryReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);
    }

    /**
     * unregisterReceiver throws if the receiver was never registered, as happens when no discovery
     * was started. The try block lets onDestroy proceed in that case.
     */
    private void unregisterDiscoveryReceiver() {
        try {
            unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Logs any non-empty name. The match decision comes only from printer.a(device, "").
     */
    private boolean isTargetDevice(BluetoothDevice device) {
        String name = device.getName();
        if (!TextUtils.isEmpty(name)) {
            Logger.logDebug("PrinterActivity", "found = " + name);
        }
        return printer.a(device, "");
    }

    private void initViews() {
        TextView v = (TextView) findViewById(R.id.start_print_btn);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrint();
            }
        });

        statusView = (TextView) findViewById(R.id.printer_status_tv);
        printerNameView = (TextView) findViewById(R.id.printer_name_tv);
        connectButton = (TextView) findViewById(R.id.printer_connect_btn);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 19) {
                    connectPrinter();
                }
            }
        });

        View rl = findViewById(R.id.printer_middle_rl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
        // Makes the middle area square to the screen width minus two 12 dp margins. For example, a
        // 1080 px screen at density 3 gives 1080 - 36 * 2 = 1008 px.
        params.height = DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(activity, 12) * 2;

        ImageView iv = (ImageView) findViewById(R.id.printer_code_iv);
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Writes empty strings to the saved device preferences. The connectedDevice field
                // is left as it is, so only the next launch is affected.
                saveDevice(null);
                ToastUtils.showBottom(activity, "已清除上次连接的打印机");
                return true;
            }
        });
        String hasCode = getIntent().getStringExtra("code");
        // Leaves 56 dp above and below the image. Continuing the example, 1008 - 168 * 2 = 672, so
        // a barcode is 672 by 224 px, and a QR code is 672 px square.
        int qrContentHeight = params.height - DensityUtils.dp2px(activity, 56) * 2;
        Bitmap bitmap = isLabelMode() ?
                QrCodeGenerator.createBarcodeBitmap(hasCode, qrContentHeight, qrContentHeight / 3) :
                QrCodeGenerator.createQrCodeBitmap(hasCode, qrContentHeight);
        iv.setImageBitmap(bitmap);

        v = (TextView) findViewById(R.id.printer_text_tv);
        String code = getIntent().getStringExtra("text");
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        v.setText(code);

        v = (TextView) findViewById(R.id.printer_code_tv);
        v.setText(hasCode);
        if(!isLabelMode()) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Order of cleanup: release the printer, drop any pending timeout so it cannot fire after
     * destruction, stop discovery if one was started, then unregister the receiver.
     */
    @Override
    protected void onDestroy() {
        if (printer != null) {
            printer.quit();
        }

        super.onDestroy();

        handler.removeCallbacks(discoveryTimeout);

        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }

        unregisterDiscoveryReceiver();
    }

    /**
     * A null or Disconnected state and a Connecting state each show their own toast and block
     * printing. Any other state lets startPrint go on.
     */
    private boolean checkConnected() {
        IDzPrinter.PrinterState printerState = printer.a();
        if (printerState == null || printerState.equals(IDzPrinter.PrinterState.Disconnected)) {
            ToastUtils.showBottom(activity, "请先连接打印机");
            return false;
        } else if (printerState.equals(IDzPrinter.PrinterState.Connecting)) {
            ToastUtils.showBottom(activity, "打印机正在连接...，请稍候");
            return false;
        }
        return true;
    }

    /**
     * Sizes are in millimetres. The text box starts at (2, 1). The barcode starts textTopGapInMM +
     * 2 down and ends 1 mm above the bottom edge. With the defaults 30 x 20 and a gap of 4, the
     * text box is 28 x 4 at (2, 1) and the barcode is 28 x 13 at (2, 6).
     */
    private boolean printTextWithBarcode(String text, String code,
                                         int widthInMM, int heightInMM,
                                         int textTopGapInMM) {
        printer.startJob(widthInMM, heightInMM, 0);
        printer.drawText(text,
                2, 1,
                widthInMM - 2, textTopGapInMM,
                4);

        printer.draw1DBarcode(code,
                60,
                2, textTopGapInMM + 2,
                widthInMM - 2, heightInMM - textTopGapInMM - 1 - 2,
                3);
        return printer.commitJob();
    }

    private boolean printQrCode(String text, String code,
                                int widthInMM, int heightInMM) {
        printer.startJob(widthInMM, heightInMM, 0);

        // Text above the code takes 4 mm only when present. With 30 x 20 and text, qrSize is 12 at
        // (9, 6). Without text, qrSize is 16 at (7, 2).
        int textGap = TextUtils.isEmpty(text) ? 0 : 4;
        int qrSize = heightInMM - 4 - textGap;
        printer.drawText(text,
                2, 2,
                widthInMM - 4, 3,
                4);

        printer.draw2DQRCode(code,
                (widthInMM - qrSize) / 2, 2 + textGap,
                qrSize);

        return printer.commitJob();
    }

    /**
     * A null device writes empty strings, which restoreSavedDevice treats as no saved printer.
     */
    private void saveDevice(IDzPrinter.e device) {
        NoEncryptCorePref.getInstance(activity).setLastestPrinterMac(device == null ? "" : device.a);
        NoEncryptCorePref.getInstance(activity).setLastestPrinterName(device == null ? "" : device.c);
        NoEncryptCorePref.getInstance(activity).setLastestPrinterType(device == null ? "" : device.b.toString());
    }

    public void startPrint() {
        if (!checkConnected()) {
            return;
        }

        String text = getIntent().getStringExtra("text");
        String code = getIntent().getStringExtra("code");
        // The defaults apply when the extras are missing. The "textSize" extra is used as the text
        // gap and only in label mode.
        int width = getIntent().getIntExtra("width", 30);
        int height = getIntent().getIntExtra("height", 20);
        int gap = getIntent().getIntExtra("textSize", 4);

        boolean success = isLabelMode() ?
                printTextWithBarcode(text, code, width, height, gap) :
                printQrCode(text, code, width, height);
        // commitJob's result only means the job was accepted. The final success or failure toast
        // comes later through printerListener.
        if (success) {
            showPrinting();
        } else {
            onPrintFailed();
        }
    }

    private boolean isLabelMode() {
        // A missing "type" extra defaults to 1, so label mode is the default.
        return getIntent().getIntExtra("type", 1) == 1;
    }

    /**
     * A null device gives the generic message. Otherwise the name is shown, or device.a when the
     * name is empty.
     */
    private void showConnecting(IDzPrinter.e device) {
        String text;
        if (device != null) {
            String name = device.c;
            text = "正在连接'" + (TextUtils.isEmpty(name) ? device.a : name) + "'打印机";
        } else {
            text = "正在连接打印机...";
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
        updateStatus(IDzPrinter.PrinterState.Connecting);
    }

    private void onConnected(IDzPrinter.e device) {
        loadingDialog.dismiss();
        ToastUtils.showBottom(activity, "打印机连接成功");
        // Storing and persisting the device lets updateStatus show its name and lets the next
        // launch reconnect without a search.
        connectedDevice = device;
        saveDevice(device);
        updateStatus(IDzPrinter.PrinterState.Connected);
    }

    /**
     * Also reached from discoveryTimeout, which is why a running discovery is cancelled here.
     */
    private void onConnectFailed() {
        ToastUtils.showBottom(activity, "连接打印机失败");
        loadingDialog.dismiss();
        updateStatus(IDzPrinter.PrinterState.Disconnected);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    private void showPrinting() {
        loadingDialog.setMessage("正在打印，请稍候...");
        loadingDialog.show();
    }

    private void onPrintSuccess() {
        ToastUtils.showBottom(activity, "打印成功");
        loadingDialog.dismiss();
    }

    private void onPrintFailed() {
        ToastUtils.showBottom(activity, "打印失败");
        loadingDialog.dismiss();
    }

    private final b.a_2 printerListener = new b.a_2() {
        @Override
        public void a(final IDzPrinter.e device, IDzPrinter.PrinterState printerState) {
            // Connecting needs no action because showConnecting already set that state. Connected
            // and Connected2 are both handled as a successful connection.
            switch (printerState) {
                case Connecting:
                    break;
                case Connected:
                case Connected2:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConnected(device);
                        }
                    });
                    break;
                case Disconnected:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectFailed();
                        }
                    });
                    break;
            }
        }

        @Override
        public void a(IDzPrinter.ProgressInfo progressInfo, Object o) {
        }

        @Override
        public void a(IDzPrinter.e device, Object o, IDzPrinter.PrintProgress printProgress, Object o2) {
            // Only Success and Failed end the print dialog. Other progress values are ignored, and
            // the dialog stays up.
            switch (printProgress) {
                case Success:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrintSuccess();
                        }
                    });
                    break;
                case Failed:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrintFailed();
                        }
                    });
                    break;
            }
        }

        @Override
        public void a(IDzPrinter.e device, IDzPrinter.f printerStatus) {
            Logger.logDebug("PrinterActivity", device.c);
        }
    };

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Discovery is cancelled as soon as one device matches, so only the first match is
            // bonded.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isTargetDevice(device)) {
                    bluetoothAdapter.cancelDiscovery();
                    bondAndConnect(device);
                }
            }
        }
    };

    /**
     * Bonding runs on a new thread, and its result is acted on only from state BOND_NONE. A device
     * that is already bonded or bonding gets no connection attempt from here, so the 30-second
     * timeout later reports failure.
     */
    private void bondAndConnect(final BluetoothDevice device) {
        new Thread() {
            @Override
            public void run() {
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());

                switch (remoteDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        try {
                            boolean success = BluetoothPairer.bondDevice(remoteDevice.getClass(), remoteDevice);
                            Logger.logDebug("PrinterActivity", "bond result = " + success);

                            if (success) {
                                // After a successful bond, the device is passed to printer.a, and
                                // the timeout is removed so it cannot report a failure.
                                printer.a(device);
                                handler.removeCallbacks(discoveryTimeout);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }

    private Runnable discoveryTimeout = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the activity is closing, because the failure handling updates its
            // views.
            if (isFinishing()) {
                return;
            }

            // 搜索30秒仍没有发现对应的蓝牙设备，则视为连接失败
            onConnectFailed();
        }
    };

    /**
     * 打开蓝牙
     */
    public static boolean enableBluetooth() {
        // 获取蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Already on: returns true without waiting.
        if (!bluetoothAdapter.isEnabled()) { // 如果蓝牙没有打开，则打开
            try {
                bluetoothAdapter.enable();
                long startTime = System.currentTimeMillis();
                // Polls every 500 ms. Because the check runs before each sleep, failure is
                // reported on the first check past 2000 ms, at about 2500 ms. An interrupted sleep
                // ends the wait early, and the method still returns true.
                while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    if (System.currentTimeMillis() - startTime > 2 * 1000) { // 超过2秒了，直接失败
                        return false;
                    }
                    Thread.sleep(500);
                }
                Thread.sleep(200); // 延迟以便确保适配器被使能。
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void updateStatus(IDzPrinter.PrinterState status) {
        // Only Connected, Connecting and Disconnected change the views. Any other state leaves
        // them as they are. When connected, the name falls back to device.a, and the label text is
        // kept if both are empty.
        if (status == IDzPrinter.PrinterState.Connected) {
            statusView.setText("打印机状态：已连接");
            printerNameView.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);

            if (connectedDevice != null) {
                String name = connectedDevice.c;
                if (TextUtils.isEmpty(name)) {
                    name = connectedDevice.a;
                }
                if (!TextUtils.isEmpty(name)) {
                    printerNameView.setText(name);
                }
            }
        } else if (status == IDzPrinter.PrinterState.Connecting) {
            statusView.setText("打印机状态：正在连接...");
            printerNameView.setVisibility(View.GONE);
            connectButton.setVisibility(View.GONE);
        } else if (status == IDzPrinter.PrinterState.Disconnected) {
            statusView.setText("打印机状态：未连接");
            printerNameView.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
        }
    }
}
