/*
 * A compound menu button that inflates its layout into itself and passes image and text setters
 * through to the inflated ImageView and TextView.
 */
package com.oblerio.yixin.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class GameMenuButtonView extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public GameMenuButtonView(Context context) {
        super(context);
        setupUI();
    }

    public GameMenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI();
    }

    private void setupUI() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below find them. Every setter relies on these lookups, which both
        // constructors run.
        View.inflate(getContext(), R.layout.view_game_menu_button, this);
        mImageView = (ImageView) findViewById(R.id.game_menu_button_image);
        mTextView = (TextView) findViewById(R.id.game_menu_button_text);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

}
