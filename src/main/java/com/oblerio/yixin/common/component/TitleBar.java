/*
 * Binds to an activity's shared title bar layout. It finds the root by R.id.root_view_title_bar
 * and looks up each child view once in initViews, then exposes setters that change text, icons,
 * visibility, listeners and badge counts on those children. By default, tapping the left button
 * area finishes the activity, because this class acts as that area's click listener. The right
 * text button and the two right icon buttons share space: making either icon visible hides the
 * text layout. The setters dereference their views without null checks, so the layout must contain
 * the views they touch.
 */
package com.oblerio.yixin.common.component;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.utils.DensityUtils;

public class TitleBar implements View.OnClickListener {

    private TextView titleText;
    private TextView rightTextBtn;
    private ImageView rightIconBtn;
    private ImageView leftBtnIcon;
    private TextView leftBtnText;
    private View leftBtnLayout;
    private View rightTextBtnLayout;
    private View rightIconBtnLayout;
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView pushIconFix;
    private ImageView pushIcon;
    private View pushIconLayout;
    private TextView newVersionRedPoint;
    private View right2IconBtnLayout;
    private ImageView right2IconBtn;
    private TextView right2RedPoint;
    private ImageView leftSecondImage;
    private TextView newMsgText;

    private Activity activity;
    private View titleBarView;

    public TitleBar(Activity activity) {
        this.activity = activity;
        titleBarView = activity.findViewById(R.id.root_view_title_bar);
        initViews();
    }

    /**
     * Searches inside topView when one is given; with null it falls back to the activity's views,
     * the same as the one-argument constructor.
     */
    public TitleBar(Activity activity, View topView) {
        this.activity = activity;

        if (topView != null) {
            titleBarView = topView.findViewById(R.id.root_view_title_bar);
        } else {
            titleBarView = activity.findViewById(R.id.root_view_title_bar);
        }
        initViews();
    }

    private View findView(int resId) {
        return titleBarView.findViewById(resId);
    }

    /**
     * Runs once per instance. rightTextBtnLayout and leftBtnLayout are dereferenced here, so the
     * layout must provide both, while the other lookups are used only by their setters.
     */
    private void initViews() {
        titleText = (TextView) this.findView(R.id.view_title_bar_title_text);

        titleIcon = (ImageView) this.findView(R.id.view_title_bar_icon_mhis);

        titleLayout = (LinearLayout) this.findView(R.id.view_title_bar_title_layout);

        rightTextBtnLayout = findView(R.id.view_title_bar_right_text_btn_layout);
        rightTextBtn = (TextView) this.findView(R.id.view_title_bar_right_text_btn);

        leftBtnText = (TextView) this.findView(R.id.view_title_bar_left_btn_tv);

        rightIconBtn = (ImageView) this.findView(R.id.view_title_bar_right_iv_btn);
        rightIconBtnLayout = findView(R.id.view_title_bar_right_iv_btn_layout);

        // The right text button starts hidden until setRightTextVisibility shows it.
        rightTextBtnLayout.setVisibility(View.GONE);
        leftBtnLayout = findView(R.id.view_title_bar_left_btn_layout);
        // Installs this object's onClick as the default back action; setBackButtonOnClickListener
        // replaces it.
        leftBtnLayout.setOnClickListener(this);
        leftBtnIcon = (ImageView) findView(R.id.view_title_bar_left_btn_iv);

        pushIconLayout = findView(R.id.view_title_bar_push_icon_layout);
        pushIcon = (ImageView) findView(R.id.view_title_bar_push_icon);
        pushIconFix = (TextView) findView(R.id.view_title_bar_push_icon_fix);
        newVersionRedPoint = (TextView) findView(R.id.tv_has_new_app_version_red_point);

        right2IconBtnLayout = findView(R.id.view_title_bar_right_2_iv_btn_layout);
        right2IconBtn = (ImageView) findView(R.id.view_title_bar_right_2_iv_btn);
        right2RedPoint = (TextView) findView(R.id.view_title_bar_right_2_btn_layout_red_point);

        leftSecondImage = (ImageView) findView(R.id.view_title_bar_left_second_image);
        newMsgText = (TextView) findView(R.id.tv_new_msg);
    }


