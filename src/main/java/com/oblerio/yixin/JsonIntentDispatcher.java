/*
 * Runs a JSON command either as a call to a public static method or as the start of an activity in
 * the app's own package. dispatch reads className and methodName and applies account-type gates.
 * It then builds typed arguments or intent extras from the entries whose keys start with ext, and
 * parseValue turns each entry's type, value and extClassName into an object. Class names pass
 * through appClass, which refuses names outside the app's package, and any failure in dispatch
 * ends in a toast message and a printed stack trace.
 */
package com.oblerio.yixin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.TransparentViewActivity;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.AccountType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JsonIntentDispatcher {
    public void dispatch(Activity activity, String json) {
        try {
            JSONObject os = new JSONObject(json);
            String className = os.optString("className");
            String activityName = os.optString("methodName");
            // A doctor account asking for this method gets TransparentViewActivity instead, and
            // nothing is invoked.
            if (TextUtils.equals(activityName, "startOnlineClinicPatientActivity") && AccountType
                    .getAccountType() == AccountType.DOCTOR.ordinal()) {
                activity.startActivity(new Intent(activity, TransparentViewActivity.class));
                return;
            }
            int appAccountType = os.optInt("appAccoutType");
            // A positive appAccoutType limits the command to that account type; zero or a missing
            // key lets every account through.
            if (appAccountType > 0 && AccountType.getAccountType() != appAccountType) {
                return;
            }
            if (!TextUtils.isEmpty(activityName)) {
                // Invoke a static method by reflection, arguments come from the "ext0N" entries
                Class clazz;
                List<String> keys = new ArrayList<>();
                clazz = appClass(className);
                Iterator iterator = os.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (key.startsWith("ext")) {
                        keys.add(key);
                    }
                }
                Class[] classes = new Class[keys.size()];
                Object[] objects = new Object[keys.size()];
                // Arguments are fetched by position, not by the collected names: with three ext
                // keys the loop reads ext01, ext02 and ext03, so those numbers fix the parameter
                // order.
                for (int i = 0; i < keys.size(); i++) {
                    JSONObject object = os.optJSONObject("ext0" + (i + 1));
                    if (object != null) {
                        if (object.optString("type").equals("Class")) {
                            String fieldValue = object.optString("value");
                            // A Context or Activity parameter is filled with the calling activity
                            // rather than parsed from JSON.
                            if (fieldValue.equals("android.content.Context") || fieldValue.equals(
                                    "android.app.Activity")) {
                                if (fieldValue.equals("android.app.Activity")) {
                                    classes[i] = Activity.class;
                                } else {
                                    classes[i] = Context.class;
                                }
                                objects[i] = activity;
                            } else {
                                classes[i] = appClass(object.optString("extClassName"));
                                objects[i] = parseValue(object);
                            }
                        } else {
                            Object value = parseValue(object);
                            // Boxed results map to primitive parameter types, so the target method
                            // must declare boolean, int or double, not the wrapper classes; a null
                            // value has no class and ends in the catch.
                            if (value instanceof Boolean) {
                                classes[i] = boolean.class;
                            } else if (value instanceof Integer) {
                                classes[i] = int.class;
                            } else if (value instanceof Double) {
                                classes[i] = double.class;
                            } else {
                                classes[i] = value.getClass();
                            }
                            objects[i] = value;
                        }
                    }
                }
                // getMethod finds only public methods, and the null receiver passed to invoke
                // means the method must be static.
                Method method = clazz.getMethod(activityName, classes);
                method.setAccessible(true);
                method.invoke(null, objects);
            } else {
                ComponentName componentName = new ComponentName("com.oblerio.yixin", className);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                Iterator iterator = os.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (key.startsWith("ext")) {
                        JSONObject object = os.optJSONObject(key);
                        Object object1 = parseValue(object);
                        if (object1 != null) {
                            if (object1 instanceof Enum) {
                                intent.putExtra(object.optString("key"), (Enum) object1);
                            } else if (object1 instanceof String) {
                                intent.putExtra(object.optString("key"), (String) object1);
                            } else if (object1 instanceof Integer) {
                                intent.putExtra(object.optString("key"), ((Integer) object1).intValue());
                            } else if (object1 instanceof Double) {
                                intent.putExtra(object.optString("key"), ((Double) object1).doubleValue());
                            } else if (object1 instanceof Boolean) {
                                intent.putExtra(object.optString("key"), ((Boolean) object1).booleanValue());
                            } else if (object1 instanceof Serializable) {
                                intent.putExtra(object.optString("key"), (Serializable) object1);
                            }
                        }
                    }
                }
                // The start goes through the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                YixinApplication.instance.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.showBottom(YixinApplication.instance, "\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd\uff0c\u8bf7\u5347\u7ea7\u6700\u65b0\u7248\u3002");
            e.printStackTrace();
        }
    }

    private Object parseValue(JSONObject object) {
        // Returns null for a null entry, an unknown type, an enum name with no matching constant,
        // or any exception.
        if (object == null) {
            return null;
        }
        try {
            String type = object.optString("type");
            String value = object.optString("value");
            String extClassName = object.optString("extClassName");
            if (type.equals("Enum")) {
                Class clazz = appClass(extClassName);
                // For each constant from values(), it scans the public fields for an enum constant
                // whose name equals value and whose static value is that same constant, so value B
                // returns the constant B.
                Object[] objects = (Object[]) clazz.getMethod("values").invoke(null);
                for (Object obj : objects) {
                    Field[] fields = clazz.getFields();
                    for (Field field : fields) {
                        String fieldValue = field.getName();
                        if (field.isEnumConstant() && fieldValue.equals(value) && field.get(null) == obj) {
                            return obj;
                        }
                    }
                }
            } else if (type.equals("String")) {
                // A String entry with key accountId and value self is replaced by the signed-in
                // account id from SessionStore.
                if (object.optString("key").equals("accountId") && value.equals("self")) {
                    return SessionStore.getAccountId(YixinApplication.instance);
                }
                return object.optString("value");
            } else if (type.equals("int")) {
                // Missing values fall back to the opt defaults: 0 for int, false for boolean and
                // NaN for double.
                return object.optInt("value");
            } else if (type.equals("boolean")) {
                return object.optBoolean("value");
            } else if (type.equals("double")) {
                return object.optDouble("value");
            } else if (type.equals("Class")) {
                // The value text is deserialized with fastjson into the class named by
                // extClassName.
                return JSON.parseObject(value, appClass(extClassName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A link names only the app's own classes: another name is refused as not found. */
    private static Class appClass(String name) throws ClassNotFoundException {
        // The trailing dot also refuses look-alike packages such as com.oblerio.yixinx, and the
        // thrown exception is handled like any missing class in the callers' catch blocks.
        if (!name.startsWith("com.oblerio.yixin.")) {
            throw new ClassNotFoundException(name);
        }
        return Class.forName(name);
    }

}
