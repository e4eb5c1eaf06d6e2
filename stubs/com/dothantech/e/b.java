/* Stand-in for the Dothantech label printer SDK (LPAPI), which no registry serves. No printer can be reached: connecting reports Disconnected and no job prints. */
package com.dothantech.e;

import android.bluetooth.BluetoothDevice;

import com.dothantech.printer.IDzPrinter;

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

    private final a_2 listener;

    private b(a_2 listener) {
        this.listener = listener;
    }

    /** Opens the printer: the attempt fails at once, as no printer answers. */
    public boolean a(IDzPrinter.e device) {
        listener.a(device, IDzPrinter.PrinterState.Disconnected);
        return true;
    }

    public boolean a(BluetoothDevice device) {
        return a(new IDzPrinter.e(device.getName(), device.getAddress(), IDzPrinter.AddressType.SPP));
    }

    /** The paired printer whose name starts with the given text: there is none. */
    public IDzPrinter.e a(String name) {
        return null;
    }

    /** Whether a Bluetooth device is a supported printer: none is. */
    public boolean a(BluetoothDevice device, String name) {
        return false;
    }

    public IDzPrinter.PrinterState a() {
        return IDzPrinter.PrinterState.Disconnected;
    }

    public void quit() {
    }

    public boolean startJob(int widthMM, int heightMM, int orientation) {
        return false;
    }

    public boolean drawText(String text, int x, int y, int width, int height, int fontHeight) {
        return false;
    }

    public boolean draw1DBarcode(String code, int type, int x, int y, int width, int height, int textHeight) {
        return false;
    }

    public boolean draw2DQRCode(String code, int x, int y, int size) {
        return false;
    }

    public boolean commitJob() {
        return false;
    }
}
