package com.android.launcher3;

import android.app.backup.BackupManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import app.launcher.GroupContract;
import app.launcher.LauncherAppState;

/**
 * The launcher database, launcher.db, served under {@link GroupContract#AUTHORITY}. A URI names a
 * table, content://AUTHORITY/favorites, or one row, content://AUTHORITY/favorites/ID; the query
 * parameter notify=true makes a write tell the content observers and a running launcher.
 *
 * Item ids are handed out by {@link #nextId}, one above the largest id in the table, so an item
 * can be placed in memory before its row is written.
 */
public class LauncherProvider extends ContentProvider {
    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Held while the database file is copied into or out of a backup, so no copy sees a file
     * half written.
     */
    public static final Object DATABASE_FILE_LOCK = new Object();

    private DatabaseHelper helper;
    private long maxId = -1;
    private WeakReference<Launcher> launcher;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reloadLauncher = new Runnable() {
        @Override
        public void run() {
            final Launcher l = launcher == null ? null : launcher.get();
            if (l != null && !l.isFinishing()) {
                LauncherAppState.reloadWorkspace();
            }
        }
    };

    @Override
    public boolean onCreate() {
        LauncherAppState.setLauncherProviderRef(this);
        return true;
    }

    /**
     * The launcher whose home screen shows this database; outside changes make it reload.
     */
    public void setLauncher(final Launcher launcher) {
        this.launcher = new WeakReference<>(launcher);
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DatabaseHelper(getContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Until the next access the file on disk is complete and may be copied or deleted; that
     * access opens it again.
     */
    public synchronized void closeDatabase() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Deletes every item: the database file goes and an empty one takes its place on next use.
     */
    public synchronized void resetDatabase() {
        closeDatabase();
        getContext().deleteDatabase(DATABASE_NAME);
        maxId = -1;
    }

    /**
     * Reads the largest id again, after rows with ids of their own were inserted (an import), so
     * {@link #nextId} continues above them.
     */
    public synchronized void prepare() {
        maxId = DatabaseUtils.longForQuery(getDatabase(),
                "SELECT IFNULL(MAX(_id), 0) FROM " + GroupContract.Favorites.TABLE_NAME, null);
    }

    public synchronized long nextId() {
        if (maxId < 0) {
            prepare();
        }
        return ++maxId;
    }

    @Override
    public String getType(final Uri uri) {
        final SqlArguments args = new SqlArguments(uri, null, null);
        return TextUtils.isEmpty(args.where)
                ? "vnd.android.cursor.dir/" + args.table
                : "vnd.android.cursor.item/" + args.table;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);
        final Cursor result = qb.query(getDatabase(), projection, args.where, args.args, null, null, sortOrder);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues initialValues) {
        final SqlArguments args = new SqlArguments(uri, null, null);
        final ContentValues values = new ContentValues(initialValues);
        final long rowId = insertRow(getDatabase(), args.table, values);
        if (rowId < 0) {
            return null;
        }
        notifyListeners(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        final SqlArguments args = new SqlArguments(uri, null, null);
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (final ContentValues v : values) {
                if (insertRow(db, args.table, new ContentValues(v)) < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyListeners(uri);
        return values.length;
    }

    /**
     * A row without an id gets the next one; a row with its own id moves {@link #nextId} above it.
     */
    private long insertRow(final SQLiteDatabase db, final String table, final ContentValues values) {
        synchronized (this) {
            if (GroupContract.Favorites.TABLE_NAME.equals(table)) {
                if (!values.containsKey("_id")) {
                    values.put("_id", nextId());
                } else if (maxId >= 0) {
                    maxId = Math.max(maxId, values.getAsLong("_id"));
                }
            }
        }
        return db.insert(table, null, values);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        final int count = getDatabase().update(args.table, values, args.where, args.args);
        if (count > 0) {
            notifyListeners(uri);
        }
        return count;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        final int count = getDatabase().delete(args.table, args.where, args.args);
        if (count > 0) {
            notifyListeners(uri);
        }
        return count;
    }

    /**
     * Android's backup is told of every change. Writes with notify=true also reach the observers
     * of the table and make a running launcher reload; several writes in a row reload it once.
     */
    private void notifyListeners(final Uri uri) {
        new BackupManager(getContext()).dataChanged();
        if ("true".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
            mainHandler.removeCallbacks(reloadLauncher);
            mainHandler.post(reloadLauncher);
        }
    }

    /**
     * The table and WHERE clause a URI stands for. Only the tables this database holds are
     * accepted, and a row id is bound as an argument.
     */
    static class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(final Uri uri, final String where, final String[] args) {
            final int segments = uri.getPathSegments().size();
            if (segments == 0 || segments > 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            table = uri.getPathSegments().get(0);
            if (!GroupContract.Favorites.TABLE_NAME.equals(table)
                    && !GroupContract.Groups.TABLE_NAME.equals(table)
                    && !GroupContract.ComponentsTable.TABLE_NAME.equals(table)) {
                throw new IllegalArgumentException("Unknown table: " + uri);
            }
            if (segments == 1) {
                this.where = where;
                this.args = args;
            } else {
                if (!TextUtils.isEmpty(where)) {
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                }
                this.where = "_id = ?";
                this.args = new String[]{Long.toString(ContentUris.parseId(uri.buildUpon().clearQuery().build()))};
            }
        }
    }

    /**
     * Creates the tables of a new database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + GroupContract.Favorites.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "rank INTEGER NOT NULL DEFAULT 0,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "appWidgetProvider TEXT,"
                    + "restored INTEGER NOT NULL DEFAULT 0,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "icon BLOB,"
                    + "iconSanifyScale REAL,"
                    + "flingUpIntent TEXT,"
                    + "profileId INTEGER NOT NULL DEFAULT -1,"
                    + "widthDp INTEGER NOT NULL DEFAULT -1,"
                    + "heightDp INTEGER NOT NULL DEFAULT -1,"
                    + "sizeMode INTEGER NOT NULL DEFAULT 0,"
                    + "zOrder INTEGER NOT NULL DEFAULT 0,"
                    + "flags INTEGER NOT NULL DEFAULT 0,"
                    + "expanded INTEGER NOT NULL DEFAULT 0,"
                    + "flingAsTap INTEGER NOT NULL DEFAULT 0"
                    + ");");
            db.execSQL("CREATE TABLE " + GroupContract.Groups.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "groupType TEXT NOT NULL,"
                    + "tabOrder INTEGER NOT NULL DEFAULT 100,"
                    + "hideApps INTEGER DEFAULT 0,"
                    + "tabColor INTEGER NOT NULL DEFAULT 0"
                    + ");");
            db.execSQL("CREATE TABLE " + GroupContract.ComponentsTable.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "groupId INTEGER NOT NULL,"
                    + "component TEXT NOT NULL"
                    + ");");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
