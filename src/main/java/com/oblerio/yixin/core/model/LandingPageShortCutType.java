/*
 * Lists the landing-page shortcut kinds, each tied to one key string that is matched against a
 * shortcut's url or description to choose its kind. UNKNOW is the fallback when nothing matches.
 * Lookups scan the constants in declaration order and take the first match. The other helpers ask
 * BusinessLogic for stored urls or names and return the first one found, or null when there is
 * none.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.oblerio.yixin.core.BusinessLogic;

import java.util.List;

/**
 * 应用首页快捷图标类型枚举
 */

public enum LandingPageShortCutType {
	ZIXUNSUIFANG("zixunsuifang"), TONGHANGZIXUN("tonghangzixun"), YILIAODANGAN("yiliaodangan"), SHUANGXIANGZHUANZHEN("双向转诊"), YUYUEJIANCHA("预约检查"), YUYUEZHUYUAN("预约住院"), WODEHUANZHE("wodehuanzhe"), JIANKANGJVLEBU("jiankangjvlebu"), YUGEZIXUN("yugezixun"), WODEYISHENG(
			"wodeyisheng"), JIANKANGJILU("jiankangjilu"), XIAZHUANSUIFANG("xiazhuansuifang"), KANGFUJIHUA("kangfujihua"), YUGEZHUANFANG("yugezhuanfang"), HULIZHUSHOU("hulizhushou"), SHUJUFENXI("数据统计"), YIDONGTONGJI(
			"移动统计"), JIANKANGZHOU("jiankangzhou"), QUANBUSHORTCUT("quanbushortcut"),

	TUANDUIGOUTONG("signedgroup"), //团队沟通
	FAMOUSMAGAZINE("mingyizhubian"), //名医著编
	DOCARTICLE("yishengwenzhang"), //医生文章
	PUTONGHUANZHE("putonghuanzhe"), //普通患者
	DUODAOXINDIAN("duodaoxindian"), //多导心电
    DANDAOXINDIAN("dandaoxindian"), //单导心电
    DRUGADMINISTRATION("药品管理"), //药品管理 
    YUGEGAME("minigame"),

	ECGMONITOR("ecgmonitor"), ECGMARATHON("ecgmarathon"), YIXINLIVE("yixinlive"),
    HYBRID_BUS("混合应用"),
    GONGGONGZHUYE("gonggongzhuye"),   //公共主页
    FANGAISHAICHA("fangaishaicha"),   //防癌筛查
    ZAIXIANZHENSHI("zaixianzhenshi"), //在线诊室
    ZAIXIANMENZHEN("zaixianmenzhen"), //在线门诊
    HUANZHEJIUZHEN("huanzhejiuzhen"),
    SHIPINHUIYI("shipinhuiyi"),
    XUEYANGJIANCE("xueyangjiance"),
    UNKNOW("unknow"); // 快捷方式不存在或未知
	
	/**
	 * setUrl can change this key, and the change is shared by every user of the constant, so it
	 * alters all later lookups in the process.
	 */
	private String	url;

	private LandingPageShortCutType(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Linear scan comparing each constant's key with equals. A null url or an undeclared key
	 * matches nothing and gives UNKNOW.
	 */
	public static LandingPageShortCutType getLandingPageShortCutTypeByUrl(String url) {
		for (LandingPageShortCutType temp : LandingPageShortCutType.class.getEnumConstants()) {
			if (temp.getUrl().equals(url)) {
				return temp;
			}
		}

		return UNKNOW;
	}

    /**
     * Picks which field to match from the shortcut's numeric type. Type 4 always maps to
     * HYBRID_BUS. Type 2 with a non-empty description matches on the description. Every other
     * case, including type 2 with an empty description, matches on the url. A null page or no
     * match leaves UNKNOW.
     */
    public static LandingPageShortCutType getType(LandingPageShortCut page) {
        LandingPageShortCutType pageShortCutType = UNKNOW;

        if (null == page) {
            return pageShortCutType;
        }
        if (page.getType() == 4)
            pageShortCutType = HYBRID_BUS;
        else if (!TextUtils.isEmpty(page.getDescription()) && page.getType() == 2) {
            for (LandingPageShortCutType temp : LandingPageShortCutType.class.getEnumConstants()) {
                if (temp.getUrl().equals(page.getDescription())) {
                    pageShortCutType = temp;
                    break;
                }
            }
        }else {
            for (LandingPageShortCutType temp : LandingPageShortCutType.class.getEnumConstants()) {
                if (temp.getUrl().equals(page.getUrl())) {
                    pageShortCutType = temp;
                    break;
                }
            }
        }
        return pageShortCutType;
    }

	public static String getLandingPageShortCutUrl(LandingPageShortCutType shortCutType) {
		String url = null;
		List<String> list = null;
		
		// Only these three kinds have a url lookup, keyed by their own key string; any other kind
		// leaves list null, so the method returns null.
		switch (shortCutType) {
        case SHUANGXIANGZHUANZHEN:
            list = BusinessLogic.getShortcutUrlsByDescription(SHUANGXIANGZHUANZHEN.getUrl());
            break;
        case YUYUEJIANCHA:
            list = BusinessLogic.getShortcutUrlsByDescription(YUYUEJIANCHA.getUrl());
            break;
        case YUYUEZHUYUAN:
            list = BusinessLogic.getShortcutUrlsByDescription(YUYUEZHUYUAN.getUrl());
            break;
        default:
            break;
		}
		// When several urls are stored, only the first is used; an empty list also gives null.
		if (list != null && !list.isEmpty()) {
			url = list.get(0);
		}

		if (url != null) {
			return url;
		}

		return null;
	}

	public static String getLandingPageShortCutName(LandingPageShortCutType shortCutType) {
		String name = null;
		List<String> list = null;
		
		// Unlike the url helper, every kind is passed to BusinessLogic; the first name found is
		// returned, or null when there is none.
		list = BusinessLogic.getShortcutNamesByType(shortCutType);
		
		if (list != null && !list.isEmpty()) {
			name = list.get(0);
		}

		if (name != null) {
			return name;
		}

		return null;
	}

}
