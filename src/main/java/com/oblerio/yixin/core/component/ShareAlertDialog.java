/*
 * Wraps a custom Dialog that shows a share preview with a title, text, a share-from label, an
 * image, an input field and share and cancel buttons. Instances come only from create, which
 * builds one through the private constructor. It also keeps a weak reference to the latest one in
 * a static field, so the static does not keep the dialog or its Context alive. Callers set content
 * and listeners, then call show, which also loads any image URL that was set. Both buttons route
 * through onClick, which runs the caller's listener and then dismisses the dialog.
 */
package com.oblerio.yixin.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;

import java.lang.ref.WeakReference;

public final class ShareAlertDialog implements View.OnClickListener {

    private Context context;

    /**
     * Never changed in this class, so every button press ends with dismiss.
     */
    private boolean autoDismiss = true;
    private Dialog dialog;

    private TextView titleView;
    private TextView contentView;
    private TextView shareFromView;
    private EditText editText;
    private SimpleDraweeView imageView;
    private Button cancelButton;
    private Button shareButton;
    /**
     * Stored until show, so the remote image is loaded only when the dialog is displayed.
     */
    private String imageUrl;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private static WeakReference<ShareAlertDialog> instanceRef;

    private ShareAlertDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.view_share_dialog_alert);
        titleView = (TextView) findViewById(R.id.view_share_alert_dialog_title);
        contentView = (TextView) findViewById(R.id.view_share_alert_dialog_html_text);
        shareFromView = (TextView) findViewById(R.id.view_share_alert_dialog_html_share_from);
        imageView = (SimpleDraweeView) findViewById(R.id.view_share_alert_dialog_html_image);
        editText = (EditText) findViewById(R.id.view_share_alert_dialog_edit);

        cancelButton = (Button) findViewById(R.id.view_share_alert_dialog_html_cancel_btn);
        // This class is the click listener for both buttons, so listeners given later through
        // setPositiveButton and setNegativeButton take effect without rebinding.
        cancelButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.view_share_alert_dialog_html_share_btn);
        shareButton.setOnClickListener(this);
        // Empty listener; setOnDismissListener replaces it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(CharSequence content) {
        // -1 is not a positive resource id, so only the text is set and any earlier image stays.
        setImageAndContent(-1, content);
    }

    public void setImageAndContent(int drawableId, CharSequence content) {
        // Only positive ids are treated as drawable resources.
        if (drawableId > 0) {
            setImageResource(drawableId);
        }
        setContentText(content, Gravity.LEFT);
    }

    public void setContentText(CharSequence content, int gravity) {
        contentView.setText(content);
    }

    private void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPositiveButton(View.OnClickListener listener) {
        shareButton.setVisibility(View.VISIBLE);
        positiveListener = listener;
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        negativeListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
        if (!TextUtils.isEmpty(imageUrl)) {
            // The image is loaded on every show; a null or empty URL skips loading.
            FrescoImageLoader.loadUrl(imageUrl, imageView, 0, 0);
        }
    }

    public void dismiss() {
        // Any exception from Dialog.dismiss is swallowed, so dismiss can be called from onClick
        // and by callers whatever the dialog's state.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void setOnCancleListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are told apart by id. The matching listener, if set, runs before dismissal, so
        // it can still read getInputText.
        if (id == R.id.view_share_alert_dialog_html_cancel_btn) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }

        } else if (id == R.id.view_share_alert_dialog_html_share_btn) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        }

        if (autoDismiss) {
            dismiss();
        }
    }

    private static ShareAlertDialog createAndRemember(Context context) {
        ShareAlertDialog dialog = new ShareAlertDialog(context);
        // Each create replaces the remembered instance; the reference clears once nothing else
        // holds the dialog strongly.
        instanceRef = new WeakReference<>(dialog);
        return dialog;
    }

    public static ShareAlertDialog create(Context context) {
        return createAndRemember(context);
    }

    public String getInputText() {
        // Returns the current text of the input field, an empty string if nothing was typed.
        return editText.getText().toString();
    }
}
