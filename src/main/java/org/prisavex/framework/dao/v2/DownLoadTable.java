/*
 * Keeps per-account records of audio download tasks in one SQLite table and reads them back in
 * several shapes. save and updateState first call hasItem to find a row by account, grade id, unit
 * name, audio id and material id: save then updates or inserts, and updateState only updates. The
 * readers return flat MeterialFile lists, grades holding per-unit counts of each download state,
 * or one unit's audio list. They all use the shared static cursor column readers. Every query and
 * write is scoped by the static SET_ACCOUNT, so updateAccount has to run before the table is used
 * for a given account.
 */
package org.prisavex.framework.dao.v2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.task.ResultCallback;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.entity.DownStatus;
import com.ralberen.remote.entity.GradeItem;
import com.ralberen.remote.entity.UnitAudioFile;
import com.ralberen.remote.entity.UnitEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.AbstractTable;
import org.prisavex.framework.dao.DataBaseManager;
import org.prisavex.framework.util.StringCompat;

public class DownLoadTable extends AbstractTable {
    private String TAG = DownLoadTable.class.getSimpleName();
    /**
     * Marks a stored path as relative. foramtFileUri swaps it for a directory, and
     * readUnitAsAudioList writes the same literal when it shortens paths.
     */
    public static final String FILE_PLACEHOLDER = "F:";

    /**
     * The order of COLUMNS differs from the column order in create, which does no harm because
     * every reader looks columns up by name.
     */
    public final static class Fields implements BaseColumns {
        public static final String TAB_NAME = "_DOWNLOAD_V2";
        public static final String DATA_ACCOUNT = "_DATA_ACCOUNT";
        public static final String DATA_GRADE_NAME = "_DATA_GRADE_NAME";
        public static final String DATA_GRADE_ID = "_DATA_GRADE_ID";
        public static final String DATA_UNIT_NAME = "_DATA_UNIT_NAME";
        public static final String DATA_AUDIO_NAME = "_DATA_AUDIO_NAME";
        public static final String DATA_AUDIO_ID = "_DATA_AUDIO_ID";
        public static final String DATA_MATERIAL_ID = "_DATA_MATERIAL_ID";
        public static final String DATA_STATE = "_DATA_STATE";
        public static final String DATA_FILE = "_DATA_FILE";
        public static final String DATA_URL = "_DATA_URL";
        public static final String DATA_GRADE_ORDER = "_DATA_GRADE_ORDER";
        public static final String DATA_UNIT_ORDER = "_DATA_UNIT_ORDER";
        public static final String DATA_CREATE_TIME = "_DATA_TIME";

        public static final String[] COLUMNS = new String[]{
                _ID, DATA_ACCOUNT, DATA_GRADE_NAME, DATA_GRADE_ID, DATA_UNIT_NAME, DATA_MATERIAL_ID, DATA_AUDIO_NAME, DATA_AUDIO_ID,
                DATA_STATE, DATA_FILE, DATA_URL, DATA_GRADE_ORDER, DATA_UNIT_ORDER, DATA_CREATE_TIME
        };
    }

    /**
     * Row holder for one download record. readDownLoadError fills every field except itemId, while
     * readUnitList leaves groupId, audioId and both order fields at their defaults.
     */
    public final static class MeterialFile {
        public String groupName;
        public String groupId;
        public String unitName;
        public String audioName;
        public String audioId;
        public int state;
        public String mid;
        public String file;
        public int itemId;
        public String url;
        public int grade_order;
        public int unit_order;
        public int id;

        /**
         * Counts the entries whose state is 1, the value of STATE_DOWNLOAD_OK, and a null list
         * counts as 0. Example: states 1, 0, 1, 2 give 2.
         */
        public static int sizeDownload(List<MeterialFile> downloadFiles) {
            int size = 0;
            if (downloadFiles != null) {
                for (MeterialFile file : downloadFiles) {
                    if (file.state == 1) {
                        size++;
                    }
                }
            }
            return size;
        }
    }

