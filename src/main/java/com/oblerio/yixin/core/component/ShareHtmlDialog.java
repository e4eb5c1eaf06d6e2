/*
 * Shows a share confirmation dialog for HTML content. show fills the text, description and image,
 * applies cancelability, attaches the caller's share listener and displays the dialog. The cancel
 * button only dismisses. The share button runs whatever listener the latest show call passed, and
 * this class does not dismiss the dialog on share.
 */
package com.oblerio.yixin.core.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;

public final class ShareHtmlDialog {

    private Dialog dialog;

    private TextView titleView;
    private TextView htmlTextView;
    private SimpleDraweeView imageView;
    private TextView descView;
    private Button cancelButton;
    private Button shareButton;

    public ShareHtmlDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.view_share_html_dialog_alert);
        titleView = (TextView) findViewById(R.id.view_share_html_alert_dialog_title);
        htmlTextView = (TextView) findViewById(R.id.view_share_html_alert_dialog_html_text);
        imageView = (SimpleDraweeView) findViewById(R.id.view_share_html_alert_dialog_html_image);
        descView = (TextView) findViewById(R.id.view_share_html_alert_dialog_html_desc);
        shareButton = (Button) findViewById(R.id.view_share_html_alert_dialog_html_share_btn);
        cancelButton = (Button) findViewById(R.id.view_share_html_alert_dialog_html_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Takes a View visibility constant such as View.GONE; show does not change it.
     */
    public void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    public void show(CharSequence title, CharSequence htmlText, String imageUrl, String desc,
                     boolean cancelable, View.OnClickListener onClickListener) {
        // The heading is always the fixed string "确认分享".
        titleView.setText("确认分享");
        htmlTextView.setText(htmlText);
        // A null or empty description clears the field instead of leaving text from an earlier
        // show.
        descView.setText(TextUtils.isEmpty(desc) ? "" : desc);
        dialog.setCancelable(cancelable);

        // Without an image URL, the app's launcher icon is shown through a resource URI.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_launcher));
        } else {
            imageView.setImageURI(imageUrl);
        }

        // Replaces any listener from an earlier show call.
        shareButton.setOnClickListener(onClickListener);
        dialog.show();
    }
}
