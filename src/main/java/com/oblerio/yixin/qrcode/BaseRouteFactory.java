/*
 * Empty base class with no state, extended by RouteFactory.
 */
package com.oblerio.yixin.qrcode;

public class BaseRouteFactory {
    public BaseRouteFactory() {

    }
}
