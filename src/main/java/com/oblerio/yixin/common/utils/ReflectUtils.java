/*
 * Looks up a method by name and exact parameter types on an object's class and then its
 * superclasses, and marks it accessible so private and protected methods can be invoked.
 */
package com.oblerio.yixin.common.utils;

import java.lang.reflect.Method;

/**
 * 反射查找方法
 */
public class ReflectUtils {

    /**
     * 在对象的类及其父类中查找方法，找不到返回 null
     */
    public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        // getDeclaredMethod sees only one class's own methods, so the loop climbs the hierarchy
        // until getSuperclass returns null; the most derived match wins. A null target throws a
        // NullPointerException here.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
