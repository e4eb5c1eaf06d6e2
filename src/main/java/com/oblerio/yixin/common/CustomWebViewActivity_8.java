/*
 * Empty subclass that adds nothing and inherits all CustomWebViewActivity behavior.
 */
package com.oblerio.yixin.common;

public class CustomWebViewActivity_8 extends CustomWebViewActivity {

}
