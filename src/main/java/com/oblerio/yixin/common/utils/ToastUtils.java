/*
 * Shows text in a single reused custom-layout toast, positioned at the top or bottom of the
 * screen. The toast is built on the main thread and held weakly, so it is reused until it is
 * collected. The top/bottom helpers all funnel into `showToast`. When a cached toast is shown from
 * a worker thread, the text goes through a static field and a message to a main-looper handler.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerio.yixin.common.R;

import java.lang.ref.WeakReference;

public class ToastUtils {

    /**
     * Weak so the cached toast does not keep its context alive; a cleared reference makes the next
     * call build a new one.
     */
    private static WeakReference<Toast> toastRef;
    private static int messageWhat = 1;
    /**
     * Shared between `showToast` and the handler; a later worker-thread call overwrites it before
     * an earlier message is handled.
     */
    private static String message;
    private static MainThreadHandler handler;

    public static void showToast(Context context, String text, int duration, int place) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast;

        if (toastRef == null || (toast = toastRef.get()) == null || toast.getView() == null) {
            // A toast can only be built on a thread with a looper, so a worker thread hands the
            // whole call to the main thread, where it shows as a posted toast.
            if (!isMainThread()) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The reposted call uses a long duration in place of the caller's
                        // `duration`.
                        showToast(context, text, Toast.LENGTH_LONG, place);
                    }
                });
                return;
            }
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = mLayoutInflater.inflate(R.layout.view_custom_toast, null);
            toast = new Toast(context);
            toast.setView(mView);
            toastRef = new WeakReference<>(toast);
        }
        if (toast != null) {
            int y = 0;
            if (place == Gravity.TOP) {
                if (context instanceof Activity) {
                    // The top offset of 80dp applies only to Activity contexts; other contexts get
                    // y = 0.
                    y = DensityUtils.dp2px(context, 80.0F);
                }
            } else if (place == Gravity.BOTTOM) {
                // The bottom offset is one fifth of the screen height, for example 1920 / 5 =
                // 384px.
                y = context.getResources().getDisplayMetrics().heightPixels / 5;
            }
            toast.setGravity(place, 0, y);

            if (isMainThread()) {
                if (toast.getView() != null) {
                    ((TextView) toast.getView()).setText(text);
                }
                toast.setDuration(duration);
                toast.show();
            } else {

                // This branch is reached only from a worker thread when a cached toast already
                // exists; a new handler is created on each such call.
                message = text;
                handler = new MainThreadHandler(context.getMainLooper());
                Message msg = handler.obtainMessage();

                msg.obj = toast;
                msg.what = messageWhat;
                handler.sendMessage(msg);
            }
        }
    }

    public static void showBottom(Context mContext, String text) {
        showBottomWithDuration(mContext,text,Toast.LENGTH_SHORT);
    }

    public static void showBottomResource(Context mContext, int text) {
        showBottom(mContext,mContext.getResources().getText(text).toString());
    }

    public static void showBottomWithDuration(Context mContext, String text,int duration) {
        showToast(mContext,text,duration,Gravity.BOTTOM);
    }

    public static void showTop(Context mContext, String text) {
        showTopWithDuration(mContext,text,Toast.LENGTH_SHORT);
    }

    public static void showTopWithDuration(Context mContext, String text,int duration) {
        showToast(mContext,text,duration,Gravity.TOP);
    }


    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static class MainThreadHandler extends Handler {

        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {

                Toast toast = (Toast) msg.obj;
                if (toast.getView() != null) {
                    ((TextView) toast.getView()).setText(message);
                }
                // The duration is always long on this path, whatever the caller passed.
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();

            }
        }
    }
}
