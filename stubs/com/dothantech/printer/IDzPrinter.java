/* Stand-in for the Dothantech label printer SDK (LPAPI), which no registry serves: its printer types (see com.dothantech.e.b). */
package com.dothantech.printer;

public interface IDzPrinter {

    enum AddressType {
        SPP, BLE, WiFi
    }

    enum PrinterState {
        Disconnected, Connecting, Connected, Connected2, Printing, Working
    }

    enum ProgressInfo {
        DeviceReconnecting, PrinterParamChanged
    }

    enum PrintProgress {
        Connected, StartCopy, DataEnded, Success, Failed
    }

    /** A printer's address: a = MAC, b = address type, c = name. */
    class e {
        public final String a;
        public final AddressType b;
        public final String c;

        public e(String name, String mac, AddressType type) {
            this.c = name;
            this.a = mac;
            this.b = type;
        }
    }

    /** Printer status report. */
    class f {
    }
}
