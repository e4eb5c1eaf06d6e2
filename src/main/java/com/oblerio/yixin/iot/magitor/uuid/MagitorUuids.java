/*
 * Declares three fixed UUID constants that differ only in their fourth group: 0320, 0310 and 0300.
 */
package com.oblerio.yixin.iot.magitor.uuid;

import java.util.UUID;

public class MagitorUuids {
    public final static UUID UUID_320 = UUID.fromString("4d616769-634d-6564-0320-000000000000");

    public final static UUID UUID_310 = UUID.fromString("4d616769-634d-6564-0310-000000000000");

    public final static UUID UUID_300 = UUID.fromString("4d616769-634d-6564-0300-000000000000");
}