    public void setBackgroundColor(int resId) {
        titleBarView.setBackgroundColor(resId);
    }

    public void setTitleEllipsize(TextUtils.TruncateAt where) {
        titleText.setEllipsize(where);
    }

    public void setBarVisibility(int visibility) {
        titleBarView.setVisibility(visibility);
    }

    public void alignTitleLeft() {
        // The cast requires titleLayout to sit in a RelativeLayout; the rules place the title
        // directly after the left button with no left margin.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        linearParams.addRule(RelativeLayout.ALIGN_LEFT);
        linearParams.addRule(RelativeLayout.RIGHT_OF, leftBtnLayout.getId());
        linearParams.leftMargin = 0;
    }

    public void setLeftIcon(int resId) {
        leftBtnIcon.setImageResource(resId);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleRes(int titleRes) {
        titleText.setText(titleRes);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setRightText(CharSequence text) {
        rightTextBtn.setText(text);
    }

    public void styleRightButton(int width) {
        rightTextBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_common_round_corner_btn_blue4));
        rightTextBtn.setTextColor(activity.getResources().getColor(R.color.common_white));

        // Horizontal padding is the converted pixel value of 8 and vertical padding is half of it;
        // for example, 16 px gives 16 on the left and right and 8 on the top and bottom.
        int paddingH = DensityUtils.dp2px(activity, 8.0F);
        rightTextBtn.setPadding(paddingH, paddingH / 2, paddingH, paddingH / 2);

        // Text size is fixed at 14 dip, while the width given to setMinWidth is taken in pixels.
        rightTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightTextBtn.setMinWidth(width);
        rightTextBtn.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setLeftText(CharSequence text) {
        // Switches the left button from icon to text; nothing in this class makes the icon visible
        // again afterwards.
        leftBtnText.setVisibility(View.VISIBLE);
        leftBtnIcon.setVisibility(View.GONE);
        leftBtnText.setText(text);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener onClickListener) {
        // Attaches to the text view, not leftBtnLayout, so clicks on the text go to this listener
        // while taps elsewhere in the layout still reach the layout's listener.
        leftBtnText.setOnClickListener(onClickListener);
    }

    public void setRightIcon(Drawable drawable) {
        rightIconBtn.setImageDrawable(drawable);
    }

    public void setPushIconLayoutVisibility(int visibility) {
        pushIconLayout.setVisibility(visibility);
    }

    public void setPushIcon(int resId) {
        pushIcon.setImageResource(resId);
        // This is the same view as pushIconFix; hiding it leaves only the supplied icon in the
        // push area.
        TextView fixLayout = (TextView) findView(R.id.view_title_bar_push_icon_fix);
        fixLayout.setVisibility(View.GONE);
    }

    public boolean isPushIconVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        if (pushIconLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void setRightTextVisibility(int visibility) {
        rightTextBtnLayout.setVisibility(visibility);
    }

    public void setRightTextEnabled(boolean value) {
        // Enables the layout that carries the setButtonOnClickListener listener, not the text view
        // itself.
        rightTextBtnLayout.setEnabled(value);
    }

    public void setRightIconVisible(boolean visible) {
        // Showing the icon hides the right text layout, but hiding the icon does not restore it;
        // setRightTextVisibility has to bring the text back.
        if (visible) {
            rightIconBtnLayout.setVisibility(View.VISIBLE);
            rightIconBtn.setVisibility(View.VISIBLE);
            rightTextBtnLayout.setVisibility(View.GONE);
        } else {
            rightIconBtnLayout.setVisibility(View.GONE);
            rightIconBtn.setVisibility(View.GONE);
        }
    }

    public void setLeftLayoutVisibility(int visibility) {
        leftBtnLayout.setVisibility(visibility);
    }

    public void setButtonOnClickListener(View.OnClickListener onClickListener) {
        rightTextBtnLayout.setOnClickListener(onClickListener);
    }

    public void setFixClickListener(View.OnClickListener listener) {
        pushIconFix.setOnClickListener(listener);
    }

    public void setImageButtonOnClickListener(View.OnClickListener onClickListener) {
        rightIconBtnLayout.setOnClickListener(onClickListener);
    }

    /**
     * Default handler for leftBtnLayout, set in initViews; it stays in effect until
     * setBackButtonOnClickListener replaces it.
     */
    @Override
    public void onClick(View v) {
        // back button on click
        activity.finish();
    }

    public void setBackButtonOnClickListener(View.OnClickListener onClickListener) {
        leftBtnLayout.setOnClickListener(onClickListener);
    }

    public void setNewVersionDotVisible(boolean isVisible) {
        if (isVisible) {
            newVersionRedPoint.setVisibility(View.VISIBLE);
        } else {
            newVersionRedPoint.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getRootLayout() {
        // The cast throws ClassCastException unless the title bar root is a RelativeLayout.
        return (RelativeLayout) titleBarView;
    }

    public void setTitleTextOnClickListener(View.OnClickListener onClickListener) {
        titleText.setOnClickListener(onClickListener);
    }

	public void setRight2Visible(boolean visible) {
	    // Follows the same rule as setRightIconVisible: showing the second icon hides the right
	    // text layout, and hiding the icon restores nothing.
	    if (visible) {
	    	right2IconBtnLayout.setVisibility(View.VISIBLE);
	    	right2IconBtn.setVisibility(View.VISIBLE);
	    	rightTextBtnLayout.setVisibility(View.GONE);
	    } else {
	    	right2IconBtnLayout.setVisibility(View.GONE);
	    	right2IconBtn.setVisibility(View.GONE);
	    }
    }

    public void setRight2Icon(Drawable drawable) {
	    right2IconBtn.setImageDrawable(drawable);
    }

    public void setImageButton2OnClickListener(View.OnClickListener onClickListener) {
        right2IconBtnLayout.setOnClickListener(onClickListener);
    }

    public void setRight2Count(int count) {
	    // Counts above zero show as a number on the badge, for example 3 shows "3"; zero or a
	    // negative count hides it.
	    if (count > 0) {
	    	this.right2RedPoint.setVisibility(View.VISIBLE);
	    	this.right2RedPoint.setText(String.valueOf(count));
	    } else {
	    	this.right2RedPoint.setVisibility(View.GONE);
	    }
    }

    public void setRightTextColor(int textColor) {
        rightTextBtn.setTextColor(textColor);
    }

    public void setLeftSecondImage(int resId , View.OnClickListener onClickListener) {
        // Makes the second left image visible with its own listener; nothing in this class hides
        // it again.
        leftSecondImage.setVisibility(View.VISIBLE);
        leftSecondImage.setImageResource(resId);
        leftSecondImage.setOnClickListener(onClickListener);
    }

    public void setNewMsgCount(int count) {
        if (count > 0) {
            // With a badge, the left icon gets top padding converted from 4 and right padding
            // converted from 6. Otherwise all of its padding is reset to zero, which also removes
            // any padding the layout gave it.
            leftBtnIcon.setPadding(0, DensityUtils.dp2px(activity , 4.0F), DensityUtils.dp2px(activity , 6.0F), 0);
            newMsgText.setVisibility(View.VISIBLE);
            newMsgText.setText(String.valueOf(count));
        } else {
            leftBtnIcon.setPadding(0, 0, 0, 0);
            newMsgText.setVisibility(View.GONE);
            newMsgText.setText(String.valueOf(count));
        }
    }

    /**
     * Returns the inner icon view, whereas getRight2IconLayout returns the layout that holds the
     * click listener.
     */
    public View getRightIconView() {
        return rightIconBtn;
    }

    public View getRight2IconLayout() {
        return right2IconBtnLayout;
    }
}
