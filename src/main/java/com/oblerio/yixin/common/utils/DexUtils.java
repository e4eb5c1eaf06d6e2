/*
 * Uses reflection to get the class loader's pathList field, searching up the class hierarchy for
 * it. It then invokes the non-public addNativePath on that object with a one-element list holding
 * libDir, so later native library loads through this loader also look in libDir. Every lookup or
 * invocation failure is thrown to the caller.
 */
package com.oblerio.yixin.common.utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 把下载的 so 目录加入 ClassLoader 的本地库搜索路径
 */
public class DexUtils {

    public static void addLibraryPath(ClassLoader classLoader, File libDir) throws Exception {
        Field pathListField = findField(classLoader.getClass(), "pathList");
        Object pathList = pathListField.get(classLoader);
        Method addNativePath = pathList.getClass().getDeclaredMethod("addNativePath", java.util.Collection.class);
        addNativePath.setAccessible(true);
        addNativePath.invoke(pathList, List.of(libDir.getAbsolutePath()));
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Checks the given class first, then each superclass; the first class that declares the
        // field wins, and it is made accessible before being returned.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
