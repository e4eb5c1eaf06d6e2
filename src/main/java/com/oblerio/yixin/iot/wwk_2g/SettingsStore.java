/*
 * Persists integer device settings in the private SharedPreferences file saveInfo through one
 * process-wide instance. init must run before getInstance is used; the first Context passed wins
 * and later init calls change nothing. Each getter returns the stored int, or a fixed default when
 * the key is absent.
 */
package com.oblerio.yixin.iot.wwk_2g;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	
	/**
	 * Static, so the prefs and the single editor set by the one constructor call are shared by
	 * every caller.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	public static SettingsStore instance;
	
	private SettingsStore(Context context){
		prefs=context.getSharedPreferences("saveInfo", Context.MODE_PRIVATE);
		editor=prefs.edit();
	}
	
	/**
	 * synchronized so that two threads racing on first use cannot build two instances.
	 */
	public synchronized static void init(Context context) {  
        if (instance == null) {
        	instance = new SettingsStore(context);
        }  
    }

	public static SettingsStore getInstance() {
		if (instance==null) {
			new RuntimeException("请先初始化");
		}
		return instance;
	}
	
	private String keyUserPhone="prefer_userphone";//用于保存在xml中存在的变量
	private String keyEcgStyle="prefer_save_ecgstyle";
	private String keyDisplayEcgWave="prefer_display_ecgwave";
	private String keyBpmacPressAddress="prefer_bpmac_press_address";
	private String keyEcgwavePace="prefer_ecgwave_pace";
	private String keyTempSerialNo="prefer_temp_serialno";
	private String keyAnalyseVersion="prefer_analyse_version";
	private String keyFilterBase="prefer_filter_base";
	private String keyFilterMc="prefer_filter_mc";
	private String keyFilterLp="prefer_filter_lp";
	private String keyFilterAc="prefer_filter_ac";
	private String keyEcgtestStyle="prefer_ecgtest_style";
	private String keyAutoTest="prefer_auto_test";
	private String emptyKey = "";
	
	public void setFilterBase(int value){
		// commit() writes synchronously before returning, so a read right after sees the new
		// value.
		editor.putInt(keyFilterBase, value).commit();
	}
	public short getFilterBase(){
		// The stored int is narrowed to short, so values outside -32768..32767 wrap around: 70000
		// comes back as 4464.
		return (short) prefs.getInt(keyFilterBase, 4);  //不存在时为4
	}
	public void setFilterMc(int value){
		editor.putInt(keyFilterMc, value).commit();
	}
	public short getFilterMc(){
		return (short) prefs.getInt(keyFilterMc, 12);  //不存在时为12
	}
	public void setFilterLp(int value){
		editor.putInt(keyFilterLp, value).commit();
	}
	public short getFilterLp(){
		return (short) prefs.getInt(keyFilterLp, 36);  //不存在时为36
	}
	public void setFilterAc(int value){
		editor.putInt(keyFilterAc, value).commit();
	}
	public short getFilterAc(){
		return (short) prefs.getInt(keyFilterAc, 22);  //不存在时为22
	}
	public boolean getEmptyKeyFlag(){
		return prefs.getBoolean(emptyKey, false);
	}
	public void setDisplayEcgWave(int value){
		editor.putInt(keyDisplayEcgWave, value).commit();
	}
	public int getDisplayEcgWave(){
		return prefs.getInt(keyDisplayEcgWave, 0);
	}
	/**
	 * 波形走速
	 * @return 保存的走速设置，不存在时为0
	 */
	public int getEcgwavePace(){
		return prefs.getInt(keyEcgwavePace, 0);
	}
}
