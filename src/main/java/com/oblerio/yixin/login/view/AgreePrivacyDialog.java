/*
 * Shows a modal privacy-consent dialog whose text has two tappable ranges and whose two buttons
 * either hand off to the caller or close the dialog. The constructor stores the three caller
 * listeners, and onCreate wires them to views once the layout is set. Taps on the ranges pass
 * through the two inner span classes, and each span skips its listener when it is null.
 */
package com.oblerio.yixin.login.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.login.R;

public class AgreePrivacyDialog extends Dialog {

    private View.OnClickListener agreeListener, privacyListener, protocolListener;
    private TextView privacyText, agreeButton, disagreeButton;

    public AgreePrivacyDialog(Context context, View.OnClickListener agreeListener,
                              View.OnClickListener privacyListener,
                              View.OnClickListener protocolListener) {
        super(context, R.style.CustomDialog);
        this.agreeListener = agreeListener;
        this.privacyListener = privacyListener;
        this.protocolListener = protocolListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because findViewById returns null until the content view is
        // set.
        setContentView(R.layout.view_agree_privacy_dialog);
        initViews();
        setCancelable(true);
    }

    private void initViews() {
        privacyText = (TextView) findViewById(R.id.tv_privacy_item);

        agreeButton = (TextView) findViewById(R.id.tv_agree);
        disagreeButton = (TextView) findViewById(R.id.tv_not_agree);

        // The listener is attached as is, so the dialog stays open after agreeing unless the
        // caller's listener dismisses it.
        agreeButton.setOnClickListener(agreeListener);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan
        // objects set below.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString privacyStr = new SpannableString(getContext().getResources()
                .getString(R.string.tips_login_yuge_dialog));
        // The offsets are fixed character positions in the string resource, so they must be
        // updated whenever its text changes; a string shorter than 51 characters makes setSpan
        // throw IndexOutOfBoundsException.
        privacyStr.setSpan(new PrivacySpan(), 25, 42, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyStr.setSpan(new ProtocolSpan(), 43, 51, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.setText(privacyStr);
    }

    protected class PrivacySpan extends ClickableSpan {

        public PrivacySpan() {
        }

        @Override
        public void onClick(View view) {
            if (privacyListener != null) {
                privacyListener.onClick(view);
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // super applies the default link color and underline, and both are then overridden;
            // ProtocolSpan below repeats the same styling.
            super.updateDrawState(tp);
            tp.setColor(Color.parseColor("#00C7D9"));
            tp.setUnderlineText(false);
        }
    }

    protected class ProtocolSpan extends ClickableSpan {

        public ProtocolSpan() {
        }

        @Override
        public void onClick(View view) {
            if (protocolListener != null) {
                protocolListener.onClick(view);
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            tp.setColor(Color.parseColor("#00C7D9"));
            tp.setUnderlineText(false);
        }
    }
}
