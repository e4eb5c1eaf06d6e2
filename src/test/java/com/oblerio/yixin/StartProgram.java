package com.oblerio.yixin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): runs the program in its host. Robolectric creates the application that
 * the manifest names and launches the launcher activity; the clock runs, each screen that opens is
 * followed, and each activity's name and the texts it shows are printed, with a picture of each screen
 * under target/screens. Like a user who accepts, it grants the permissions that the app asks for and
 * presses the accepting button (同意, 确定, 允许) of each dialog it shows, after printing its texts.
 * Not part of the test run (surefire leaves it out unless named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private static final String LAUNCHER = "com.oblerio.yixin.SplashActivity";
    private static final int MAX_SCREENS = 12;
    private static final int MAX_SECONDS = 90;
    private static final String[] ACCEPT = {"同意", "确定", "允许"};
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        Class<?> launcher;
        try {
            launcher = Class.forName(LAUNCHER);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + LAUNCHER + " is not in the build yet (its folders are still"
                    + " excluded in pom.xml): nothing to start.");
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LAUNCHER);
        List<Activity> screens = new ArrayList<>();
        screens.add(show(launcher, intent, 1));
        int quiet = 0;
        for (int second = 0; second < MAX_SECONDS && screens.size() < MAX_SCREENS && quiet < 15; second++) {
            // worker threads, timers and the network run in real time, the main looper on the host's clock
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            if (answerDialog()) {
                quiet = 0;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            screens.add(show(Class.forName(next.getComponent().getClassName()), next, screens.size() + 1));
        }
        System.out.println(screens.size() + " screens shown");
    }

    @SuppressWarnings("unchecked")
    private Activity show(Class<?> cls, Intent intent, int n) {
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + n + ": " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (String t : texts) {
            System.out.println("    " + t);
        }
        save(root, n + "-" + cls.getSimpleName());
        return activity;
    }

    /** Prints a newly shown dialog's texts and presses its accepting button; true when it found one. */
    private boolean answerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == lastDialog || !dialog.isShowing()) {
            return false;
        }
        lastDialog = dialog;
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        System.out.println("  dialog:");
        for (String t : texts) {
            System.out.println("    " + t);
        }
        View accept = find(dialog.getWindow().getDecorView());
        if (accept != null) {
            System.out.println("    -> " + ((TextView) accept).getText());
            accept.performClick();
        }
        return true;
    }

    private static View find(View v) {
        if (v instanceof TextView && v.isClickable()) {
            for (String word : ACCEPT) {
                if (word.contentEquals(((TextView) v).getText())) {
                    return v;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static void save(View root, String name) {
        try {
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("    (no picture: " + e + ")");
        }
    }
}
