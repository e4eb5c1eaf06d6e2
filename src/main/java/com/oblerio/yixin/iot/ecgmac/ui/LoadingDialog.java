package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

//单例模式加载对话框
abstract class LoadingDialog
{
    /**
     * Set while a dialog is open and cleared only on the handler's thread after the background
     * code finishes. A second show during that time returns false.
     */
    public static boolean busy = false;
    private static ProgressDialog dialog;

    private static ProgressDialog createDialog(Context context, String message, int maxValue, int style)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(style);
        if (maxValue == -1)
            progressDialog.setIndeterminate(false);
        else
            progressDialog.setMax(maxValue);
        // Horizontal style shows the text as the title, and other styles show it as the message.
        if (style == ProgressDialog.STYLE_HORIZONTAL)
            progressDialog.setTitle(message);
        else
            progressDialog.setMessage(message);
        return progressDialog;
    }

    public static ProgressDialog getDialog()
    {
        return dialog;
    }

    public static void setMessage(String message)
    {
        // Has no effect before the first show.
        if (dialog != null) dialog.setMessage(message);
    }

    /**
     *
     * @param context
     *            The activity context for which this dialog will be shown.
     * @param handler
     *            The Handler on which the dialog is dismissed after the code has run.
     * @param message
     *            The message to be displayed.
     * @param code
     *            The code to be executed on a background thread.
     * @param onCancelListener
     *            Optional OnClickListener for the negative button (attached when not null).
     * @param onDismissListener
     *            Optional OnDismissListenener.
     * @param cancelable
     *            Whether the dialog can be canceled.
     * @param maxValue
     *            Maximum value for the progress. If -1, no maximum is set and the
     *            dialog is made determinate.
     * @param progressStyle
     *            ProgressDialog.STYLE_SPINNER or ProgressDialog.STYLE_HORIZONTAL
     *
     * @return true if the dialog has been shown, false otherwise.
     */

    public static boolean show(final Context context, final Handler handler,
                               final String message, final Runnable code, DialogInterface.OnClickListener onCancelListener,
                               DialogInterface.OnDismissListener onDismissListener, boolean cancelable, int maxValue, int progressStyle)
    {
        // No two loading dialogs can be shown simultaneously
        if (busy)
            return false;
        busy = true;
        dialog = createDialog(context, message, maxValue, progressStyle);
        dialog.setCancelable(cancelable);
        if (onCancelListener != null)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, EcgHelper.CANCEL_TEXT,
                    onCancelListener);
        if (onDismissListener != null)
            dialog.setOnDismissListener(onDismissListener);
        dialog.show();

        // code runs off the calling thread. If it throws, the thread ends before the post, so busy
        // stays set and the dialog stays open.
        new Thread()
        {
            @Override
            public void run()
            {
                code.run();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // busy is cleared before dismiss, so a failing dismiss still allows
                            // the next show.
                            busy = false;
                            dialog.dismiss();
                        } catch (Exception e)
                        {
                        }
                    }
                });
            }
        }.start();
        return true;
    }
}
