/*
 * Opens the app's SQLCipher-encrypted ORMLite database and owns its schema. onCreate builds every
 * entity table through createTables. onUpgrade walks a ladder of version checks that create, drop
 * or rebuild the tables added or changed since the stored version. Callers get one lazily fetched
 * Dao per entity from the getters, and each is cached in a field until close() clears them all.
 * resetDatabase drops the tables, optionally keeps the current account's UserInfo row, resets app
 * state through AppHelper and rebuilds the schema, while the two recreate methods rebuild single
 * table groups for the upgrade path.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AddFriendRequest;
import com.oblerio.yixin.core.model.AppPrivacyDataCollectHis;
import com.oblerio.yixin.core.model.AppUpdateInfo;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.CarePlanConfirmDate;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.DataReport;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.DocResumeInfo;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.Height;
import com.oblerio.yixin.core.model.HybridBusAttr;
import com.oblerio.yixin.core.model.HybridBusMenu;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutGroup;
import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.OfflineSigned;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.PhonebookRelation;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.SearchHistory;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.core.model.StepData;
import com.oblerio.yixin.core.model.SystemConfig;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.UserBasicHealthInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.core.model.YugeNewsTag;
import com.oblerio.yixin.core.pn.model.HealthClubMyState;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Extends the ORMLite helper built on SQLCipher. The inherited connectionSource and getDao work
 * over the encrypted connection that the base class opens with the password given to super.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Cached DAOs, one per entity. Each field is null until its getter first runs, and close()
	 * sets it back to null.
	 */
	private Dao<ChatRoom, Integer> chatRoomDao;
	private Dao<ChatMessage, Integer> chatMessageDao;
	private Dao<FriendInfo, Integer> friendInfoDao;
	private Dao<UserInfo, Integer> userInfoDao;
	private Dao<DocResumeInfo, Integer> docResumeInfoDao;
	private Dao<Notification, Integer> notificationDao;
	private Dao<AddFriendRequest, Integer> addFriendRequestDao;
	private Dao<DocDetailInfo, Integer> docDetailInfoDao;
	private Dao<UserDetailInfo, Integer> userDetailInfoDao;
	private Dao<File, Integer> fileDao;
	private Dao<PatientInfo, Integer> patientInfoDao;
	private Dao<UserBasicHealthInfo, Integer> userBasicHealthInfoDao;
	private Dao<AppUpdateInfo, Integer> appUpdateInfoDao;

	private Dao<PublicNumber, Integer> publicNumberDao;
	private Dao<HealthClubMyState, Integer> healthClubMyStateDao;
	private Dao<LandingPageShortCutGroup, Integer> landingPageShortCutGroupDao;
	private Dao<LandingPageShortCut, Integer> landingPageShortCutDao;
	private Dao<YugeNews, Integer> yugeNewsDao;
	private Dao<YugeNewsTag, Integer> yugeNewsTagDao;
	private Dao<Weight, Integer> weightDao;
	private Dao<BloodPressure, Integer> bloodPressureDao;
	private Dao<Glycemia, Integer> glycemiaDao;
	private Dao<Temperature, Integer> temperatureDao;
	private Dao<Height, Integer> heightDao;
	private Dao<PhonebookRelation, Integer> phonebookRelationDao;
	private Dao<CarePlanConfirmDate, Integer> carePlanConfirmDateDao;
	private Dao<OtherHealthLog, Integer> otherHealthLogDao;
	private Dao<SearchHistory, Integer> searchHistoryDao;

	private Dao<StepData, Integer> stepDataDao;
	private Dao<Step, Integer> stepDao;
	private Dao<SystemConfig, Integer> systemConfigDao;
	private Dao<MissionData, Integer> missionDataDao;
	private Dao<OfflineSigned, Integer> offlineSignedDao;
	private Dao<SimpleECGData, Integer> simpleECGDataDao;
	private Dao<HybridBusMenu, Integer> hybridBusMenuDao;
	private Dao<HybridBusAttr, Integer> hybridBusAttrDao;
	private Dao<DataReport, Integer> dataReportDao;
	private Dao<AppPrivacyDataCollectHis, Integer> appPrivacyDataCollectHisDao;
	private Dao<OximeterHealthLog, Integer> oximeterHealthLogDao;
	/**
	 * Kept because resetDatabase and onUpgrade call SessionStore, AppHelper and
	 * SyncCheckpointStore with it long after construction.
	 */
	private Context context;
	
	
	// database config
	private static final String DATABASE_NAME = "app_main.db";
	/**
	 * Both constructors hand this version to the base helper. Raising it makes the platform call
	 * onUpgrade with the stored version as oldVersion, so a schema change needs a matching
	 * oldVersion block there as well as a createTables entry for fresh installs.
	 */
	private static final int DATABASE_VERSION = 34;
	/**
	 * Passed to the base helper as the SQLCipher key for the default database; the three-argument
	 * constructor takes its own key instead.
	 */
	private static final String DATABASE_PASSWORD = "<database-password>";

	/**
	 * Opens the default database file with the default key.
	 */
	public DatabaseHelper(Context contex) {
		super(contex, DATABASE_NAME,DATABASE_PASSWORD, null, DATABASE_VERSION);
		this.context = contex;
	}
	
	/**
	 * Opens a caller-named database file with a caller-chosen key but the same schema version, so
	 * the same onCreate and onUpgrade rules apply to it.
	 */
	public DatabaseHelper(Context contex, String databaseName,String databasePassword) {
		super(contex, databaseName,databasePassword, null, DATABASE_VERSION);
		this.context = contex;
	}

	/**
	 * Runs when the database file has no schema yet. A SQLException is logged and rethrown
	 * unchecked, so the open fails for the caller instead of returning a helper with missing
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			createTables(connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates one table per entity with ORMLite's createTable, which throws when the table already
	 * exists. Apart from UserInfo, the first failure stops the sequence and propagates to the
	 * caller. Both onCreate and resetDatabase use it, so a new entity belongs here and in the drop
	 * list of resetDatabase.
	 */
	private void createTables(ConnectionSource connectionSource)
			throws SQLException {
		TableUtils.createTable(connectionSource, ChatRoom.class);
		TableUtils.createTable(connectionSource, ChatMessage.class);
		TableUtils.createTable(connectionSource, FriendInfo.class);
		// resetDatabase(false) keeps the UserInfo table, so creating it again throws. This
		// separate empty catch lets the tables after it still be created.
		try{
			TableUtils.createTable(connectionSource, UserInfo.class);
		}catch(Exception e)
		{
		}
		TableUtils.createTable(connectionSource, AddFriendRequest.class);		
		TableUtils.createTable(connectionSource, Notification.class);
		TableUtils.createTable(connectionSource, DocDetailInfo.class);
		TableUtils.createTable(connectionSource, UserDetailInfo.class);
		TableUtils.createTable(connectionSource, DocResumeInfo.class);
		TableUtils.createTable(connectionSource, File.class);
		TableUtils.createTable(connectionSource, PatientInfo.class);
		TableUtils.createTable(connectionSource, UserBasicHealthInfo.class);
		TableUtils.createTable(connectionSource, AppUpdateInfo.class);
		TableUtils.createTable(connectionSource, PublicNumber.class);
		TableUtils.createTable(connectionSource, HealthClubMyState.class);
		TableUtils.createTable(connectionSource, LandingPageShortCutGroup.class);
		TableUtils.createTable(connectionSource, LandingPageShortCut.class);
		TableUtils.createTable(connectionSource, YugeNewsTag.class);
		TableUtils.createTable(connectionSource, YugeNews.class);
		TableUtils.createTable(connectionSource, Weight.class);
		TableUtils.createTable(connectionSource, BloodPressure.class);
		TableUtils.createTable(connectionSource, Glycemia.class);
		TableUtils.createTable(connectionSource, Temperature.class);
		TableUtils.createTable(connectionSource, Height.class);
		TableUtils.createTable(connectionSource, PhonebookRelation.class);
		TableUtils.createTable(connectionSource, CarePlanConfirmDate.class);
		TableUtils.createTable(connectionSource, OtherHealthLog.class);
		TableUtils.createTable(connectionSource, SearchHistory.class);
		TableUtils.createTable(connectionSource, StepData.class);
		TableUtils.createTable(connectionSource, Step.class);
		TableUtils.createTable(connectionSource, SystemConfig.class);
		TableUtils.createTable(connectionSource, MissionData.class);
		TableUtils.createTable(connectionSource, OfflineSigned.class);
		TableUtils.createTable(connectionSource, SimpleECGData.class);
		TableUtils.createTable(connectionSource, HybridBusMenu.class);
		TableUtils.createTable(connectionSource, HybridBusAttr.class);
		TableUtils.createTable(connectionSource, DataReport.class);
		TableUtils.createTable(connectionSource, OximeterHealthLog.class);
		TableUtils.createTable(connectionSource, AppPrivacyDataCollectHis.class);
	}

	/**
	 * Each block below tests oldVersion on its own, so the blocks are cumulative: upgrading from
	 * 20 runs the blocks for 20, 23, 24 and each later one through 34, and skips those for 19 and
	 * below. Nearly every step swallows its exception, so a failing step never stops later blocks
	 * or the open itself.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only this first block also checks that the version is rising. For oldVersion 5 the File
		// table is rebuilt here, and again by the oldVersion <= 11 and <= 24 blocks.
		if (oldVersion < newVersion) {
			if (oldVersion <= 6) {
				recreateFileTable();
			}
		}

		// True for any start at version 7 or below, or when the target is 8. The drops pass
		// ignoreErrors true, so a missing table does not fail them, and then both tables are
		// created empty.
		if (oldVersion <= 7 || newVersion == 8) {
			try {
				TableUtils.dropTable(connectionSource, PublicNumber.class, true);
				TableUtils.dropTable(connectionSource, HealthClubMyState.class, true);
				
				TableUtils.createTable(connectionSource, PublicNumber.class);
				TableUtils.createTable(connectionSource, HealthClubMyState.class);
			} catch (Exception e) {
			}
		}
		
		// One try covers all four creates, so if one throws, for example because its table exists,
		// the creates after it in this block are skipped.
		if (oldVersion <= 8) {
			try{
				TableUtils.createTable(connectionSource, LandingPageShortCutGroup.class);
				TableUtils.createTable(connectionSource, LandingPageShortCut.class);
				TableUtils.createTable(connectionSource, YugeNewsTag.class);
				TableUtils.createTable(connectionSource, YugeNews.class);
			}catch(Exception e)
			{
				
			}
		}
		
		// Adds the five measurement tables. Because they share one try, a failure on Weight leaves
		// the other four uncreated by this block.
		if (oldVersion <= 9) {
			try{
				TableUtils.createTable(connectionSource, Weight.class);
				TableUtils.createTable(connectionSource, BloodPressure.class);
				TableUtils.createTable(connectionSource, Glycemia.class);
				TableUtils.createTable(connectionSource, Temperature.class);
				TableUtils.createTable(connectionSource, Height.class);
			}catch(Exception ex)
			{
				
			}
		}
				
		// recreateFileTable catches its own SQLException, so this catch only ever sees unchecked
		// exceptions.
		if (oldVersion <= 11) {
			try{
				recreateFileTable();
			}catch(Exception ex)
			{
			}
		}
		
		
		// Starting from 12, the landing page tables are rebuilt here and again in the <= 13 and <=
		// 17 blocks. LandingPageShortCut is rebuilt once more at <= 30, and both tables at <= 34.
		if (oldVersion <= 12) {
			try{
				recreateLandingPageTables();
			}catch(Exception ex)
			{
			}
		}
		// Tests the target version, not the stored one. Both constructors pass 34, so with this
		// helper the reset inside is skipped.
		if (newVersion <= 13) {
			try{
				resetDatabase(false);
			}catch(Exception ex)
			{
				
			}
		}
		if (oldVersion <= 13) {
			try{
				recreateLandingPageTables();
			}catch(Exception ex)
			{
			}
		}
		if (oldVersion <= 14) {
			try{
				TableUtils.createTable(connectionSource, PhonebookRelation.class);
				TableUtils.createTable(connectionSource, CarePlanConfirmDate.class);
			}catch(Exception ex)
			{
			}
		}
		// Rebuilds ChatRoom empty and overwrites the current session's sync checkpoint in
		// SyncCheckpointStore in the same step. If the drop or create throws, the checkpoint write
		// is skipped too.
		if (oldVersion <= 15) {
			try {
				TableUtils.dropTable(connectionSource, ChatRoom.class, true);
				TableUtils.createTable(connectionSource, ChatRoom.class);
				new SyncCheckpointStore(context).setCurrentSessionSyncCheckpoint("");
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 16) {
			try{
				TableUtils.createTable(connectionSource, OtherHealthLog.class);
			}catch(Exception ex) {
			}
		}
		
		if (oldVersion <= 17) {
			try{
				recreateLandingPageTables();
			}catch(Exception ex)
			{
			}
		}
		if (oldVersion <= 18) {
			try{
				TableUtils.createTable(connectionSource, SearchHistory.class);
			}catch(Exception ex) {
			}
		}
		if (oldVersion <= 19) {//步数表
			try{
				TableUtils.createTable(connectionSource, StepData.class);
				TableUtils.createTable(connectionSource, Step.class);
			}catch(Exception ex) {
			}
		}
		if (oldVersion <= 20) {//系统配置表
			try{
				TableUtils.createTable(connectionSource, SystemConfig.class);
			}catch(Exception ex) {
			}
		}
		// From here on, drop and create sit in separate try blocks, so a failed drop still lets
		// the create run. A create on a table that survived the drop throws, and that exception is
		// ignored.
		if (oldVersion <= 23) {
			try {
				TableUtils.dropTable(connectionSource, MissionData.class, true);
			} catch (Exception e) {
			}try {
				TableUtils.createTable(connectionSource, MissionData.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 24) {
			try {
				TableUtils.dropTable(connectionSource, File.class, true);
			} catch (Exception e) {
			}try {
				TableUtils.createTable(connectionSource, File.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 25) {
			try {
				TableUtils.dropTable(connectionSource, OfflineSigned.class, true);
			} catch (Exception e) {
			}try {
				TableUtils.createTable(connectionSource, OfflineSigned.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 26) {
			try {
				TableUtils.createTable(connectionSource, SimpleECGData.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 27) {
			try {
				TableUtils.createTable(connectionSource, HybridBusMenu.class);
				TableUtils.createTable(connectionSource, HybridBusAttr.class);
			} catch (Exception e) {
			}
		}
		// HybridBusAttr is first created in the <= 27 block, so a start at 27 creates it there and
		// then drops and recreates it here.
		if (oldVersion <= 28) {
			try {
				TableUtils.dropTable(connectionSource, HybridBusAttr.class, true);
			} catch (Exception e) {
			}
			try {
				TableUtils.createTable(connectionSource, HybridBusAttr.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 29) {
			try {
				TableUtils.dropTable(connectionSource, DataReport.class, true);
			} catch (Exception e) {
			}
			try {
				TableUtils.createTable(connectionSource, DataReport.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 30) {
			try {
				TableUtils.dropTable(connectionSource, LandingPageShortCut.class, true);
			} catch (Exception e) {
			}
			try {
				TableUtils.createTable(connectionSource, LandingPageShortCut.class);
			} catch (Exception e) {
			}
		}
		
		if (oldVersion <= 31) {
			try {
				TableUtils.dropTable(connectionSource, AddFriendRequest.class, true);
			} catch (Exception e) {
			}
			try {
				TableUtils.createTable(connectionSource, AddFriendRequest.class);
			} catch (Exception e) {
			}
		}
		// A plain create with no drop: if the table already exists, the exception is ignored and
		// its rows stay.
		if (oldVersion <= 32) {
			try {
				TableUtils.createTable(connectionSource, OximeterHealthLog.class);
			} catch (Exception e) {
			}
		}
		if (oldVersion <= 33) {
			try {
				TableUtils.createTable(connectionSource, AppPrivacyDataCollectHis.class);
			} catch (Exception e) {
			}
		}
		// Every upgrade to 34 starts from a lower stored version, so this block runs on each of
		// them and empties both landing page tables. The two drops share a try, so a failing group
		// drop skips the shortcut drop, but the create try below still runs.
		if (oldVersion <= 34) {
			try {
				TableUtils.dropTable(connectionSource, LandingPageShortCutGroup.class, true);
				TableUtils.dropTable(connectionSource, LandingPageShortCut.class, true);
			} catch (Exception e) {
			}
			try {
				TableUtils.createTable(connectionSource, LandingPageShortCutGroup.class);
				TableUtils.createTable(connectionSource, LandingPageShortCut.class);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fetches the DAO from the base helper on first use and caches it in the field until close(),
	 * after which the next call fetches a fresh one. A SQLException from getDao reaches the caller
	 * and leaves the field null.
	 */
	public Dao<ChatRoom, Integer> getChatRoomDao() throws SQLException {
		if (chatRoomDao == null) {
			chatRoomDao = getDao(ChatRoom.class);
		}
		return chatRoomDao;
	}

	public Dao<ChatMessage, Integer> getChatMessageDao() throws SQLException {
		if (chatMessageDao == null) {
			chatMessageDao = getDao(ChatMessage.class);
		}
		return chatMessageDao;
	}

	public Dao<FriendInfo, Integer> getFriendInfoDao() throws SQLException {
		if (friendInfoDao == null) {
			friendInfoDao = getDao(FriendInfo.class);
		}
		return friendInfoDao;
	}

	/**
	 * resetDatabase(false) also goes through this getter, so its row delete reuses the cached DAO
	 * or caches a new one.
	 */
	public Dao<UserInfo, Integer> getUserInfoDao() throws SQLException {
		if (userInfoDao == null) {
			userInfoDao = getDao(UserInfo.class);
		}
		return userInfoDao;
	}
	
	public Dao<AddFriendRequest, Integer> getAddFriendRequestDao() throws SQLException {
		if (addFriendRequestDao == null) {
			addFriendRequestDao = getDao(AddFriendRequest.class);
		}
		return addFriendRequestDao;
	}

	public Dao<Notification, Integer> getNotificationDao() throws SQLException {
		if (notificationDao == null) {
			notificationDao = getDao(Notification.class);
		}
		return notificationDao;
	}
	
	public Dao<DocDetailInfo, Integer> getDocDetailInfoDao() throws SQLException {
		if (docDetailInfoDao == null) {
			docDetailInfoDao = getDao(DocDetailInfo.class);
		}
		return docDetailInfoDao;
	}
	
	/**
	 * The File table can be dropped and rebuilt on upgrade, but this DAO is only fetched when
	 * first asked for.
	 */
	public Dao<File, Integer> getFileDao() throws SQLException {
		if (fileDao == null) {
			fileDao = getDao(File.class);
		}
		return fileDao;
	}
	
	public Dao<UserDetailInfo, Integer> getUserDetailInfoDao() throws SQLException {
		if (userDetailInfoDao == null) {
			userDetailInfoDao = getDao(UserDetailInfo.class);
		}
		return userDetailInfoDao;
	}
	
	public Dao<DocResumeInfo, Integer> getDocResumeInfoDao() throws SQLException {
		if (docResumeInfoDao == null) {
			docResumeInfoDao = getDao(DocResumeInfo.class);
		}
		return docResumeInfoDao;
	}
	
	public Dao<PatientInfo, Integer> getPatientInfoDao() throws SQLException {
		if (patientInfoDao == null) {
			patientInfoDao = getDao(PatientInfo.class);
		}
		return patientInfoDao;
	}
	
	public Dao<UserBasicHealthInfo, Integer> getUserBasicHealthInfoDao() throws SQLException {
		if (userBasicHealthInfoDao == null) {
			userBasicHealthInfoDao = getDao(UserBasicHealthInfo.class);
		}
		return userBasicHealthInfoDao;
	}
	
	public Dao<AppUpdateInfo, Integer> getAppUpdateInfoDao() throws SQLException {
		if (appUpdateInfoDao == null) {
			appUpdateInfoDao = getDao(AppUpdateInfo.class);
		}
		return appUpdateInfoDao;
	}
	
	public Dao<PublicNumber, Integer> getPublicNumberDao() throws SQLException {
		if (publicNumberDao == null) {
			publicNumberDao = getDao(PublicNumber.class);
		}
		return publicNumberDao;
	}
	
	public Dao<HealthClubMyState, Integer> getHealthClubMyStateDao() throws SQLException {
		if (healthClubMyStateDao == null) {
			healthClubMyStateDao = getDao(HealthClubMyState.class);
		}
		return healthClubMyStateDao;
	}
	
	public Dao<LandingPageShortCutGroup, Integer> getLandingPageShortCutGroupDao() throws SQLException {
		if (landingPageShortCutGroupDao == null) {
			landingPageShortCutGroupDao = getDao(LandingPageShortCutGroup.class);
		}
		return landingPageShortCutGroupDao;
	}
	
	public Dao<LandingPageShortCut, Integer> getLandingPageShortCutDao() throws SQLException {
		if (landingPageShortCutDao == null) {
			landingPageShortCutDao = getDao(LandingPageShortCut.class);
		}
		return landingPageShortCutDao;
	}
	
	public Dao<YugeNewsTag, Integer> getYugeNewsTagDao() throws SQLException {
		if (yugeNewsTagDao == null) {
			yugeNewsTagDao = getDao(YugeNewsTag.class);
		}
		return yugeNewsTagDao;
	}
	
	public Dao<YugeNews, Integer> getYugeNewsDao() throws SQLException {
		if (yugeNewsDao == null) {
			yugeNewsDao = getDao(YugeNews.class);
		}
		return yugeNewsDao;
	}
	
	public Dao<Weight, Integer> getWeightDao() throws SQLException {
		if (weightDao == null) {
			weightDao = getDao(Weight.class);
		}
		return weightDao;
	}
	
	public Dao<BloodPressure, Integer> getBloodPressureDao() throws SQLException {
		if (bloodPressureDao == null) {
			bloodPressureDao = getDao(BloodPressure.class);
		}
		return bloodPressureDao;
	}
	
	public Dao<Glycemia, Integer> getGlycemiaDao() throws SQLException {
		if (glycemiaDao == null) {
			glycemiaDao = getDao(Glycemia.class);
		}
		return glycemiaDao;
	}
	
	public Dao<Temperature, Integer> getTemperatureDao() throws SQLException {
		if (temperatureDao == null) {
			temperatureDao = getDao(Temperature.class);
		}
		return temperatureDao;
	}
	public Dao<Height, Integer> getHeightDao() throws SQLException {
		if (heightDao == null) {
			heightDao = getDao(Height.class);
		}
		return heightDao;
	}
	
	public Dao<PhonebookRelation, Integer> getPhonebookRelationDao() throws SQLException {
		if (phonebookRelationDao == null) {
			phonebookRelationDao = getDao(PhonebookRelation.class);
		}
		return phonebookRelationDao;
	}
	
	public Dao<CarePlanConfirmDate, Integer> getCarePlanConfirmDateDao() throws SQLException {
		if (carePlanConfirmDateDao == null) {
			carePlanConfirmDateDao = getDao(CarePlanConfirmDate.class);
		}
		return carePlanConfirmDateDao;
	}
	
	public Dao<OtherHealthLog, Integer> getOtherHealthLogDao() throws SQLException {
		if (otherHealthLogDao == null) {
			otherHealthLogDao = getDao(OtherHealthLog.class);
		}
		return otherHealthLogDao;
	}
	public Dao<SearchHistory, Integer> getSearchHistoryDao() throws SQLException {
		if (searchHistoryDao == null) {
			searchHistoryDao = getDao(SearchHistory.class);
		}
		return searchHistoryDao;
	}
	
	public Dao<StepData, Integer> getStepDataDao() throws SQLException {
		if (stepDataDao == null) {
			stepDataDao = getDao(StepData.class);
		}
		return stepDataDao;
	}
	
	public Dao<Step, Integer> getStepDao() throws SQLException {
		if (stepDao == null) {
			stepDao = getDao(Step.class);
		}
		return stepDao;
	}
	
	public Dao<SystemConfig, Integer> getSystemConfigDao() throws SQLException {
		if (systemConfigDao == null) {
			systemConfigDao = getDao(SystemConfig.class);
		}
		return systemConfigDao;
	}
	
	public Dao<MissionData, Integer> getMissionDataDao() throws SQLException {
		if (missionDataDao == null) {
			missionDataDao = getDao(MissionData.class);
		}
		return missionDataDao;
	}
	
	public Dao<OfflineSigned, Integer> getOfflineSignedDao() throws SQLException {
		if (offlineSignedDao == null) {
			offlineSignedDao = getDao(OfflineSigned.class);
		}
		return offlineSignedDao;
	}
	
	public Dao<SimpleECGData, Integer> getSimpleECGDataDao() throws SQLException {
		if (simpleECGDataDao == null) {
			simpleECGDataDao = getDao(SimpleECGData.class);
		}
		return simpleECGDataDao;
	}
	
	public Dao<HybridBusMenu, Integer> getHybridBusMenuDao() throws SQLException {
		if (hybridBusMenuDao == null) {
			hybridBusMenuDao = getDao(HybridBusMenu.class);
		}
		return hybridBusMenuDao;
	}
	
	public Dao<DataReport, Integer> getDataReportDao() throws SQLException {
		if (dataReportDao == null) {
			dataReportDao = getDao(DataReport.class);
		}
		return dataReportDao;
	}
	
	public Dao<OximeterHealthLog, Integer> getOximeterHealthLogDao() throws SQLException {
		if (oximeterHealthLogDao == null) {
			oximeterHealthLogDao = getDao(OximeterHealthLog.class);
		}
		return oximeterHealthLogDao;
	}
	
	/**
	 * Same lazy pattern as the other getters; this field is also cleared by close().
	 */
	public Dao<AppPrivacyDataCollectHis, Integer> getAppPrivacyDataCollectHisDao() throws SQLException {
		if (appPrivacyDataCollectHisDao == null) {
			appPrivacyDataCollectHisDao = getDao(AppPrivacyDataCollectHis.class);
		}
		return appPrivacyDataCollectHisDao;
	}
	
	/**
	 * super.close() runs first to release the connection source. Each cached DAO field is then
	 * nulled, so getters called after the close fetch new DAOs instead of reusing ones obtained
	 * before it.
	 */
	@Override
	public void close() {
		super.close();
		chatMessageDao = null;
		chatRoomDao = null;
		friendInfoDao = null;
		addFriendRequestDao = null;
		userInfoDao = null;
		notificationDao = null;
		docDetailInfoDao = null;
		userDetailInfoDao = null;
		docResumeInfoDao = null;
		fileDao = null;
		patientInfoDao = null;
		userBasicHealthInfoDao = null;
		appUpdateInfoDao = null;
		publicNumberDao = null;
		healthClubMyStateDao = null;
		landingPageShortCutGroupDao = null;
		landingPageShortCutDao = null;
		yugeNewsTagDao = null;
		yugeNewsDao = null;
		weightDao = null;
		bloodPressureDao = null;
		glycemiaDao = null;
		temperatureDao = null;
		heightDao = null;
		phonebookRelationDao = null;
		carePlanConfirmDateDao = null;
		otherHealthLogDao = null;
		searchHistoryDao = null;
		stepDataDao = null;
		stepDao = null;
		systemConfigDao = null;
		missionDataDao = null;
		offlineSignedDao = null;
		simpleECGDataDao = null;
		hybridBusMenuDao = null;
		hybridBusAttrDao = null;
		dataReportDao = null;
		appPrivacyDataCollectHisDao = null;
		oximeterHealthLogDao = null;
	}

	/**
	 * Drops every entity table and rebuilds them through createTables. With
	 * iMustClearUserByUserChoice true, UserInfo is dropped too and AppHelper.resetSettings runs.
	 * With false, the UserInfo table stays, other accounts' rows are deleted and
	 * AppHelper.clearPersistence runs instead. Exceptions are logged rather than thrown.
	 */
	public void resetDatabase(boolean iMustClearUserByUserChoice) {
		try {
			TableUtils.dropTable(connectionSource, ChatRoom.class, true);
			TableUtils.dropTable(connectionSource, ChatMessage.class, true);
			TableUtils.dropTable(connectionSource, FriendInfo.class, true);
			if (iMustClearUserByUserChoice) {
				TableUtils.dropTable(connectionSource, UserInfo.class, true);
			} else { // Just clear other user, keep the current user
				// With current account A and rows for A and B, only B's row is deleted. Under
				// SQL's <> comparison, rows whose accountId is NULL do not match and also stay.
				Dao<UserInfo, Integer> userInfoDao = getUserInfoDao();
				String accountId = SessionStore.getAccountId(context);
				DeleteBuilder<UserInfo, Integer> deleteBuilder = userInfoDao
						.deleteBuilder();
				deleteBuilder.where().ne("accountId", accountId);
				deleteBuilder.delete();
			}
			// One try covers every drop, so an exception stops the remaining drops. The code after
			// the catch still resets app state and recreates tables, and createTables then throws
			// on the first surviving table other than UserInfo, which is only logged.
			TableUtils.dropTable(connectionSource, AddFriendRequest.class, true);
			TableUtils.dropTable(connectionSource, Notification.class, true);
			TableUtils.dropTable(connectionSource, DocDetailInfo.class, true);
			TableUtils.dropTable(connectionSource, UserDetailInfo.class, true);
			TableUtils.dropTable(connectionSource, DocResumeInfo.class, true);
			TableUtils.dropTable(connectionSource, File.class, true);
			TableUtils.dropTable(connectionSource, PatientInfo.class, true);
			TableUtils.dropTable(connectionSource, UserBasicHealthInfo.class, true);
			TableUtils.dropTable(connectionSource, AppUpdateInfo.class, true);
			TableUtils.dropTable(connectionSource, PublicNumber.class, true);
			TableUtils.dropTable(connectionSource, HealthClubMyState.class, true);
			TableUtils.dropTable(connectionSource, LandingPageShortCutGroup.class, true);
			TableUtils.dropTable(connectionSource, LandingPageShortCut.class, true);
			TableUtils.dropTable(connectionSource, YugeNewsTag.class, true);
			TableUtils.dropTable(connectionSource, YugeNews.class, true);
			TableUtils.dropTable(connectionSource, Weight.class, true);
			TableUtils.dropTable(connectionSource, BloodPressure.class, true);
			TableUtils.dropTable(connectionSource, Glycemia.class, true);
			TableUtils.dropTable(connectionSource, Temperature.class, true);
			TableUtils.dropTable(connectionSource, Height.class, true);
			TableUtils.dropTable(connectionSource, PhonebookRelation.class, true);
			TableUtils.dropTable(connectionSource, CarePlanConfirmDate.class, true);
			TableUtils.dropTable(connectionSource, OtherHealthLog.class, true);
			TableUtils.dropTable(connectionSource, SearchHistory.class, true);
			TableUtils.dropTable(connectionSource, StepData.class, true);
			TableUtils.dropTable(connectionSource, Step.class, true);
			TableUtils.dropTable(connectionSource, SystemConfig.class, true);
			TableUtils.dropTable(connectionSource, MissionData.class, true);
			TableUtils.dropTable(connectionSource, OfflineSigned.class, true);
			TableUtils.dropTable(connectionSource, SimpleECGData.class, true);
			TableUtils.dropTable(connectionSource, HybridBusMenu.class, true);
			TableUtils.dropTable(connectionSource, HybridBusAttr.class, true);
			TableUtils.dropTable(connectionSource, DataReport.class, true);
			TableUtils.dropTable(connectionSource, OximeterHealthLog.class, true);
			TableUtils.dropTable(connectionSource, AppPrivacyDataCollectHis.class, true);
		} catch (Exception e) {
			Logger.logErrorWithThrowable(DatabaseHelper.class.getName(),
					"Can't drop databases", e);
		}
		// App state is reset after the drops and before the tables are recreated, and this runs
		// even when a drop threw.
		if(iMustClearUserByUserChoice) {
			AppHelper.resetSettings(context);
		} else {
			AppHelper.clearPersistence(context);
		}	
		// Rebuilds the schema with the inherited connectionSource. Exceptions are logged, not
		// passed to the caller.
		try{
			createTables(connectionSource);
		}catch(Exception ex)
		{
			Logger.logError(DatabaseHelper.class.getName(), "error: " + ex.getMessage());
		}
	}

	/**
	 * Works on the helper's own connectionSource field, not on a source passed in. The drop uses
	 * ignoreErrors true, so a missing table is fine. A SQLException only prints a stack trace, and
	 * a failed drop skips the create.
	 */
	public void recreateFileTable() {
		try {
			TableUtils.dropTable(connectionSource, File.class, true);
			TableUtils.createTable(connectionSource, File.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the group table before the shortcut table. Any SQLException skips the remaining
	 * steps, so a failure on the group table leaves the shortcut table untouched.
	 */
	public void recreateLandingPageTables() {
		try {
			TableUtils.dropTable(connectionSource, LandingPageShortCutGroup.class, true);
			TableUtils.createTable(connectionSource, LandingPageShortCutGroup.class);
			
			TableUtils.dropTable(connectionSource, LandingPageShortCut.class, true);
			TableUtils.createTable(connectionSource,LandingPageShortCut.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
