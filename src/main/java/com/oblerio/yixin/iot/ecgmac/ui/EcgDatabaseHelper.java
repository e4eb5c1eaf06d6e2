/*
 * Keeps a local SQLite database with two tables: ECG records in ECG_DATA_TAB and a reference list
 * of ECG findings in ECG_RESULT_TAB. Each finding row holds Chinese, Japanese and English names, a
 * numeric code and a ParentID that points at the ID of its group row. All writes go through
 * getDatabase(), which opens the writable connection once and caches it in the database field.
 * fillResultTable and the upgrade steps both add findings through insertResultRow, which builds a
 * parameterized insert with insertRow. onUpgrade walks old schema versions one step at a time up
 * to version 5, and rawQuery hands raw SQL reads to callers.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the file ECG_DATA.db at schema version 5. Constructing it opens the database
 * at once, so SQLiteOpenHelper runs onCreate or onUpgrade inside the constructor.
 */
public class EcgDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema for recorded ECGs. Patient data, check date and time, heart rate, recording length,
     * two flag columns and a file name, plus an auto-incrementing _id primary key. onCreate uses
     * this same statement, and so does the version-2 upgrade step when it rebuilds the table.
     */
    private final String createDataTableSql = " create table ECG_DATA_TAB (" +
            "ID nvarchar(30), Name nvarchar(30), Age tinyint, Gender nchar(10), " +
            "Birthday_Day smallint, Birthday_Year smallint, Birthday_Month smallint, " +
            "PatientInfoOnly bit, checkDate char(12), checkTime char(10), " +
            "HeartRate smallint, RecordSecond smallint, UpLoadMark bit, SynchronizationMark bit, " +
            "FileName nvarchar(30), " +
            "_id integer primary key autoincrement)";

    /**
     * Schema for the findings catalogue. ID is set explicitly by the inserts, while _id is
     * SQLite's own auto-increment key, so the two numbers need not match. ParentID holds another
     * row's ID, and 0 marks a top-level row.
     */
    private final String createResultTableSql = "create table ECG_RESULT_TAB (" +
            "ID int, ChineseName text,  JapaneseName text, EnglishName text, " +
            "Code int, ParentID int, ManualInputMark bit, " +
            "_id integer primary key autoincrement)";

    /**
     * Cached writable connection, filled lazily by getDatabase. onCreate and the upgrade steps
     * also point it at the connection SQLiteOpenHelper hands them.
     */
    private SQLiteDatabase database;
    /**
     * Static, so one builder is shared by every instance of the helper; insertRow clears it before
     * each use.
     */
    private static StringBuilder sqlBuilder = new StringBuilder();

    /**
     * Opens the database eagerly through getDatabase, so creating or upgrading the schema happens
     * here rather than on first query.
     */
    public EcgDatabaseHelper(Context context) {
        super(context, "ECG_DATA.db", null, 5);
        getDatabase();
    }


    /**
     * Closes the cached connection if one was opened; nothing happens when the database was never
     * opened.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Lazy open. The first call asks SQLiteOpenHelper for a writable database, which may run
     * onCreate or onUpgrade first. Later calls return the same object.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     * Populates ECG_RESULT_TAB with the complete findings catalogue, including rows 200–215, which
     * the version-3 and version-4 upgrade steps add to older databases. onCreate does not call
     * this method, so a new database has an empty result table until something calls it. Nothing
     * here checks for existing rows, so calling it twice inserts every row twice.
     */
    public void fillResultTable() {
        // All the inserts run in one transaction, so they are written in a single commit instead
        // of one commit per row.
        getDatabase().beginTransaction();

        // Column order must match the value order that insertResultRow builds: ID, three names,
        // Code, ParentID, ManualInputMark.
        String[] columns = new String[] {  "ID", "ChineseName", "JapaneseName", "EnglishName", "Code", "ParentID", "ManualInputMark"  };

        // Row 1 is the root with ParentID 0. Rows 2–9 are the groups under it, with Code 0, and
        // later rows name one of these IDs as their ParentID.
        insertResultRow(columns, 1, "ECG分析结果索引", "心電図分析結果リスト", "ECG Finding List", 0, 0);
        insertResultRow(columns, 2, "心律失常", "不整脈", "Arrhythmia", 0, 1);
        insertResultRow(columns, 3, "传导阻滞", "伝導欠損", "Conduction Defect", 0, 1);
        insertResultRow(columns, 4, "心肌梗死", "心筋梗塞", "Myocardial Infarction", 0, 1);
        insertResultRow(columns, 5, "ST & T异常", "ＳＴ－Ｔ波異常", "ST & T Wave abnormality", 0, 1);
        insertResultRow(columns, 6, "心室肥厚", "心室肥大", "Ventricular Hypertrophy", 0, 1);
        insertResultRow(columns, 7, "心房肥厚", "心房肥大", "Atrial Enlargement", 0, 1);
        insertResultRow(columns, 8, "心电轴异常", "軸偏位", "Abnormal Axis Deviation", 0, 1);
        insertResultRow(columns, 9, "其它", "雑録", "Miscellanea", 0, 1);

        // Rhythm findings hang under group 2. Each Code is the numeric finding code, and the ID
        // only orders and links rows.
        insertResultRow(columns, 10, "窦性心律", "洞調律", "Sinus rhythm", 1100, 2);
        insertResultRow(columns, 11, "窦性心动过速", "洞頻脈", "Sinus tachycardia", 1120, 2);
        insertResultRow(columns, 12, "窦性心动过缓", "洞徐脈", "Sinus bradycardia", 1130, 2);
        insertResultRow(columns, 13, "窦性心律不齐", "洞不整脈", "Sinus arrhythmia", 1102, 2);
        insertResultRow(columns, 14, "极端的窦性心律不齐", "著明な洞不整脈", "Marked sinus arrhythmia", 1108, 2);

        insertResultRow(columns, 15, "房性心律", "心房調律", "Atrial rhythm", 1200, 2);
        insertResultRow(columns, 16, "房性心动过速", "心房頻拍", "Atrial tachycardia", 1220, 2);
        insertResultRow(columns, 17, "心房颤动", "心房細動", "Atrial fibrillation", 1210, 2);
        insertResultRow(columns, 18, "过速性心房颤动", "頻脈性の心房細動", "Atrial fibrillation with rapid ventricular response", 12101, 2);
        insertResultRow(columns, 19, "过缓性心房颤动", "徐脈性の心房細動", "Atrial fibrillation with slow ventricular response", 12102, 2);
        insertResultRow(columns, 20, "心房颤动合并室性期前收缩或室内差异传导", "変行伝導を伴う心房細動または心室期外収縮", "Atrial fibrillation with aberrant conduction, or ventricular premature complexes", 12103, 2);
        insertResultRow(columns, 21, "过速性心房颤动合并室性期前收缩或室内差异传导", "変行伝導を伴う頻脈性の心房細動、または心室期外収縮", "Atrial fibrillation with rapid ventricular response with aberrant conduction, or ventricular premature complexes", 12108, 2);
        insertResultRow(columns, 22, "过缓性心房颤动合并室性期前收缩或室内差异传导", "変行伝導を伴う徐脈性の心房細動、または心室期外収縮", "Atrial fibrillation with slow ventricular response with aberrant conduction, or ventricular premature complexes", 12109, 2);
        insertResultRow(columns, 23, "心房扑动", "心房粗動", "Atrial flutter", 1250, 2);
        insertResultRow(columns, 24, "心房扑动合并室性期前收缩或室内差异传导", "変行伝導を伴う心房粗動または心室期外収縮", "Atrial flutter with aberrant conduction, or ventricular premature complexes", 12503, 2);
        insertResultRow(columns, 25, "心房扑动不排", "心房粗動を否定しえず", "Cannot rule out atrial flutter", 12505, 2);

        insertResultRow(columns, 26, "交界性心律", "接合部調律", "Junctional rhythm", 1300, 2);
        insertResultRow(columns, 27, "交界性心动过速", "接合部頻拍", "Junctional tachycardia", 1320, 2);
        insertResultRow(columns, 28, "交界性心动过缓", "接合部徐脈", "Junctional bradycardia", 1330, 2);

        insertResultRow(columns, 29, "室上性心律", "上室調律", "Supraventricular rhythm", 1400, 2);
        insertResultRow(columns, 30, "室上性心动过速", "上室頻拍 ", "Supraventricular tachycardia", 1420, 2);
        insertResultRow(columns, 31, "室上性心动过缓", "上室徐脈", "Supraventricular bradycardia", 1430, 2);
        insertResultRow(columns, 32, "偶发性室上性期前收缩", "上室期外収縮、散発", "With occasional supraventricular premature complexes", 1470, 2);
        insertResultRow(columns, 33, "频发性室上性期前收缩", "上室期外収縮、頻発", "With frequent supraventricular premature complexes", 1474, 2);
        insertResultRow(columns, 34, "频发性室上性期前收缩形成二联律", "上室期外収縮、頻発、二段脈", "With frequent supraventricular premature complexes in a pattern of bigeminy", 1475, 2);

        insertResultRow(columns, 35, "室性心律", "心室調律", "Ventricular rhythm", 1500, 2);
        insertResultRow(columns, 36, "室性心动过速", "心室頻拍", "Ventricular tachycardia", 1520, 2);
        // IDs are explicit, not consecutive; for example 37 and 38 are never inserted, so code
        // must not assume a dense ID range.
        insertResultRow(columns, 39, "偶发性室性期前收缩", "心室期外収縮、散発", "With occasional ventricular premature complexes", 1570, 2);
        insertResultRow(columns, 40, "频发性室性期前收缩", "心室期外収縮、頻発", "With frequent ventricular premature complexes", 1574, 2);
        insertResultRow(columns, 41, "频发性室性期前收缩形成二联律", "心室期外収縮、散発、二段脈", "With frequent ventricular premature complexes in a pattern of bigeminy", 1575, 2);

        insertResultRow(columns, 46, "偶发性异位性期前收缩", "異所性期外収縮、散発", "With occasional ectopic premature complexes", 1970, 2);
        insertResultRow(columns, 47, "频发性异位性期前收缩", "異所性期外収縮、頻発", "With frequent ectopic premature complexes", 1974, 2);
        insertResultRow(columns, 48, "频发性异位性期前收缩形成二联律", "期外収縮、頻発、二段脈", "With frequent ectopic premature complexes in a pattern of bigeminy", 1975, 2);
        insertResultRow(columns, 49, "AAI起搏心电图", "ＡＡＩペースメーカ心電図", "AAI pacemaker ecg", 16006, 2);
        insertResultRow(columns, 50, "VVI起搏心电图", "ＶＶＩペースメーカ心電図", "VVI pacemaker ecg", 16007, 2);
        insertResultRow(columns, 51, "无法判断的规则心律", "原因不明の規則的調律", "Undetermined regular rhythm", 1901, 2);
        insertResultRow(columns, 52, "无法判断的心律", "原因不明の調律", "Undetermined rhythm", 1902, 2);
        insertResultRow(columns, 53, "PR间期缩短", "ＰＲ短縮", "Short PR interval", 2210, 3);
        insertResultRow(columns, 54, "A型WPW综合症", "ＷＰＷ症候群（Ａ型）", "Type-A Wolff-Parkinson-White syndrome", 2216, 3);
        insertResultRow(columns, 55, "B型WPW综合症", "ＷＰＷ症候群（Ｂ型）", "Type-B Wolff-Parkinson-White syndrome", 2217, 3);
        insertResultRow(columns, 56, "WPW综合症", "ＷＰＷ症候群、非定型", "Atypical Wolff-Parkinson-White syndrome", 2218, 3);
        insertResultRow(columns, 57, "间歇性WPW综合症", "間欠的ＷＰＷ症候群", "Intermittent Wolff-Parkinson-White syndrome", 2219, 3);
        insertResultRow(columns, 58, "I度房室阻滞", "第１度房室ブロック", "First degree AV block", 2231, 3);
        insertResultRow(columns, 59, "II度房室阻滞，莫氏I性", "第２度房室ブロック（モビッツⅠ型）", "2nd degree AV block, Mobitz type I", 2232, 3);
        insertResultRow(columns, 60, "II度房室阻滞，莫氏II性", "第２度房室ブロック（モビッツⅡ型）", "2nd degree AV block, Mobitz type II", 2233, 3);
        insertResultRow(columns, 63, "右室传导延迟", "右室伝導遅延", "Right ventricular conduction delay", 2420, 3);
        insertResultRow(columns, 64, "不完全右束支传导阻滞", "不完全右脚ブロック", "Incomplete right bundle branch block", 2440, 3);
        insertResultRow(columns, 65, "完全右束支传导阻滞", "完全右脚ブロック", "Right bundle branch block", 2450, 3);
        insertResultRow(columns, 66, "完全右束支传导阻滞合并右室肥厚", "完全右脚ブロック、右室肥大の可能性あり", "Right bundle branch block, plus posssible RVH", 24501, 3);

        insertResultRow(columns, 67, "不完全左束支传导阻滞", "不完全左脚ブロック", "Incomplete left bundle branch block", 2540, 3);
        insertResultRow(columns, 68, "完全左束支传导阻滞", "完全左脚ブロック", "Left bundle branch block", 2550, 3);
        insertResultRow(columns, 69, "左前分支传导阻滞", "左脚前枝ブロック", "Left anterior fascicular block", 2630, 3);
        insertResultRow(columns, 70, "左后分支传导阻滞", "左脚後枝ブロック", "Left posterior fascicular block", 2730, 3);
        insertResultRow(columns, 71, "心室内传导延迟", "非特異的心室内伝導傷害", "Nonspecific intraventricular conduction delay", 2320, 3);
        insertResultRow(columns, 72, "心室内传导阻滞", "非特異的心室内束枝ブロック", "Nonspecific intraventricular conduction block", 2330, 3);

        // Overall classification rows 73–76 use ParentID 0, the same value as the root row 1, so
        // they sit at the top level beside it.
        insertResultRow(columns, 73, "** 正常心电图 **", "正常心電図", "** normal ECG **", 9110, 0);
        insertResultRow(columns, 74, "** 非典型心电图 **", "非定型心電図", "** atypical ECG **", 9120, 0);
        insertResultRow(columns, 75, "** 可疑心电图 **", "境界域心電図", "** borderline ECG **", 9130, 0);
        insertResultRow(columns, 76, "** 异常心电图 **", "異常心電図", "** abnormal ECG **", 9140, 0);

        insertResultRow(columns, 77, "可疑右心室肥厚", "右室肥大の可能性", "Possible right ventricular hypertrophy", 5120, 6);
        insertResultRow(columns, 78, "右心室肥厚", "右室肥大", "Right ventricular hypertrophy", 5130, 6);
        insertResultRow(columns, 79, "右心室肥厚，伴ST-T改变", "異常な再分極を伴う右室肥大", "Right ventricular hypertrophy with repolarization abnormality", 5134, 6);
        insertResultRow(columns, 80, "左心室肥厚待排", "軽度右室高電位、正常範囲か", "Minimal voltage criteria for LVH, maybe normal variant", 5211, 6);
        insertResultRow(columns, 81, "左心室肥厚待排", "左室肥大の可能性", "Possible left ventricular hypertrophy", 5220, 6);
        insertResultRow(columns, 82, "可疑左心室肥厚", "軽度左室高電位、正常範囲か", "Moderate voltage criteria for LVH, maybe normal variant", 5222, 6);
        insertResultRow(columns, 83, "左心室肥厚", "左室高電位", "Voltage criteria for LVH", 5233, 6);
        insertResultRow(columns, 84, "左心室肥厚，伴ST-T改变", "異常な再分極を伴う左室肥大", "Left ventricular hypertrophy with repolarization abnormality", 5234, 6);

        // Rows 85–88 are sub-groups under group 4 with Code 0. The rows that follow point at them
        // through ParentID 85–88.
        insertResultRow(columns, 85, "前壁心肌梗死", "前壁心筋梗塞", "Anterior myocardial infarction", 0, 4);
        insertResultRow(columns, 86, "前间壁心肌梗死", "前壁中隔心筋梗塞", "Septal myocardial infarction", 0, 4);
        insertResultRow(columns, 87, "侧壁心肌梗死", "側壁心筋梗塞", "Lateral myocardial infarction", 0, 4);
        insertResultRow(columns, 88, "下壁心肌梗死", "下壁心筋梗塞", "Inferior myocardial infarction", 0, 4);

        insertResultRow(columns, 89, "陈旧性前壁心肌梗死待排", "前壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out anterior myocardial infarction,probably old", 3113, 85);
        insertResultRow(columns, 90, "亚急性前壁心肌梗死待排", "前壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out anterior myocardial infarction,probably recent", 3112, 85);
        insertResultRow(columns, 91, "急性前壁心肌梗死待排", "前壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out anterior myocardial infarction,probably acute", 3111, 85);
        insertResultRow(columns, 93, "可疑陈旧性前壁心肌梗死", "前壁心筋梗塞の可能性、おそらく陳旧性", "Possible anterior myocardial infarction,probably old", 3123, 85);
        insertResultRow(columns, 94, "可疑亚急性前壁心肌梗死", "前壁心筋梗塞の可能性、おそらく最近", "Possible anterior myocardial infarction,probably recent", 3122, 85);
        insertResultRow(columns, 95, "可疑急性前壁心肌梗死", "前壁心筋梗塞の可能性、おそらく急性", "Possible anterior myocardial infarction,probably acute", 3121, 85);
        insertResultRow(columns, 96, "陈旧性前壁心肌梗死", "前壁心筋梗塞、おそらく陳旧性", "Anterior myocardial infarction,probably old", 3133, 85);
        insertResultRow(columns, 97, "亚急性前壁心肌梗死", "前壁心筋梗塞、おそらく最近", "Anterior myocardial infarction,probably recent", 3132, 85);
        insertResultRow(columns, 98, "急性前壁心肌梗死", "前壁心筋梗塞、おそらく急性", "Anterior myocardial infarction,probably acute", 3131, 85);

        insertResultRow(columns, 99, "陈旧性前间壁心肌梗死待排", "前壁中隔心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out septal myocardial infarction,probably old", 3413, 86);
        insertResultRow(columns, 100, "亚急性前间壁心肌梗死待排", "前壁中隔心筋梗塞を否定しえず、おそらく最近", "Cannot rule out septal myocardial infarction,probably recent", 3412, 86);
        insertResultRow(columns, 101, "急性前间壁心肌梗死待排", "前壁中隔心筋梗塞を否定しえず、おそらく急性", "Cannot rule out septal myocardial infarction,probably acute", 3411, 86);
        insertResultRow(columns, 102, "可疑陈旧性前间壁心肌梗死", "前壁中隔心筋梗塞の可能性、おそらく陳旧性", "Possible septal myocardial infarction,probably old", 3423, 86);
        insertResultRow(columns, 103, "可疑亚急性前间壁心肌梗死", "前壁中隔心筋梗塞の可能性、おそらく最近", "Possible septal myocardial infarction,probably recent", 3422, 86);
        insertResultRow(columns, 104, "可疑急性前间壁心肌梗死", "前壁中隔心筋梗塞の可能性、おそらく急性", "Possible septal myocardial infarction,probably acute", 3421, 86);
        insertResultRow(columns, 105, "陈旧性前间壁心肌梗死", "前壁中隔心筋梗塞、おそらく陳旧性", "Septal myocardial infarction,probably old", 3433, 86);
        insertResultRow(columns, 106, "亚急性前间壁心肌梗死", "前壁中隔心筋梗塞、おそらく最近", "Septal myocardial infarction,probably recent", 3432, 86);
        insertResultRow(columns, 107, "急性前间壁心肌梗死", "前壁中隔心筋梗塞、おそらく急性", "Septal myocardial infarction,probably acute", 3431, 86);

        insertResultRow(columns, 108, "陈旧性侧壁心肌梗死待排", "側壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out lateral myocardial infarction,probably old", 3513, 87);
        insertResultRow(columns, 109, "亚急性侧壁心肌梗死待排", "側壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out lateral myocardial infarction,probably recent", 3512, 87);
        insertResultRow(columns, 110, "急性侧壁心肌梗死待排", "側壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out lateral myocardial infarction,probably acute", 3511, 87);
        insertResultRow(columns, 111, "可疑陈旧性侧壁心肌梗死", "側壁心筋梗塞の可能性、おそらく陳旧性", "Possible lateral myocardial infarction,probably old", 3523, 87);
        insertResultRow(columns, 112, "可疑亚急性侧壁心肌梗死", "側壁心筋梗塞の可能性、おそらく最近", "Possible lateral myocardial infarction,probably recent", 3522, 87);
        insertResultRow(columns, 113, "可疑急性侧壁心肌梗死", "側壁心筋梗塞の可能性、おそらく急性", "Possible lateral myocardial infarction,probably acute", 3521, 87);
        insertResultRow(columns, 114, "陈旧性侧壁心肌梗死", "側壁心筋梗塞、おそらく陳旧性", "Lateral myocardial infarction,probably old", 3533, 87);
        insertResultRow(columns, 115, "亚急性侧壁心肌梗死", "側壁心筋梗塞、おそらく最近", "Lateral myocardial infarction,probably recent", 3532, 87);
        insertResultRow(columns, 116, "急性侧壁心肌梗死", "側壁心筋梗塞、おそらく急性", "Lateral myocardial infarction,probably acute", 3531, 87);

        insertResultRow(columns, 117, "陈旧性下壁心肌梗死待排", "下壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out inferior myocardial infarction,probably old", 3613, 88);
        insertResultRow(columns, 118, "亚急性下壁心肌梗死待排", "下壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out inferior myocardial infarction,probably recent", 3612, 88);
        insertResultRow(columns, 119, "急性下壁心肌梗死待排", "下壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out inferior myocardial infarction,probably acute", 3611, 88);
        insertResultRow(columns, 120, "可疑陈旧性下壁心肌梗死", "下壁心筋梗塞の可能性、おそらく陳旧性", "Possible inferior myocardial infarction,probably old", 3623, 88);
        insertResultRow(columns, 121, "可疑亚急性下壁心肌梗死", "下壁心筋梗塞の可能性、おそらく最近", "Possible inferior myocardial infarction,probably recent", 3622, 88);
        insertResultRow(columns, 122, "可疑急性下壁心肌梗死", "下壁心筋梗塞の可能性、おそらく急性", "Possible inferior myocardial infarction,probably acute", 3621, 88);
        insertResultRow(columns, 123, "陈旧性下壁心肌梗死", "下壁心筋梗塞、おそらく陳旧性", "Inferior myocardial infarction,probably old", 3633, 88);
        insertResultRow(columns, 124, "亚急性下壁心肌梗死", "下壁心筋梗塞、おそらく最近", "Inferior myocardial infarction,probably recent", 3632, 88);
        insertResultRow(columns, 125, "急性下壁心肌梗死", "下壁心筋梗塞、おそらく急性", "Inferior myocardial infarction,probably acute", 3631, 88);

        insertResultRow(columns, 126, "陈旧性下壁及后壁心肌梗死待排", "下後壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out inferior myocardial infarction with posterior extension,probably old", 36132, 88);
        insertResultRow(columns, 127, "亚急性下壁及后壁心肌梗死待排", "下後壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out inferior myocardial infarction with posterior extension,probably recent", 36122, 88);
        insertResultRow(columns, 128, "急性下壁及后壁心肌梗死待排", "下後壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out inferior myocardial infarction with posterior extension,probably acute", 36112, 88);
        insertResultRow(columns, 129, "可疑陈旧性下壁及后壁心肌梗死", "下後壁心筋梗塞の可能性、おそらく陳旧性", "Possible inferior myocardial infarction with posterior extension,probably old", 36232, 88);
        insertResultRow(columns, 130, "可疑亚急性下壁及后壁心肌梗死", "下後壁心筋梗塞の可能性、おそらく最近", "Possible inferior myocardial infarction with posterior extension,probably recent", 36222, 88);
        insertResultRow(columns, 131, "可疑急性下壁及后壁心肌梗死", "下後壁心筋梗塞の可能性、おそらく急性", "Possible inferior myocardial infarction with posterior extension,probably acute", 36212, 88);
        insertResultRow(columns, 132, "陈旧性下壁及后壁心肌梗死", "下後壁心筋梗塞、おそらく陳旧性", "Inferior myocardial infarction with posterior extension,probably old", 36332, 88);
        insertResultRow(columns, 133, "亚急性下壁及后壁心肌梗死", "下後壁心筋梗塞、おそらく最近", "Inferior myocardial infarction with posterior extension,probably recent", 36322, 88);
        insertResultRow(columns, 134, "急性下壁及后壁心肌梗死", "下後壁心筋梗塞、おそらく急性", "Inferior myocardial infarction with posterior extension,probably acute", 36312, 88);

        // Abnormal Q-wave rows go back to the sub-groups by territory: 135 → 85, 136 → 86, 137 →
        // 87, 138 → 88.
        insertResultRow(columns, 135, "V3/V4异常Q波（心肌梗死的可能性待排）", "Ｖ３／Ｖ４誘導に異常Ｑ波", "Abnormal Q wave in lead V3/V4", 31131, 85);
        insertResultRow(columns, 136, "V1/V2异常Q波（心肌梗死的可能性待排）", "Ｖ１／Ｖ２誘導に異常Ｑ波", "Abnormal Q wave in lead V1/V2", 34131, 86);
        insertResultRow(columns, 137, "I/AVL/V5/V6异常Q波（心肌梗死的可能性待排）", "Ⅰ／aVL／Ｖ５／Ｖ６誘導に異常Ｑ波", "Abnormal Q wave in lead I/AVL/V5/V6", 35131, 87);
        insertResultRow(columns, 138, "II/AVF异常Q波（心肌梗死的可能性待排）", "Ⅱ／aVF誘導に異常Ｑ波", "Abnormal Q wave in lead II/AVF", 36131, 88);

        insertResultRow(columns, 139, "心肌缺血", "心筋虚血", "Subendocardial ischemia", 0, 5);
        insertResultRow(columns, 140, "心肌损伤", "心筋傷害", "Subendocardial injury", 0, 5);
        insertResultRow(columns, 141, "ST段降低", "ＳＴ下降", "ST depression", 0, 5);
        insertResultRow(columns, 142, "ST段抬高", "ＳＴ上昇", "ST elevation", 4038, 5);
        insertResultRow(columns, 143, "早期复极", "早期再分極", "Early repolarization", 0, 5);
        insertResultRow(columns, 144, "急性心包炎", "急性心内膜炎の可能性", "Possible acute pericarditis", 40304, 5);
        insertResultRow(columns, 145, "T波变异", "Ｔ波異常", "T wave abnormality", 0, 5);

        // Ischemia and injury findings nest under rows 139 and 140, which are themselves children
        // of group 5.
        insertResultRow(columns, 146, "可疑前壁心肌缺血", "Ｔ波異常、前壁心筋虚血の可能性", "T wave abnormality, possible anterior ischemia", 4164, 139);
        insertResultRow(columns, 147, "前壁心肌缺血", "Ｔ波異常、前壁心筋虚血", "T wave abnormality, consistent with anterior ischemia", 4165, 139);
        insertResultRow(columns, 148, "可疑侧壁心肌缺血", "Ｔ波異常、側壁心筋虚血の可能性", "T wave abnormality, possible lateral ischemia", 4564, 139);
        insertResultRow(columns, 149, "侧壁心肌缺血", "Ｔ波異常、側壁心筋虚血", "T wave abnormality, consistent with lateral ischemia", 4565, 139);
        insertResultRow(columns, 150, "可疑下壁心肌缺血", "Ｔ波異常、下壁心筋虚血の可能性", "T wave abnormality, possible inferior ischemia", 4664, 139);
        insertResultRow(columns, 151, "下壁心肌缺血", "Ｔ波異常、下壁心筋虚血", "T wave abnormality, consistent with inferior ischemia", 4665, 139);

        insertResultRow(columns, 152, "可疑前壁心肌损伤", "前壁心筋傷害の可能性", "Possible anterior subepicardial injury", 4136, 140);
        insertResultRow(columns, 153, "前壁心肌损伤", "前壁心筋傷害", "Anterior subepicardial injury", 4137, 140);
        insertResultRow(columns, 154, "可疑侧壁心肌损伤", "高位側壁心筋傷害の可能性", "Possible lateral subepicardial injury", 4536, 140);
        insertResultRow(columns, 155, "侧壁心肌损伤", "高位側壁心筋傷害", "Lateral subepicardial injury", 4537, 140);
        insertResultRow(columns, 156, "可疑下壁心肌损伤", "下壁心筋傷害の可能性", "Possible inferior subepicardial injury", 4636, 140);
        insertResultRow(columns, 157, "下壁心肌损伤", "下壁心筋傷害", "Inferior subepicardial injury", 4637, 140);

        insertResultRow(columns, 158, "ST段降低，可能为洋地黄作用", "ＳＴ下降、おそらくジギタリス効果", "ST depresssion, possible digitalis effect", 40106, 141);

        insertResultRow(columns, 159, "轻度的ST段低下", "軽度のＳＴ下降", "Minimal ST depression", 4011, 141);
        insertResultRow(columns, 160, "轻度的ST段低下，可能为洋地黄作用", "軽度のＳＴ下降、おそらくジギタリス効果", "Minimal ST depression, possible digitalis effect", 40116, 141);

        insertResultRow(columns, 161, "中度的ST段低下", "中等度のＳＴ下降", "Moderate ST depression", 4012, 141);
        insertResultRow(columns, 162, "中度的ST段低下，可能为洋地黄作用", "中等度のＳＴ下降、おそらくジギタリス効果", "Moderate ST depression, possible digitalis effect", 40126, 141);

        insertResultRow(columns, 163, "显著的ST段低下，可能为心肌损伤", "著明なＳＴ下降、おそらく心筋傷害", "Marked ST depression, possible subendocardial injury", 4016, 141);
        insertResultRow(columns, 164, "显著的ST段低下，可能为心肌损伤或洋地黄作用", "著明なＳＴ下降、おそらく心筋傷害またはジギタリス効果", "Marked ST depression, possible subendocardial injury or digitalis", 40166, 141);
        insertResultRow(columns, 165, "显著的ST段低下，符合心肌损伤", "著明なＳＴ下降、心筋傷害", "Marked ST depression consistent with subendocardial injury", 4017, 141);

        insertResultRow(columns, 166, "ST段J点型降低，可能正常", "ＳＴ接合部Ｊ型下降、おそらく正常", "Junctional ST depression, probably normal", 4021, 141);
        insertResultRow(columns, 167, "ST段J点型降低", "異常なＳＴ接合部Ｊ型下降", "Abnormal junctional ST depression", 4023, 141);

        insertResultRow(columns, 168, "ST段抬高，可能为早期复极综合症", "ＳＴ上昇、おそらく早期再分極", "ST elevation, probably early repolarization", 40302, 143);
        insertResultRow(columns, 169, "早期复极综合症", "早期再分極", "Early repolarization", 40303, 143);

        insertResultRow(columns, 170, "T波高耸，可能为高血钾症", "高いＴ波、おそらく高カリウム血症", "Tall T wave, possible hyperkalemia", 4050, 145);
        insertResultRow(columns, 171, "T波异常", "非特異的Ｔ波異常", "Nonspecific T wave abnormality", 4068, 145);
        insertResultRow(columns, 172, "非特异性的T波异常，可能为洋地黄作用", "非特異的Ｔ波異常、おそらくジギタリス効果", "Nonspecific T wave abnormality, possible digitalis effect", 40686, 145);

        insertResultRow(columns, 173, "可疑前间壁心肌损伤", "前壁中隔心筋傷害の可能性", "Possible septal subepicardial injury", 4436, 140);
        insertResultRow(columns, 174, "前间壁心肌损伤", "前壁中隔心筋傷害", "Septal subepicardial injury", 4437, 140);



        insertResultRow(columns, 175, "可疑右心房肥厚", "右房肥大の可能性", "Possible right atrial enlargement", 6120, 7);
        insertResultRow(columns, 176, "右心房肥厚", "右房肥大", "Right atrial enlargement", 6130, 7);
        insertResultRow(columns, 177, "可疑左心房肥厚", "左房肥大の可能性", "Possible left atrial enlargement", 6220, 7);
        insertResultRow(columns, 178, "左心房肥厚", "左房肥大", "Left atrial enlargement", 6230, 7);

        insertResultRow(columns, 179, "电轴轻度右偏", "軽度な右軸偏位", "Moderate right axis deviation", 7102, 8);
        insertResultRow(columns, 180, "电轴右偏", "右軸偏位", "Abnormal right axis deviation", 7100, 8);
        insertResultRow(columns, 181, "电轴轻度左偏", "軽度な左軸偏位", "Moderate left axis deviation", 7202, 8);
        insertResultRow(columns, 182, "电轴左偏", "左軸偏位", "Abnormal left axis deviation", 7200, 8);
        insertResultRow(columns, 183, "电轴重度右偏", "不定軸", "Indeterminate axis", 7300, 8);
        insertResultRow(columns, 184, "S1-S2-S3综合症", "Ｓ１-Ｓ２-Ｓ３パターン", "S1-S2-S3 pattern", 7400, 8);
        insertResultRow(columns, 185, "QRS-T夹角异常", "ＱＲＳ-Ｔ夾角異常", "Abnormal QTS-T angle", 7500, 8);

        insertResultRow(columns, 186, "可疑慢性肺原性心脏病", "肺性心の疑い", "Consistent with pulmonary disease", 8003, 9);
        insertResultRow(columns, 187, "低电压", "低電位", "Low QRS voltage", 8100, 9);
        insertResultRow(columns, 188, "肢导联低电压", "四肢誘導の低電位", "Low QRS voltage in limb leads", 8101, 9);
        insertResultRow(columns, 189, "胸导联低电压", "胸部誘導の低電位", "Low QRS voltage in chest leads", 8102, 9);

        insertResultRow(columns, 190, "右位心", "右胸心", "Dextrocardia", 8200, 9);

        insertResultRow(columns, 191, "QTc间期延长", "QT延長", "Long QT interval", 8304, 9);
        insertResultRow(columns, 192, "QTc间期短缩", "QT短縮", "Short QT interval", 8305, 9);

        insertResultRow(columns, 193, "左右上肢电极反接", "四肢電極付け違いの疑い?", "ARM LEADS REVERSED", 101, 9);

        // Row 195 is placed under 145, the T-wave abnormality sub-group, not directly under group
        // 5.
        insertResultRow(columns, 195, "ST-T异常", "非特異的ＳＴ－Ｔ波異常", "Nonspecific ST & T wave abnormality", 4048, 145);


        insertResultRow(columns, 196, "DDD起搏心电图", "ＤＤＤペースメーカ心電図", "DDD pacemaker ecg", 16008, 2);
        insertResultRow(columns, 197, "起搏心电图", "ペースメーカ心電図", "pacemaker ecg", 16009, 2);

        insertResultRow(columns, 198, "房室传导阻滞，n:1型", "房室ブロック，n:1房室伝導", "AV block, n:1 type", 2234, 3);
        insertResultRow(columns, 199, "三度房室传导阻滞", "第3度房室ブロック", "3rd degree AV block", 2235, 3);

        // Rows 200–208 are the same rows, with the same values, that the version-3 upgrade step
        // inserts, so new and upgraded catalogues match. Their Japanese names are empty strings.
        insertResultRow(columns, 200, "室上性期前收缩形成三联律", "", "Supraventricular premature complexes in a pattern of trigeminy", 1476, 2);
        insertResultRow(columns, 201, "室上性期前收缩成对", "", "Supraventricular premature complexes in a pattern of couplet", 1477, 2);
        insertResultRow(columns, 202, "阵发性室上性期前收缩", "", "Paroxysmal supraventricular premature complexes", 1478, 2);

        insertResultRow(columns, 203, "室性期前收缩形成三联律", "", "Ventricular premature complexes in a pattern of trigeminy", 1576, 2);
        insertResultRow(columns, 204, "室性期前收缩成对", "", "Ventricular premature complexes in a pattern of couplet", 1577, 2);
        insertResultRow(columns, 205, "阵发性室性期前收缩", "", "Paroxysmal ventricular premature complexes", 1578, 2);

        insertResultRow(columns, 206, "异位性期前收缩形成三联律", "", "Ectopic premature complexes in a pattern of trigeminy", 1976, 2);
        insertResultRow(columns, 207, "异位性期前收缩成对", "", "Ectopic premature complexes in a pattern of couplet", 1977, 2);
        insertResultRow(columns, 208, "阵发性异位性期前收缩", "", "Paroxysmal ectopic premature complexes", 1978, 2);

        // Rows 209–215 match the version-4 upgrade step and carry only a Chinese name; both other
        // name columns are empty strings.
        insertResultRow(columns, 209, "预激综合征", "", "", 2800, 2);

        insertResultRow(columns, 210, "肢导联异常Q波", "", "", 3700, 3);
        insertResultRow(columns, 211, "胸导联异常Q波", "", "", 3710, 3);
        insertResultRow(columns, 212, "肢/胸导联异常Q波", "", "", 3720, 3);

        insertResultRow(columns, 213, "心肌损伤", "", "", 4700, 4);
        insertResultRow(columns, 214, "心肌缺血", "", "", 4710, 4);
        insertResultRow(columns, 215, "ST段压低", "", "", 4720, 4);

        // Marking the transaction successful before endTransaction makes endTransaction commit
        // rather than roll back.
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
    }

    /**
     * Fills one ECG_RESULT_TAB row. The integers are turned into strings because insertRow binds
     * only strings, and SQLite's integer affinity on ID, Code and ParentID stores them back as
     * numbers. ManualInputMark is always "0" here.
     */
    private void insertResultRow(String[] columnNames, int id, String cName, String jName, String eName, int code, int parentID) {
        insertRow("ECG_RESULT_TAB", columnNames, new String[] {String.valueOf(id), cName, jName, eName, String.valueOf(code), String.valueOf(parentID), String.valueOf(0)});
    }


    /**
     * Builds "insert into <table> ( c1,c2 ) values ( ?,? )" and binds columnValues to the
     * placeholders. With table "T" and columns {"A","B"} the SQL is "insert into T ( A,B )  values
     * ( ?,? ) ". The table and column names are pasted into the SQL text, but values only travel
     * as bound arguments.
     */
    public boolean insertRow(String tableName, String[] columnNames, String[] columnValues) {
        boolean status = false;
        // Returns false without touching the database if either array is null or the counts
        // differ, since the number of placeholders follows the column count and must equal the
        // number of bound values.
        if (columnNames != null && columnValues != null &&
                columnNames.length == columnValues.length)
        {
            // Empties the shared builder so text from the previous call cannot leak into this
            // statement.
            sqlBuilder.delete(0, sqlBuilder.length());
            sqlBuilder.append("insert into ");
            sqlBuilder.append(tableName);
            sqlBuilder.append(" ( ");
            // Comma-joins the column names, leaving out the separator after the last name.
            for (int i = 0; i < columnNames.length; i++) {
                sqlBuilder.append(columnNames[i]);
                if (i != columnNames.length - 1) {
                    sqlBuilder.append(",");
                }
            }
            sqlBuilder.append(" ) ");
            sqlBuilder.append(" values ");
            sqlBuilder.append(" ( ");
            // One "?" per column, joined the same way, so the placeholder count always equals
            // columnNames.length.
            for (int j = 0; j < columnNames.length; j++) {
                sqlBuilder.append("?");
                if (j != columnNames.length - 1) {
                    sqlBuilder.append(",");
                }
            }
            sqlBuilder.append(" ) ");
            // Errors from execSQL are thrown as exceptions rather than reported through the return
            // value. A true result only means the statement ran without throwing.
            getDatabase().execSQL(sqlBuilder.toString(), columnValues);
            status = true;
        }
        return status;
    }


    /**
     * Runs only when the database file has no schema yet, and creates both tables with no rows. It
     * caches db so that getDatabase returns this connection instead of asking SQLiteOpenHelper to
     * open the database again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createDataTableSql);
        db.execSQL(createResultTableSql);
        // Keeps the connection being created, so later calls through getDatabase use it.
        database = db;
    }

    /**
     * Migrates one version step per loop pass, starting from oldVersion. From 2 to 5, for example,
     * version 2 rebuilds ECG_DATA_TAB, 3 adds rows 200–208 and 4 adds rows 209–215, after which
     * version becomes 5 and the loop stops. Versions with no case, such as 1, pass through without
     * any change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Guard for a call where the stored version is not older than the target; nothing is
        // changed then.
        if (oldVersion >= newVersion) {
            return;
        }

        // Same column order as in fillResultTable, so insertResultRow's values line up.
        String[] columnNames = new String[] {  "ID", "ChineseName", "JapaneseName", "EnglishName", "Code", "ParentID", "ManualInputMark"  };

        int version = oldVersion;
        while (version < newVersion) {
            switch (version) {

                case 2:
                    // Rebuild ECG_DATA_TAB with the current column layout, carrying the old rows over
                    db.execSQL("alter table  ECG_DATA_TAB rename to _temp_tab");
                    // After the old table is renamed, the new table is created from the current
                    // schema, which includes PatientInfoOnly.
                    db.execSQL(createDataTableSql);
                    // The select list is matched to the insert list by position. The old
                    // SynchronizationMark goes into PatientInfoOnly, the old UpLoadMark goes into
                    // SynchronizationMark, and UpLoadMark is set to 0 for every carried-over row.
                    String sql = "insert into ECG_DATA_TAB(" +
                            "ID, Name, Age, Gender, " +
                            "Birthday_Day, Birthday_Year, Birthday_Month, " +
                            "PatientInfoOnly, checkDate, checkTime, " +
                            "HeartRate, RecordSecond, UpLoadMark, SynchronizationMark, " +
                            "FileName) " +
                            "select ID, Name, Age, Gender, " +
                            "Birthday_Day, Birthday_Year, Birthday_Month, " +
                            "SynchronizationMark, checkDate, checkTime, " +
                            "HeartRate, RecordSecond, 0, UpLoadMark, " +
                            "FileName from _temp_tab";
                    db.execSQL(sql);
                    // Removes the renamed copy once its rows are in the new table.
                    db.execSQL("drop table if exists _temp_tab");
                    break;

                case 3:
                    // insertRow writes through getDatabase(), so the field is pointed at the
                    // connection being upgraded. Otherwise getDatabase would ask SQLiteOpenHelper
                    // for the database while it is still being opened.
                    database = db;
                    // The nine inserts share one transaction and are committed together.
                    getDatabase().beginTransaction();
                    insertResultRow(columnNames, 200, "室上性期前收缩形成三联律", "", "Supraventricular premature complexes in a pattern of trigeminy", 1476, 2);
                    insertResultRow(columnNames, 201, "室上性期前收缩成对", "", "Supraventricular premature complexes in a pattern of couplet", 1477, 2);
                    insertResultRow(columnNames, 202, "阵发性室上性期前收缩", "", "Paroxysmal supraventricular premature complexes", 1478, 2);

                    insertResultRow(columnNames, 203, "室性期前收缩形成三联律", "", "Ventricular premature complexes in a pattern of trigeminy", 1576, 2);
                    insertResultRow(columnNames, 204, "室性期前收缩成对", "", "Ventricular premature complexes in a pattern of couplet", 1577, 2);
                    insertResultRow(columnNames, 205, "阵发性室性期前收缩", "", "Paroxysmal ventricular premature complexes", 1578, 2);

                    insertResultRow(columnNames, 206, "异位性期前收缩形成三联律", "", "Ectopic premature complexes in a pattern of trigeminy", 1976, 2);
                    insertResultRow(columnNames, 207, "异位性期前收缩成对", "", "Ectopic premature complexes in a pattern of couplet", 1977, 2);
                    insertResultRow(columnNames, 208, "阵发性异位性期前收缩", "", "Paroxysmal ectopic premature complexes", 1978, 2);
                    getDatabase().setTransactionSuccessful();
                    getDatabase().endTransaction();
                    // Clears the cache again, so the connection is stored by getDatabase once
                    // opening finishes rather than left over from inside the upgrade.
                    database = null;
                    break;

                case 4:
                    // Same pattern as version 3: cache db for insertRow, insert in one
                    // transaction, then clear the cache.
                    database = db;
                    getDatabase().beginTransaction();
                    insertResultRow(columnNames, 209, "预激综合征", "", "", 2800, 2);

                    insertResultRow(columnNames, 210, "肢导联异常Q波", "", "", 3700, 3);
                    insertResultRow(columnNames, 211, "胸导联异常Q波", "", "", 3710, 3);
                    insertResultRow(columnNames, 212, "肢/胸导联异常Q波", "", "", 3720, 3);

                    insertResultRow(columnNames, 213, "心肌损伤", "", "", 4700, 4);
                    insertResultRow(columnNames, 214, "心肌缺血", "", "", 4710, 4);
                    insertResultRow(columnNames, 215, "ST段压低", "", "", 4720, 4);
                    getDatabase().setTransactionSuccessful();
                    getDatabase().endTransaction();

                    database = null;
                    break;
            }

            // Advances one step at a time, so every case from oldVersion up to newVersion − 1
            // runs, in order.
            version++;
        }
        // Writes schema version 5 explicitly rather than newVersion. The constructor passes 5, so
        // the two are equal.
        db.setVersion(5);
    }

    /**
     * Runs a raw SQL query with bound selection arguments. Any exception, including failing to
     * open the database, is swallowed and null is returned, so callers must check for null before
     * using the cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {}
        return cursor;
    }
}