    /**
     * Each column reader resolves its column by name on every call, so the cursor's projection
     * must include that column; the readers are shared by all list-building methods below.
     */
    static int getId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields._ID));
    }

    static String getGroupName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_GRADE_NAME));
    }

    static String getGradeId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_GRADE_ID));
    }

    static String getUnitName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_UNIT_NAME));
    }

    static String getAudioName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_AUDIO_NAME));
    }

    static String getAudioId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_AUDIO_ID));
    }

    static String getMid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_MATERIAL_ID));
    }

    static String getUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_URL));
    }

    static int getState(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.DATA_STATE));
    }

    static String getFile(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_FILE));
    }

    static int getGradeOrder(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.DATA_GRADE_ORDER));
    }

    static int getUnitOrder(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.DATA_UNIT_ORDER));
    }

    static String getCreateTime(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_CREATE_TIME));
    }

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static DownLoadTable instance;
    /**
     * Values stored in DATA_STATE and counted by queryDownload and readGradeAsUnitList.
     */
    public static final int STATE_DOWNLOAD_START = 0;
    public static final int STATE_DOWNLOAD_OK = 1;
    public static final int STATE_DOWNLOAD_ERROR = 2;

    public static DownLoadTable getInstance() {
        if (instance == null) {
            instance = new DownLoadTable();
        }
        return instance;
    }

    private DownLoadTable() {
        //do nothing
    }

    private static String SET_ACCOUNT = "";

    @Override
    public void create(SQLiteDatabase sqLiteDatabase) {
        DataBaseManager.execSQL(sqLiteDatabase, "CREATE TABLE " + Fields.TAB_NAME + " (" +
                Fields._ID + " INTEGER PRIMARY KEY," +

                Fields.DATA_ACCOUNT + " TEXT," +
                Fields.DATA_GRADE_NAME + " TEXT," +
                Fields.DATA_GRADE_ID + " TEXT," +
                Fields.DATA_UNIT_NAME + " TEXT," +
                Fields.DATA_AUDIO_NAME + " TEXT," +
                Fields.DATA_AUDIO_ID + " TEXT," +
                Fields.DATA_MATERIAL_ID + " TEXT," +
                Fields.DATA_STATE + " INTEGER," +
                Fields.DATA_GRADE_ORDER + " INTEGER," +
                Fields.DATA_UNIT_ORDER + " INTEGER," +
                Fields.DATA_CREATE_TIME + " TEXT," +
                Fields.DATA_URL + " TEXT," +
                //图片，语音，文件地址
                Fields.DATA_FILE + " TEXT);");
    }

    /**
     * The argument is matched against the material id. The rows are read before the delete because
     * their file paths can no longer be read afterwards. Any exception ends the method with
     * nothing reported.
     */
    public void deleteGradeUnit(String unit) {
        try {
            List<MeterialFile> files = readUnitList(unit);
            DataBaseManager.getInstance().getWritableDatabase().delete(Fields.TAB_NAME,
                    Fields.DATA_ACCOUNT + "=? AND " + Fields.DATA_MATERIAL_ID + "=?", new String[]{SET_ACCOUNT, unit});
            for (MeterialFile file : files) {
                FileUtil.delFile(file.file);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Writes one record for the current account, overwriting all columns of an existing match. The
     * return value differs by path: the count of updated rows for an overwrite, and the new row id
     * or -1 for an insert.
     */
    public long save(String gradeName, String gradeId, String unit, String mid, String audio, String audioId, String url, String file,
                     int state, int gradeOrder, int unitOrder) {
        ContentValues values = new ContentValues();
        values.put(Fields.DATA_ACCOUNT, SET_ACCOUNT);
        values.put(Fields.DATA_GRADE_ID, gradeId);
        values.put(Fields.DATA_GRADE_NAME, gradeName);
        values.put(Fields.DATA_UNIT_NAME, unit);
        values.put(Fields.DATA_MATERIAL_ID, mid);
        values.put(Fields.DATA_AUDIO_NAME, audio);
        values.put(Fields.DATA_AUDIO_ID, audioId);
        values.put(Fields.DATA_URL, url);
        values.put(Fields.DATA_FILE, file);
        values.put(Fields.DATA_STATE, state);
        values.put(Fields.DATA_GRADE_ORDER, gradeOrder);
        values.put(Fields.DATA_UNIT_ORDER, unitOrder);
        // Creation time is stored as whole seconds in text, for example 12345678 ms gives "12345",
        // and readUnitAsAudioList passes it on as is.
        values.put(Fields.DATA_CREATE_TIME, String.valueOf(System.currentTimeMillis() / 1000));

        SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
        int id = hasItem(String.valueOf(gradeId), unit, audioId, mid);
        if (id > -1) {
            //存在则覆盖掉
            return database.update(Fields.TAB_NAME, values, Fields._ID + "=?", new String[]{String.valueOf(id)});
        } else {
            //不存在则添加一天记录
            id = (int) database.insert(Fields.TAB_NAME, null, values);
            if (apiCall != null) {
                apiCall.onSuccess();
            }
            return id;
        }
    }

    /**
     * Changes only the state column and never inserts. When no row matches, it returns -1 and
     * still notifies apiCall.
     */
    public long updateState(String gradeId, String unit, String audioId, String mid, int state) {

        ContentValues values = new ContentValues();
        values.put(Fields.DATA_STATE, state);

        SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
        int id = hasItem(gradeId, unit, audioId, mid);
        if (id > -1) {
            //存在则覆盖掉
            return database.update(Fields.TAB_NAME, values, Fields._ID + "=?", new String[]{String.valueOf(id)});
        } else {
            if (apiCall != null) {
                apiCall.onSuccess();
            }
            return id;
        }
    }

    /**
     * Returns the _ID of the first row that matches all five values for the current account, or
     * -1. save and updateState depend on it to choose between update and insert.
     */
    public int hasItem(String gradeId, String unit, String audioId, String mid) {
        SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
        Cursor cursor = database.query(getTableName(), getProjection(), Fields.DATA_ACCOUNT + "=? AND " +
                Fields.DATA_GRADE_ID + "=? AND " +
                Fields.DATA_UNIT_NAME + "=? AND " +
                Fields.DATA_AUDIO_ID + "=? AND " +
                Fields.DATA_MATERIAL_ID + "=?", new String[]{SET_ACCOUNT, gradeId, unit, audioId, mid}, null, null, null);
        if (hasData(cursor)) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex(Fields._ID));
            closeCurosr(cursor);
            return id;
        }
        closeCurosr(cursor);
        return -1;
    }

    /**
     * Runs the same lookup as hasItem but returns the id only when that row's state equals
     * STATE_DOWNLOAD_OK. A missing row and a row in any other state both give -1.
     */
    public int hasItemDownLoadError(String gradeId, String unit, String audioId, String mid) {
        SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
        Cursor cursor = database.query(getTableName(), getProjection(), Fields.DATA_ACCOUNT + "=? AND " +
                Fields.DATA_GRADE_ID + "=? AND " +
                Fields.DATA_UNIT_NAME + "=? AND " +
                Fields.DATA_AUDIO_ID + "=? AND " +
                Fields.DATA_MATERIAL_ID + "=?", new String[]{SET_ACCOUNT, gradeId, unit, audioId, mid}, null, null, null);
        if (hasData(cursor)) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex(Fields._ID));
            // Example: a matching row in state 2 yields -1, and the same row in state 1 yields its
            // _ID.
            id = getState(cursor) == STATE_DOWNLOAD_OK ? id : -1;
            closeCurosr(cursor);
            return id;
        }
        closeCurosr(cursor);
        return -1;
    }

    /**
     * Counts the current account's rows per state. All three keys start at 0 so a state with no
     * rows still appears. Example: states 1, 1, 0 give downloaded 2, download 1, downloadfailure
     * 0. Rows in any state outside 0 to 2 are not counted.
     */
    public Map<String, Integer> queryDownload() {
        SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
        // The count is aliased as value and the state column is selected by its own name, so both
        // can be found by getColumnIndex below.
        Cursor cursor = database.rawQuery("SELECT count(*) as value," + "`" + Fields.DATA_STATE + "`" + " FROM " +
                getTableName() + " where " + Fields.DATA_ACCOUNT + "=? " + " group by " + Fields.DATA_STATE,
                new String[]{String.valueOf(SET_ACCOUNT)});
        Map<String, Integer> result = new HashMap<>();
        result.put("downloaded", 0);
        result.put("downloadfailure", 0);
        result.put("download", 0);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int groupIndex = cursor.getColumnIndex(Fields.DATA_STATE);
                int valueIndex = cursor.getColumnIndex("value");
                int state = cursor.getInt(groupIndex);
                int value = cursor.getInt(valueIndex);
                if (state == STATE_DOWNLOAD_OK) {
                    result.put("downloaded", value);
                }
                if (state == STATE_DOWNLOAD_ERROR) {
                    result.put("downloadfailure", value);
                }
                if (state == STATE_DOWNLOAD_START) {
                    result.put("download", value);
                }
                cursor.moveToNext();
            }
        }
        closeCurosr(cursor);

        // Logs the finished map as JSON under TAG.
        L.i(TAG, JSON.toJSONString(result));

        return result;
    }

    @Override
    protected String getTableName() {
        return Fields.TAB_NAME;
    }

    @Override
    protected String[] getProjection() {
        return Fields.COLUMNS;
    }

    /**
     * Every query and write filters on SET_ACCOUNT. It stays "" until this is called (and until the
     * first login), so it must run after the account changes or the rows of the old account stay in
     * use.
     */
    public static final void updateAccount() {
        SET_ACCOUNT = Lite.kvCache.read(Keys.KEY_LAST_ACCOUNT, "");
    }

    /**
     * Callback run by save after an insert and by updateState when no row matched; both calls are
     * skipped while it is null.
     */
    private ResultCallback apiCall;

    /**
     * Returns every row of the current account whose state is not STATE_DOWNLOAD_OK, so rows still
     * in the start state are included along with failed ones. No order is requested.
     */
    public List<MeterialFile> readDownLoadError() {
        List<MeterialFile> files = new ArrayList<>();
        Cursor cursor = list(Fields.DATA_ACCOUNT + "=? AND " + Fields.DATA_STATE + "!=?", new String[]{SET_ACCOUNT, String.valueOf(STATE_DOWNLOAD_OK)}, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MeterialFile file = new MeterialFile();
                file.groupName = getGroupName(cursor);
                file.groupId = getGradeId(cursor);
                file.unitName = getUnitName(cursor);
                file.audioName = getAudioName(cursor);
                file.audioId = getAudioId(cursor);
                file.mid = getMid(cursor);
                file.file = getFile(cursor);
                file.url = getUrl(cursor);
                file.state = getState(cursor);
                file.grade_order = getGradeOrder(cursor);
                file.unit_order = getUnitOrder(cursor);
                file.id = getId(cursor);
                files.add(file);
                cursor.moveToNext();
            }
        }
        closeCurosr(cursor);
        return files;
    }

    /**
     * The argument is matched against the material id. Rows come back in ascending _ID order,
     * which is insertion order.
     */
    public List<MeterialFile> readUnitList(String type) {
        List<MeterialFile> files = new ArrayList<>();
        Cursor cursor = list(Fields.DATA_ACCOUNT + "=? AND " + Fields.DATA_MATERIAL_ID + "=?", new String[]{SET_ACCOUNT, type}, null, Fields._ID + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MeterialFile file = new MeterialFile();
                file.groupName = getGroupName(cursor);
                file.unitName = getUnitName(cursor);
                file.audioName = getAudioName(cursor);
                file.mid = getMid(cursor);
                file.file = getFile(cursor);
                file.url = getUrl(cursor);
                file.state = getState(cursor);
                file.id = getId(cursor);
                files.add(file);
                cursor.moveToNext();
            }
        }
        closeCurosr(cursor);
        return files;
    }

    /**
     * Builds one GradeItem per grade id and name pair. Each grade holds UnitEntity objects keyed
     * by unit name and material id, and each unit counts its rows per download state. Any
     * exception is swallowed and the grades built so far are returned.
     */
    public List<GradeItem> readGradeAsUnitList() {
        List<GradeItem> files = new ArrayList<>();
        GradeItem file;
        UnitEntity unit;
        Map<String, GradeItem> tempGradeList = new HashMap<>();
        Map<String, UnitEntity> tempUnitList = new HashMap<>();
        try {
            // Rows come sorted by grade id and grade name first, so the rows of one grade arrive
            // together, and tempUnitList is cleared when a new grade key appears.
            Cursor cursor = list(Fields.DATA_ACCOUNT + "=?", new String[]{SET_ACCOUNT}, null,
                    Fields.DATA_GRADE_ID + " ASC, " + Fields.DATA_GRADE_NAME + " ASC, " + Fields.DATA_GRADE_ORDER + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    //分组
                    String groupName = getGroupName(cursor);
                    int state = getState(cursor);
                    String gradeId = getGradeId(cursor);
                    // Grade and unit keys are both built with StringCompat.string from two column
                    // values.
                    String grade = StringCompat.string(gradeId, groupName);
                    file = tempGradeList.get(grade);

                    if (file == null) {
                        file = new GradeItem();
                        file.setGrade_order(getGradeOrder(cursor));
                        file.setGradeid(gradeId);
                        file.setGradename(groupName);

                        tempGradeList.put(grade, file);

                        //下一个分类
                        tempUnitList.clear();
                    }

                    String key = StringCompat.string(getUnitName(cursor), getMid(cursor));
                    unit = tempUnitList.get(key);

                    // A unit seen for the first time gets a fresh DownStatus and no audio list.
                    // Its order comes from this first row.
                    if (unit == null) {
                        unit = new UnitEntity();
                        unit.setUnit_name(getUnitName(cursor));
                        unit.setMaterial_id(getMid(cursor));
                        unit.setUnit_order(getUnitOrder(cursor));
                        unit.setDownStatus(new DownStatus());
                        unit.setAudio_list(null);
                    }

                    DownStatus downStatus = unit.getDownStatus();
                    // Each row adds one to the counter for its state. Example: a unit with rows in
                    // states 0, 1, 1 ends with download 1 and downloaded 2.
                    if (state == STATE_DOWNLOAD_START) {
                        downStatus.setDownload(downStatus.getDownload() + 1);
                    }

                    if (state == STATE_DOWNLOAD_OK) {
                        downStatus.setDownloaded(downStatus.getDownloaded() + 1);
                    }

                    if (state == STATE_DOWNLOAD_ERROR) {
                        downStatus.setDownloadfailure(downStatus.getDownloadfailure() + 1);
                    }

                    unit.setDownStatus(downStatus);
                    //单元

                    tempUnitList.put(key, unit);

                    // The unit list is rebuilt from the map and sorted by UnitEntity's natural
                    // order after every row, so the grade always holds the complete sorted list
                    // for the rows read so far.
                    List<UnitEntity> unit_list = new ArrayList<>(tempUnitList.values());
                    Collections.sort(unit_list);
                    file.setUnit_list(unit_list);
                    tempGradeList.put(grade, file);

                    cursor.moveToNext();
                }

            }
            closeCurosr(cursor);
        } catch (Exception ignored) {
        }

        // The returned grades follow HashMap iteration order, not grade_order. The SQL ordering
        // only groups each grade's rows together.
        files.addAll(tempGradeList.values());

        return files;
    }

    /**
     * Null or empty input is returned unchanged, and paths without the placeholder are returned as
     * stored. Example: dir "/a" and file "F:x.mp3" give "/a/x.mp3". replaceAll removes every "F:"
     * in the string, not only the leading one.
     */
    public static final String foramtFileUri(String dir, String file) {

        if (TextUtils.isEmpty(file)) {
            return file;
        }

        if (file.startsWith(FILE_PLACEHOLDER)) {
            String ff = file.replaceAll(FILE_PLACEHOLDER, "");
            return new File(dir, ff).toString();
        } else {
            return file;
        }
    }

    /**
     * Lists the audio rows of one grade and material for the current account in insertion order.
     */
    public List<UnitAudioFile> readUnitAsAudioList(String groupId, String unit) {
        List<UnitAudioFile> files = new ArrayList<>();
        UnitAudioFile file;
        try {
            // groupId is the grade id and unit the material id.
            Cursor cursor = list(Fields.DATA_ACCOUNT + "=? AND " + Fields.DATA_GRADE_ID + "=? AND " + Fields.DATA_MATERIAL_ID + "=?",
                    new String[]{SET_ACCOUNT, groupId, unit}, null, Fields._ID + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                int size = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    file = new UnitAudioFile();
                    file.setName(getAudioName(cursor));
                    // With more than 50 rows, each local path is cut to "F:" plus its base name,
                    // so "/s/d/a.mp3" becomes "F:a.mp3", and foramtFileUri can later expand it
                    // against a directory. With 50 or fewer rows, the full stored path is kept.
                    if (size > 50) {
                        String filename = getFile(cursor);
                        file.setUrl(StringCompat.string("F:", new File(filename).getName()));
                    } else {
                        file.setUrl(getFile(cursor));
                    }

                    int state = getState(cursor);
                    // A finished download is reported as 200. For any other state, the raw state
                    // is passed on and the remote URL replaces the local path.
                    if (state == STATE_DOWNLOAD_OK) {
                        file.setDownloadState(200);
                    } else {
                        file.setDownloadState(state);
                        file.setUrl(getUrl(cursor));
                    }
                    file.setCreateTime(getCreateTime(cursor));

                    files.add(file);
                    cursor.moveToNext();
                }
            }
            closeCurosr(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }
}
