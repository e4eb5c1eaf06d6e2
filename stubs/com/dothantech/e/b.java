/* Stand-in for the Dothantech label printer SDK (LPAPI), which no registry serves. No printer is driven: connecting to the printer given succeeds at once, the paired Bluetooth devices are the printers found by name, and each committed job is kept in sent, as drawn, and reported printed. */
package com.dothantech.e;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dothantech.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b {

    /** Printer events. */
    public interface a_2 {
        void a(IDzPrinter.e device, IDzPrinter.PrinterState state);

        void a(IDzPrinter.ProgressInfo progressInfo, Object info);

        void a(IDzPrinter.e device, Object job, IDzPrinter.PrintProgress progress, Object info);

        void a(IDzPrinter.e device, IDzPrinter.f status);
    }

    public static class b_2 {
        public static b a(a_2 listener) {
            return new b(listener);
        }
    }

    /** The jobs committed, each as its lines: the label's size, then what was drawn on it. */
    public static final List<List<String>> sent = new CopyOnWriteArrayList<>();

    private final a_2 listener;
    private IDzPrinter.e device;
    private List<String> job;

    private b(a_2 listener) {
        this.listener = listener;
    }

    /** Opens the printer given. */
    public boolean a(IDzPrinter.e device) {
        this.device = device;
        listener.a(device, IDzPrinter.PrinterState.Connected);
        return true;
    }

    public boolean a(BluetoothDevice device) {
        return a(new IDzPrinter.e(device.getName(), device.getAddress(), IDzPrinter.AddressType.SPP));
    }

    /** The first paired printer whose name starts with the given text, or null. */
    public IDzPrinter.e a(String name) {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (a(device, name)) {
                return new IDzPrinter.e(device.getName(), device.getAddress(), IDzPrinter.AddressType.SPP);
            }
        }
        return null;
    }

    /** Whether a Bluetooth device is a printer of the given name's start. */
    public boolean a(BluetoothDevice device, String name) {
        return device.getName() != null && device.getName().startsWith(name);
    }

    public IDzPrinter.PrinterState a() {
        return device == null ? IDzPrinter.PrinterState.Disconnected : IDzPrinter.PrinterState.Connected;
    }

    public void quit() {
        device = null;
    }

    public boolean startJob(int widthMM, int heightMM, int orientation) {
        job = new ArrayList<>();
        return device != null && job.add("label " + widthMM + "x" + heightMM);
    }

    public boolean drawText(String text, int x, int y, int width, int height, int fontHeight) {
        return job != null && job.add("text " + text);
    }

    public boolean draw1DBarcode(String code, int type, int x, int y, int width, int height, int textHeight) {
        return job != null && job.add("barcode " + code);
    }

    public boolean draw2DQRCode(String code, int x, int y, int size) {
        return job != null && job.add("qrcode " + code);
    }

    public boolean commitJob() {
        if (device == null || job == null) {
            return false;
        }
        sent.add(job);
        listener.a(device, job, IDzPrinter.PrintProgress.Success, null);
        job = null;
        return true;
    }
}
