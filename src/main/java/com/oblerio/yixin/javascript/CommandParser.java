/*
 * Maps the module part of a command string to a receiver class and builds a Command around a new
 * instance of it.
 */
package com.oblerio.yixin.javascript;

import java.util.HashMap;
import java.util.Map;

public class CommandParser {

    private static Map<String, Class> sModuleMap = new HashMap<String, Class>();
    static {
        sModuleMap.put("user", UserCommandReceiver.class);
        sModuleMap.put("activity", ActivityCommandReceiver.class);
        sModuleMap.put("service", ServiceCommandReceiver.class);
        sModuleMap.put("read", ReadCommandReceiver.class);
        sModuleMap.put("webview", WebViewCommandReceiver.class);
    }

    /**
     * format moduleName:methodName,such as
     * user:getInfo
     */
    public static Command parse(String commond){
        // For "user:getInfo" the split gives ["user", "getInfo"], so a fresh UserCommandReceiver
        // is made with method getInfo. An unknown module makes the class null, and "user:" has no
        // method part; both throw inside the try, and parse returns null.
        String[] strs = commond.split(":");
        Class clazz = sModuleMap.get(strs[0]);
        try {
            Command command = new Command();
            command.setCommandReceiver((CommandReceiver) clazz.newInstance());
            command.setMethodName(strs[1]);
            return command;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
