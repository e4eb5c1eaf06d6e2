package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.oblerio.yixin.common.utils.Logger;

import java.util.Comparator;

/**
 * This class defines the logic to compare contacts to arrange
 * the contact items in order by pinyin
 */
public class ContactPinyinComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareByPinyin((UserInfo) object1, (UserInfo) object2);
	}

	public int compareByPinyin(UserInfo user1, UserInfo user2) {
		// An empty sort letter sorts before any non-empty one.
		if (TextUtils.isEmpty(user1.getSortLetters()) || TextUtils.isEmpty(user2.getSortLetters())) {
			return TextUtils.isEmpty(user1.getSortLetters()) ? (TextUtils.isEmpty(user2.getSortLetters()) ? 0 : -1) : 1;
		}
		
		// "@" always sorts first and "#" always last, ahead of the plain letter comparison below.
		if ((user1.getSortLetters().equals("@") && !user2.getSortLetters().equals("@"))
				|| (user2.getSortLetters().equals("#") && !user1.getSortLetters().equals("#"))) {
			return -1;
		}
		
		if ((user1.getSortLetters().equals("#") && !user2.getSortLetters().equals("#"))
				|| (user2.getSortLetters().equals("@") && !user1.getSortLetters().equals("@"))) {
			return 1;
		}
		
		try {

			if (user1.getSortLetters().equals(user2.getSortLetters())) {
				String name1 = user1.getSortFullName();
				String name2 = user2.getSortFullName();

				// An empty full name sorts before a non-empty one with the same letter; two empty
				// ones, as "#" contacts have, are equal.
				if (TextUtils.isEmpty(name1)) {
					return TextUtils.isEmpty(name2) ? 0 : -1;
				}

				if (TextUtils.isEmpty(name2) && !TextUtils.isEmpty(name1)) {
					return 1;
				}

				// Full names are comma-separated syllables compared in turn, so "zhang,san" comes
				// before "zhang,san,feng" because the shorter list wins a tie.
				String[] py1 = name1.split(",");
				String[] py2 = name2.split(",");

				int n = Math.min(py1.length, py2.length);
				for (int i = 0; i < n; i++) {
					int cmp = comparePinyin(py1[i], py2[i]);
					if (cmp != 0) {
						return cmp;
					}
				}

				return py1.length - py2.length;
			} else {
				return user1.getSortLetters().compareTo(user2.getSortLetters());
			}
		} catch (Exception e) {
			Logger.logError("ContactPinyinComparator", "error = " + e.getMessage());
		}

		return -1;
	}

	/**
	 * Compares by raw char code, shorter string first on a shared prefix.
	 */
	private int comparePinyin(String pinyin1, String pinyin2) {

		Logger.logDebug("ContactPinyinComparator", "pinyin1 = " + pinyin1 + ", pinyin2 = " + pinyin2);

		int n = Math.min(pinyin1.length(), pinyin2.length());
		for (int j = 0; j < n; j++) {
			char ch1 = pinyin1.charAt(j);
			char ch2 = pinyin2.charAt(j);
			if (ch1 != ch2) {
				return ch1 - ch2;
			}
		}

		return pinyin1.length() - pinyin2.length();
	}

}
