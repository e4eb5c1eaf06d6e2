/*
 * Stores the chosen text size as a string key in CommonPreferences. It maps the five keys default,
 * middle, large, morelarge and huge to a 0–100 level, to a dimension-resource pixel size or to a
 * dp-based pixel size. levelToFontSize turns a numeric level back into a key that saveFontSize can
 * store. Unknown keys fall back to the default values in the level and size mappings.
 */
package com.oblerio.yixin.core;

import android.text.TextUtils;

import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.DensityUtils;

public class FontSizeHelper {
	/**
	 * Evaluated when the class is initialised, so YixinApplication.instance has to be set before
	 * any method here is first called.
	 */
	private static CommonPreferences prefs = CommonPreferences.getInstance(YixinApplication.instance);
	
	public static void saveFontSize(String fontSize) {
		prefs.setTextStyle(fontSize);
	}
	
	public static String getFontSize() {
		return prefs.getTextStyle();
	}
	
	/**
	 * 获取字号等级
	 * default=0
	 * middle=25
	 * large=50
	 * morelarge=75
	 * huge=100
	 */
	public static int getFontSizeLevel(final String fontSize){
		// Null, empty and unrecognised keys all give 0, the same level as default, and each named
		// step adds 25.
		if(TextUtils.isEmpty(fontSize)){
			return 0;
		}
		if(fontSize.equals("default")){
			return 0;
		}else if(fontSize.equals("middle")){
			return 25;
		}else if(fontSize.equals("large")){
			return 50;
		}else if(fontSize.equals("morelarge")){
			return 75;
		}else if(fontSize.equals("huge")){
			return 100;
		}
		return 0;
	}
	public static int getFontSizeLevel(){
		// Applies the same key-to-level mapping as the one-argument version, but to the key
		// currently stored in preferences.
		String fontSize=getFontSize();
		if(TextUtils.isEmpty(fontSize)){
			return 0;
		}
		if(fontSize.equals("default")){
			return 0;
		}else if(fontSize.equals("middle")){
			return 25;
		}else if(fontSize.equals("large")){
			return 50;
		}else if(fontSize.equals("morelarge")){
			return 75;
		}else if(fontSize.equals("huge")){
			return 100;
		}
		return 0;
	}
	
	public static boolean isDefaultFontSize() {
		return getFontSize().equals("default");
	}
	
	public static boolean isMiddleFontSize() {
		return getFontSize().equals("middle");
	}
	
	public static boolean isLargeFontSize() {
		return getFontSize().equals("large");
	}
	public static boolean isMoreLargeFontSize() {
		return getFontSize().equals("morelarge");
	}
	
	public static boolean isHugeFontSize() {
		return getFontSize().equals("huge");
	}
	
	public static int getFontSizePixels(String fontSize) {
		// The 14 dimension is the starting value, and only a known larger key replaces it, so
		// default and unknown keys both keep it.
		int size = YixinApplication.instance.getResources().getDimensionPixelSize(R.dimen.common_size_14);
		if (fontSize.equals("large")) {
			size = YixinApplication.instance.getResources().getDimensionPixelSize(R.dimen.common_size_18);
		} else if (fontSize.equals("middle")) {
			size = YixinApplication.instance.getResources().getDimensionPixelSize(R.dimen.common_size_16);
		} else if (fontSize.equals("morelarge")) {
			size = YixinApplication.instance.getResources().getDimensionPixelSize(R.dimen.common_size_20);
		}
		else if(fontSize.equals("huge")){
			size = YixinApplication.instance.getResources().getDimensionPixelSize(R.dimen.common_size_22);
		}
		return size;
	}
	
	public static int getFontSizeDp(String fontSize) {
		// 30 dp converted to pixels is the base, and each step up adds 6 dp: middle is 36, large
		// 42, morelarge 48 and huge 54.
		int size = DensityUtils.dp2px(YixinApplication.instance, 30);
		if (fontSize.equals("large")) {
			size = DensityUtils.dp2px(YixinApplication.instance, 42);
		} else if (fontSize.equals("middle")) {
			size = DensityUtils.dp2px(YixinApplication.instance, 36);
		} else if (fontSize.equals("morelarge")) {
			size = DensityUtils.dp2px(YixinApplication.instance, 48);
		}
		else if(fontSize.equals("huge")){
			size = DensityUtils.dp2px(YixinApplication.instance, 54);
		}
		return size;
	}
	/**
	 * 0-13  默认
	 * 14-37 中号
	 * 38-62 大
	 * 63-87 较大
	 * 88-   特大
	 * @param level
	 * @return
	 */
	public static String levelToFontSize(int level){
		// Example: level 50 is outside 0–13, fails 14–37 and matches 38–62, giving large. A
		// negative level enters the outer block but matches no branch, so it stays default.
		String fontSize="default";
		if(level<0||level>13){
			if(level>13&&level<=37){
				fontSize="middle";
			}
			else if(level>37&&level<=62){
				fontSize="large";
			}
			else if(level>62&&level<=87){
				fontSize="morelarge";
			}
			else if(level>87){
				fontSize="huge";
			}
		}
		
		
		return fontSize;
		
		
		
	}
	
}
