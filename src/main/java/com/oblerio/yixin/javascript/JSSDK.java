/*
 * Returns a javascript: URL that installs a global yugeMedicalBridge. Its invoke registers a
 * one-shot callback under a unique timestamp-and-counter name and passes the command, the
 * JSON-stringified params and that name to androidNativeInvoker.invoke.
 */
package com.oblerio.yixin.javascript;

/**
 *
 * 注入页面的Javascript桥接函数
 *
 */
public class JSSDK {

    public static String getJSInjectMethod() {
        String s = "javascript:void function(){var c=this;var k=0;var a=function(){};var b=function(){};b.prototype={constructor:b,invoke:function(f,e,i){var h=new Date().getTime();var g='ymb_callback_'+h+'_'+(++k);var d=i||a;c[g]=function(){delete c[g];arguments.length?d.apply(null,[JSON.parse(arguments[0])]):d.apply(null,[])};androidNativeInvoker.invoke(f,JSON.stringify(e||{}),g)}};c.yugeMedicalBridge=new b()}();";
        return s;
    }

}
