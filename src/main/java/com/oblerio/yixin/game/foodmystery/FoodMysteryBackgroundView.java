/*
 * Plays an endless background loop of stick-figure images. Each round adds one ImageView with a
 * random picture at a random left and top margin, fades it with the shared set, and when the set
 * ends removes it and starts the next round. startBackgroundAnimation clears the layout and
 * restarts the loop. destory raises isStop, which is checked only when a round begins.
 */
package com.oblerio.yixin.game.foodmystery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;

import java.util.Random;

public class FoodMysteryBackgroundView extends LinearLayout {
	private int[] pics = null;
	private AnimationSet set = null;
	/**
	 * Read only at the start of each round; once true, no further image is added.
	 */
	private boolean isStop = false;
	
	public FoodMysteryBackgroundView(Context context) {
		super(context);
		initView();
	}
	
	public FoodMysteryBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		initPics();
		initAlphaAnimationSet();
		this.setKeepScreenOn(true);
	}
	
	private void initPics(){
		pics = new int[]{R.drawable.ic_game_food_mystery_stick_figure_1,R.drawable.ic_game_food_mystery_stick_figure_2,R.drawable.ic_game_food_mystery_stick_figure_3};
	}
	
	private void initAlphaAnimationSet(){
		// Both children start together and run for the same 3000 ms, so the set multiplies their
		// alphas. Opacity is t times (1 - t): 0 at both ends and 0.5 × 0.5 = 0.25 at 1500 ms.
		Animation alphaAnimation_invisible_visible = new AlphaAnimation(0,1);
		alphaAnimation_invisible_visible.setDuration(3000);
		Animation alphaAnimation_visible_invisible = new AlphaAnimation(1,0);
		alphaAnimation_visible_invisible.setDuration(3000);
		set = new AnimationSet(false);
		set.addAnimation(alphaAnimation_invisible_visible);
		set.addAnimation(alphaAnimation_visible_invisible);
	} 
	
	private void startFoodPictureImageView(){
		
		final ImageView foodImage = new ImageView(getContext());
		foodImage.setImageResource(getRandomFoodPictureResId());
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final int[] randowMarginLeftTop = getRandowMarginLeftTop();
		lp.setMargins(randowMarginLeftTop[0], randowMarginLeftTop[1], 0, 0);
		foodImage.setLayoutParams(lp);
		if(!isStop){
			addView(foodImage);
			foodImage.startAnimation(set);
			// The set is shared, so this listener replaces the previous round's. Only one image is
			// on screen at a time, so the current listener always belongs to it.
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					foodImage.clearAnimation();
					removeView(foodImage);
					startFoodPictureImageView();
				}
			});
		}
	}
	
	private int[] getRandowMarginLeftTop(){
		// The left bound is the screen width and the top bound is this view's current height, each
		// minus one figure drawable's size and 5 px. For a 1080 px screen and a 200 px wide
		// figure, left falls in 0 to 874.
		int widthMax = DensityUtils.getScreenWidth(getContext()) - BitmapUtils.extractBitmap(getContext().getResources().getDrawable(R.drawable.ic_game_food_mystery_stick_figure_1)).getWidth() - 5;
		int heightMax = getHeight() - BitmapUtils.extractBitmap(getContext().getResources().getDrawable(R.drawable.ic_game_food_mystery_stick_figure_2)).getHeight() - 5;
		int[] arr = new int[2];
		// nextInt needs a positive bound, so this view must already be laid out taller than the
		// figure plus 5 px.
		int left = new Random().nextInt(widthMax);
		int top = new Random().nextInt(heightMax);
		arr[0] = left;
		arr[1] = top;
		return arr;
	}
	
	private int getRandomFoodPictureResId(){
		int index = new Random().nextInt(pics.length);
		return pics[index];
	}
	
	public void startBackgroundAnimation(){
		destory();
		isStop = false;
		startFoodPictureImageView();
	}
	
	public void destory(){
		isStop = true;
		int childCount = getChildCount();
		if(childCount > 0){
			// iterate backwards so removals do not shift the remaining indices
			for(int i=childCount-1;i>=0;i--){
				View v = getChildAt(i);
				v.clearAnimation();
				removeView(v);
			}
		}
	}

}
