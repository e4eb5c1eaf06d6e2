/*
 * Login-module URL configuration that inherits everything from URLConfig and adds nothing.
 */
package com.oblerio.yixin.login;

import com.oblerio.yixin.common.URLConfig;

public class LoginConfig extends URLConfig {
}
