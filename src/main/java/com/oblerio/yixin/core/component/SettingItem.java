/*
 * A settings row that inflates its own layout into this RelativeLayout. The row holds a left icon
 * and text, right text, an arrow, a red unread badge and a loading spinner. XML attributes set the
 * initial texts and the arrow's visibility, and callers change each part through setters
 * afterwards. The loading state is the spinner's visibility, which showLoading and hideLoading
 * switch together with the rotation animation.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

/**
 * <li>文件名称：SettingItem.java
 * <li>功能描述：用来显示设置项
 */
public class SettingItem extends RelativeLayout {

	private ImageView leftIcon;
	private Animation loadingAnimation;
	private ImageView rightLoading;
	/** 左侧文字 **/
	private TextView leftText;
	/** 右侧文字 **/
	private TextView rightText;
	/** 右侧箭头 **/
	private ImageView rightArrow;
	/** 右侧小红点 **/
	private TextView rightRedPoint;

	/**
	 * Kept from the constructor for loading the animation. It is the same context that getContext
	 * returns.
	 */
	private Context context;

	public SettingItem(Context context) {
		this(context, null);
	}

	public SettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(attrs);
	}

	/**
	 * 属性
	 *
	 * @param attrs
	 */
	private void initAttributes(AttributeSet attrs) {
		// Inflating with this as the root attaches the layout's views under this row. That is why
		// the later findViewById on this also finds the loading image.
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_settting_item, this);
		leftIcon = (ImageView) itemView.findViewById(R.id.setting_item_left_icon);
		leftText = (TextView) itemView.findViewById(R.id.setting_item_left_text);
		rightText = (TextView) itemView.findViewById(R.id.setting_item_right_text);
		rightRedPoint = (TextView) itemView.findViewById(R.id.setting_item_right_red_point);
		rightArrow = (ImageView) itemView.findViewById(R.id.setting_item_right_arrow);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SetttingItem);
		// 属性：右侧文字
		String resText = typedArray.getString(R.styleable.SetttingItem_setting_right_text);
		// Empty or missing attribute text leaves the layout's own text in place.
		if (!TextUtils.isEmpty(resText)) {
			rightText.setText(resText);
		}
		// 属性：右侧图标是否显示
		boolean isShowDrawable = typedArray.getBoolean(R.styleable.SetttingItem_setting_right_drawable_show, false);
		// The arrow stays hidden unless the attribute is true.
		if (isShowDrawable) {
			rightArrow.setVisibility(VISIBLE);
		} else {
			rightArrow.setVisibility(GONE);
		}
		// 属性：左侧文字
		String leftresText = typedArray.getString(R.styleable.SetttingItem_setting_left_text);
		if (!TextUtils.isEmpty(leftresText)) {
			leftText.setText(leftresText);
		}
		rightLoading = (ImageView) findViewById(R.id.setting_item_right_loading);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_loading);
		// The attribute array is recycled only after its last read.
		typedArray.recycle();
	}

	public void setRightTextSingleLine(boolean singleLine) {
		rightText.setSingleLine(singleLine);
	}

	public void setLeftTextSingleLine(boolean singleLine) {
		leftText.setSingleLine(singleLine);
	}

	public void setLeftText(int v) {
		if (leftText != null) {
			leftText.setText(v);
		}
	}

	public void setLeftText(CharSequence sequence) {
		if (leftText != null) {
			leftText.setText(sequence);
		}
	}

	public String getLeftText() {
		if (leftText != null) {
			return leftText.getText().toString();
		}
		return "";
	}

	public void setRightText(int v) {
		if (rightText != null) {
			rightText.setText(v);
		}
	}

	public void setRightText(CharSequence sequence) {
		if (rightText != null) {
			rightText.setText(sequence);
		}
	}

	/**
	 * 右文本显示或隐藏
	 *
	 * @param v
	 */
	public void setRightTextVisibility(int v) {
		rightText.setVisibility(v);
	}

	/**
	 * Hides the arrow before setting the text. The text view's own visibility is not changed.
	 */
	public void setRightTextWithoutRightArrow(CharSequence sequence) {
		rightArrow.setVisibility(View.GONE);
		if (rightText != null) {
			rightText.setText(sequence);
		}
	}

	public String getRightText() {
		if (rightText != null) {
			return rightText.getText().toString();
		}
		return "";
	}

	/**
	 * 更新本体项右边箭头图标 {@code (true：可见，false：不可见) }
	 *
	 * @param height
	 */
	public void setRightArrow(boolean height) {
		// True shows the arrow. False removes it with GONE, so its space is not kept.
		if (height) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 条目的点击监听
	 *
	 * @param listener
	 */
	public void setLayoutOnClickListener(OnClickListener listener) {
		this.setOnClickListener(listener);
	}

	/**
	 * 显示加载动画
	 */
	public void showLoading() {
		rightLoading.setVisibility(View.VISIBLE);
		// The rotation is attached to the spinner here. hideLoading clears it before hiding the
		// view.
		rightLoading.setAnimation(loadingAnimation);
	}

	public void hideLoading() {
		rightLoading.clearAnimation();
		rightLoading.setVisibility(View.GONE);
	}

	public boolean isLoading() {
		// Loading is read from visibility alone, so a spinner made visible by any other code also
		// counts.
		return rightLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示或者隐藏最左边的icon
	 *
	 * @param v
	 */
	public void setLeftIconVisibility(int v) {
		leftIcon.setVisibility(v);
	}

	/**
	 * 设置最左边icon
	 *
	 * @param resId
	 */
	public void setLeftIcon(int resId) {
		leftIcon.setImageResource(resId);
	}

	/**
	 * 最左边的text颜色
	 *
	 * @param color
	 */
	public void setLeftTextColor(int color) {
		if (leftText != null) {
			leftText.setTextColor(color);
		}
	}

	/**
	 * 最右边text颜色
	 *
	 * @param color
	 */
	public void setRightTextColor(int color) {
		if (rightText != null) {
			rightText.setTextColor(color);
		}
	}

	public void setRightTextDrawableLeft(Drawable drawable) {
		if (rightText != null) {
			rightText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	public void setRightTextDrawablePadding(int padding) {
		if (rightText != null) {
			rightText.setCompoundDrawablePadding(padding);
		}
	}

	public TextView getRightTextView() {
		return rightText;
	}

	/**
	 * 设置右边的小红点
	 *
	 * @param unreadCount
	 *            未读数目
	 */
	public void setRightTextRedPoint(int unreadCount) {
		// The right text is hidden on every call, even for a count of 0. A later setRightText
		// therefore also needs setRightTextVisibility to show it.
		rightText.setVisibility(View.GONE);
		// Only exactly 0 hides the badge. Any other count, negatives included, is shown as its
		// decimal text, so 12 shows "12".
		if (unreadCount == 0) {
			rightRedPoint.setVisibility(View.GONE);
		} else {
			rightRedPoint.setVisibility(View.VISIBLE);
			rightRedPoint.setText(String.valueOf(unreadCount));
		}
	}
}
