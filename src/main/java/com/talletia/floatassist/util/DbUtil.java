/*
 * Keeps per-user package entries (name, user id, type, position) in one SQLite table and reports
 * each insert, update and delete to an optional DbUtilCb. The constructor opens a writable
 * database; deInit closes it and clears every field, after which any data call fails on the null
 * db. Public writers look up the row for a name and user through queryByPkgName, then update or
 * insert it. Readers map cursor rows into MemberInfo objects and close the cursor themselves.
 */
package com.talletia.floatassist.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbUtil {
    private static final String TAG = "ZTE_FLOAT_" + DbUtil.class.getSimpleName();
    /**
     * Passed to onDbChange: ADD comes from insert, DELETE from deleteByPkgName, and OTHER from
     * row-id deletes and both update paths.
     */
    public static final int DB_CHANGE_TYPE_ADD = 0;
    public static final int DB_CHANGE_TYPE_DELETE = 1;
    public static final int DB_CHANGE_TYPE_OTHER = 2;

    public interface DbUtilCb {
        public void onDbChange(String pkgName, int type);
    }

    public static final String KEY_ROWID = "_id";
    public static final String KEY_PKG_NAME = "pkg_name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PKG_TYPE = "pkg_type";
    public static final String KEY_PKG_POSITION = "pkg_position";
    private static final String DATABASE_NAME = "mydatabase.db";
    private static final String DATABASE_TABLE_NAME = "packages";
    private static final int DATABASE_VERSION = 2;
    /**
     * Stored in the pkg_type column. Callers choose the type, except that updateOnePosition
     * inserts TYPE_EDITED on its own.
     */
    public static final int TYPE_SELECTED = 0;
    public static final int TYPE_EDITED = 1;
    public static final int TYPE_REMOVED = 2;
    public static final int TYPE_NOT_SUPPORT = 3;
    private DatabaseHelper DBHelper = null;
    private SQLiteDatabase db = null;
    private Context mContext = null;
    private DbUtilCb mCb = null;
    /**
     * When built with the two-argument constructor, type and id stay 0; only the read methods fill
     * every field.
     */
    public static class MemberInfo {
        public String pkgName;
        public int userId;
        public int type;
        public long id;

        public MemberInfo() {}
        public MemberInfo(String pkgName, int userId) {
            this.pkgName = pkgName;
            this.userId = userId;
        }
    }

    public DbUtil(Context context, DbUtilCb cb) {
        if (this.mContext != null) {
            return;
        }

        this.mContext = context;
        this.mCb = cb;
        DBHelper = new DatabaseHelper(this.mContext);
        // getWritableDatabase creates or migrates the database on first use and may throw
        // SQLException here.
        open();
    }

    public void deInit() {
        // A second deInit returns here, because mContext is already null.
        if (this.mContext == null) {
            return;
        }
        close();
        mCb = null;
        DBHelper = null;
        mContext = null;
    }

    /**
     * Updates the type of an existing row for the name and user, or inserts a new row;
     * pkg_position is left untouched in both cases. A null or empty name is ignored.
     */
    public void addOne(String name, int userId, int type) {
        if (nameCheckError(name)) {
            return;
        }
        Cursor c = queryByPkgName(name, userId);
        if (c != null && c.moveToFirst()) {
            updateType(c.getLong(c.getColumnIndex(KEY_ROWID)), name, userId, type);
        } else {
            insert(name, userId, type);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * A null id throws NullPointerException when unboxed. Listeners are told DB_CHANGE_TYPE_OTHER
     * with an empty package name.
     */
    public void deleteByRowId(Long id) {
        Log.e(TAG, "deleteByRowId " + id);
        deleteByRowId(id, true);
    }
    
    public void deleteByPkgName(String name, int userId) {
        if (nameCheckError(name)) {
            return;
        }
        Utils.Logd(TAG, "deleteByPkgName " + name);
        deleteByPkgName(name, userId, true);
    }

    /**
     * An existing row keeps its type and gets the new position. A missing row is inserted as
     * TYPE_EDITED without any position, so pos takes effect only on a later call.
     */
    public void updateOnePosition(String name, int userId, int pos) {
        if (nameCheckError(name)) {
            return;
        }
        Cursor c = queryByPkgName(name, userId);
        if (c != null && c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndex(KEY_ROWID));
            int type = c.getInt(c.getColumnIndex(KEY_PKG_TYPE));
            Log.e(TAG, "updateOnePosition update id=" + id + " name=" + name + " userid=" + userId + " type="+ type + " position=" + pos);
            updatePos(id, name, userId, type, pos);
        } else {
            Log.e(TAG, "updateOnePosition insert " + name + " " + TYPE_EDITED);
            insert(name, userId, TYPE_EDITED);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns rows in unspecified order; an empty table yields an empty list, never null.
     */
    public ArrayList<MemberInfo> getList() {
        ArrayList<MemberInfo> list = new ArrayList<>();
        Cursor c = getAll();

        if (c != null && c.moveToFirst()) {
            do {
                MemberInfo item = new MemberInfo();
                item.id = c.getLong(c.getColumnIndex(KEY_ROWID));
                item.pkgName = c.getString(c.getColumnIndex(KEY_PKG_NAME));
                item.userId = c.getInt(c.getColumnIndex(KEY_USER_ID));
                item.type = c.getInt(c.getColumnIndex(KEY_PKG_TYPE));
                list.add(item);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * LIKE '%type%' matches the digits anywhere in the stored value, so type 1 would also match 10
     * or 21. Rows are sorted by pkg_position ascending, and in SQLite rows with a null position
     * sort first.
     */
    public ArrayList<MemberInfo> getListByType(int type) {
        ArrayList<MemberInfo> list = new ArrayList<>();
        Cursor c = getAllByType(type);

        if (c != null && c.moveToFirst()) {
            do {
                MemberInfo item = new MemberInfo();
                item.id = c.getLong(c.getColumnIndex(KEY_ROWID));
                item.pkgName = c.getString(c.getColumnIndex(KEY_PKG_NAME));
                item.userId = c.getInt(c.getColumnIndex(KEY_USER_ID));
                item.type = c.getInt(c.getColumnIndex(KEY_PKG_TYPE));
                list.add(item);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * Returns null for a null or empty name or when no row exists; if duplicates exist, only the
     * first row is used.
     */
    public MemberInfo getOneByName(String name, int userId) {
        if (nameCheckError(name)) {
            return null;
        }
        MemberInfo item = null;
        Cursor c = queryByPkgName(name, userId);

        if (c != null && c.moveToFirst()) {
            item = new MemberInfo();
            item.id = c.getLong(c.getColumnIndex(KEY_ROWID));
            item.pkgName = c.getString(c.getColumnIndex(KEY_PKG_NAME));
            item.userId = c.getInt(c.getColumnIndex(KEY_USER_ID));
            item.type = c.getInt(c.getColumnIndex(KEY_PKG_TYPE));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // pkg_position is nullable, and nothing in the schema makes (pkg_name, user_id)
            // unique. Uniqueness relies only on the look-up-then-write in addOne and
            // updateOnePosition.
            db.execSQL("create table " + DATABASE_TABLE_NAME + " ( " + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_PKG_NAME + " text not null, " + KEY_USER_ID + " Integer, "
                    + KEY_PKG_TYPE + " Integer, " + KEY_PKG_POSITION + " Integer" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change, up or down, drops every stored row and recreates an empty table.
            Log.w(TAG, "onUpgrade from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "onDowngrade from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
            onCreate(db);
        }
    }

    private void open() throws SQLException {
        db = DBHelper.getWritableDatabase();
    }

    private void close() {
        // db is cleared before DBHelper.close, so later calls throw NullPointerException instead
        // of using a closed handle.
        db = null;
        DBHelper.close();
    }

    private long insert(String pkgName, int userId, int type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PKG_NAME, pkgName);
        initialValues.put(KEY_USER_ID, userId);
        initialValues.put(KEY_PKG_TYPE, type);
        // db.insert returns -1 on failure, yet the ADD callback below still fires.
        long id = db.insert(DATABASE_TABLE_NAME, null, initialValues);
        if (mCb != null) {
            mCb.onDbChange(pkgName, DB_CHANGE_TYPE_ADD);
        }

        return id;
    }

    private boolean deleteByRowId(long rowId, boolean notify) {
        boolean result;
        // The id goes in as a bound string argument, and the result is true only if at least one
        // row was removed.
        result = db.delete(DATABASE_TABLE_NAME, KEY_ROWID + "=?", new String[]{rowId + ""}) > 0;
        if (mCb != null && notify) {
            mCb.onDbChange("", DB_CHANGE_TYPE_OTHER);
        }
        return result;
    }

    private boolean deleteByPkgName(String pkgName, int userId, boolean notify) {
        boolean result;
        result = db.delete(DATABASE_TABLE_NAME, KEY_PKG_NAME + "=? and " + KEY_USER_ID + "=?", new String[]{pkgName, userId + ""}) > 0;
        if (mCb != null && notify) {
            mCb.onDbChange(pkgName, DB_CHANGE_TYPE_DELETE);
        }
        return result;
    }

    private Cursor getAll() {
        return db.query(DATABASE_TABLE_NAME, new String[]{
                        KEY_ROWID, KEY_PKG_NAME, KEY_USER_ID, KEY_PKG_TYPE},
                null, null, null, null, null);
    }

    private Cursor getAllByType(int type) {
        return db.query(DATABASE_TABLE_NAME, new String[]{
                         KEY_ROWID, KEY_PKG_NAME, KEY_USER_ID, KEY_PKG_TYPE},
                         KEY_PKG_TYPE + " LIKE ? ", new String[]{"%" + type + "%"},
                         null, null, KEY_PKG_POSITION + " ASC");
    }

    private Cursor queryByPkgName(String pkgName, int userId) throws SQLException {
        // Callers own the returned cursor and must close it; it is already moved to its first row.
        Cursor cursor =
                db.query(DATABASE_TABLE_NAME, new String[]{
                                KEY_ROWID, KEY_PKG_NAME, KEY_USER_ID, KEY_PKG_TYPE},
                                KEY_PKG_NAME + "=? AND " + KEY_USER_ID + "=? ",
                                new String[]{pkgName, userId + ""},
                                null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    private boolean updateType(long rowId, String pkgName, int userId, int type) {
        ContentValues args = new ContentValues();
        args.put(KEY_PKG_NAME, pkgName);
        args.put(KEY_USER_ID, userId);
        args.put(KEY_PKG_TYPE, type);
        // rowId is a long, so it is concatenated directly instead of being bound. pkg_position is
        // not in args, so it keeps its old value.
        boolean result = db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "=" + rowId, null) > 0;
        if (mCb != null) {
            mCb.onDbChange(pkgName, DB_CHANGE_TYPE_OTHER);
        }
        return result;
    }

    private boolean updatePos(long rowId, String pkgName, int userId, int type, int pos) {
        ContentValues args = new ContentValues();
        args.put(KEY_PKG_NAME, pkgName);
        args.put(KEY_USER_ID, userId);
        args.put(KEY_PKG_TYPE, type);
        args.put(KEY_PKG_POSITION, pos);
        boolean result = db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "=" + rowId, null) > 0;
        if (mCb != null) {
            mCb.onDbChange(pkgName, DB_CHANGE_TYPE_OTHER);
        }
        return result;
    }

    private boolean nameCheckError(String name) {
        // Returns true, meaning reject, for null or "", and every public method that takes a name
        // checks this first.
        if (name == null || name.length() == 0) {
            Log.d(TAG, "nameCheckError return.");
            return true;
        }
        return false;
    }
}
