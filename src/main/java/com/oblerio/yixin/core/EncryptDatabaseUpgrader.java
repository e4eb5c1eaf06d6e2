/*
 * Moves the existing database file aside under a temporary name and opens the app's helper from
 * OpenHelperManager. It then copies the current account's UserInfo row from the temporary database
 * into that helper before deleting the temporary file. Returns the helper, or null once any
 * exception has been logged.
 */
package com.oblerio.yixin.core;

import android.content.Context;

import com.j256.ormlite.sqlcipher.android.apptools.OpenHelperManager;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.DatabaseHelper;

import java.io.File;
import java.util.List;

public class EncryptDatabaseUpgrader {
	
	private Context context;
	
	public EncryptDatabaseUpgrader(Context c) {
		this.context = c;
	}
	
	public DatabaseHelper upgradeToEncryptedDatabase() {
		try {
			File pubFile = context.getDatabasePath("yuge_yixin.db");
			File tmpFile = context.getDatabasePath("yuge_yixin_temp.db");
			// Renaming first frees the original name before getHelper opens its database, and
			// leaves the old data reachable only under the temporary name.
			pubFile.renameTo(tmpFile);
			pubFile.delete();
			DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			DatabaseHelper tmpDBHelper = new DatabaseHelper(context, "yuge_yixin_temp.db", "");
			// Only the first matching row is carried over, and createOrUpdate either inserts it or
			// overwrites a row with the same id.
			List<UserInfo> userInfos = tmpDBHelper.getUserInfoDao().queryForEq("accountId", SessionStore.getAccountId(context));
			if (userInfos != null && !userInfos.isEmpty()) {
				UserInfo user = userInfos.get(0);
				if (user != null) {
					dbHelper.getUserInfoDao().createOrUpdate(user);
					Logger.logDebug("UpgradeEncryptDatabaseHelper", "replaceToEncryptDatabase, userInfo backup success");
				}
			}
			tmpFile.delete();
			tmpDBHelper.close();
			return dbHelper;
		} catch (Exception e) {
			Logger.logDebug("UpgradeEncryptDatabaseHelper", "error occured, " + e.getMessage());
		}
		return null;
	}
}
