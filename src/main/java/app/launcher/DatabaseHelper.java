/*
 * Keeps the measurement core's data in one SQLite database with three tables keyed by app id. apps
 * holds version, the enabled flag and first open time; events holds logged events, with their
 * parameter bundles stored as parcel bytes; user_attributes holds one value per app and property
 * name. fetch and query build their filters through selection, which binds one argument for each
 * filter it adds. The writers insert, update or replace rows, and deleteApp clears one app from
 * all three tables.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The measurement core's store: per app, its launch data, the events it logged and its user
 * properties. Every value goes in as an SQL parameter.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "google_app_measurement.db";

    DatabaseHelper(final Context context) {
        // Schema version 1. Raising it runs onUpgrade, which changes nothing, so a schema change
        // needs migration code as well.
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // app_id is the primary key, so each app has one row. events has no key, so every
        // insertEvent adds a row, even for a repeated event.
        db.execSQL("CREATE TABLE apps (app_id TEXT PRIMARY KEY, app_version TEXT, measurement_enabled INTEGER,"
                + " first_open_time INTEGER)");
        db.execSQL("CREATE TABLE events (app_id TEXT NOT NULL, name TEXT NOT NULL, origin TEXT, params BLOB,"
                + " timestamp INTEGER)");
        // The (app_id, name) key gives each property one row per app, which putUserAttribute
        // replaces in place.
        db.execSQL("CREATE TABLE user_attributes (app_id TEXT NOT NULL, name TEXT NOT NULL, origin TEXT,"
                + " value_long INTEGER, value_double REAL, value_string TEXT, set_timestamp INTEGER,"
                + " PRIMARY KEY (app_id, name))");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /** How many events of the app wait in the store. */
    long count(final String appId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events", "app_id = ?", new String[]{appId});
    }

    /** The app's stored events, only those of the origin and name given when they are given. */
    List<DataRecord> fetch(final String appId, final String origin, final String name) {
        final List<DataRecord> records = new ArrayList<>();
        final StringBuilder where = new StringBuilder("app_id = ?");
        // selection appends clauses to where and returns the arguments in the order of the
        // placeholders it added, so it must run before where.toString() is passed to the query.
        final String[] args = selection(where, appId, origin, name);
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"name", "origin", "params", "timestamp"},
                where.toString(), args, null, null, "timestamp")) {
            while (cursor.moveToNext()) {
                records.add(new DataRecord(cursor.getString(0), cursor.getString(1), unmarshall(cursor.getBlob(2)),
                        cursor.getLong(3)));
            }
        }
        return records;
    }

    /** The app's user properties, only those of the origin and name given when they are given. */
    List<UserAttributeParcel> query(final String appId, final String origin, final String name) {
        final List<UserAttributeParcel> attributes = new ArrayList<>();
        final StringBuilder where = new StringBuilder("app_id = ?");
        final String[] args = selection(where, appId, origin, name);
        try (Cursor cursor = getReadableDatabase().query("user_attributes", new String[]{"name", "origin",
                "value_long", "value_double", "value_string", "set_timestamp"}, where.toString(), args, null, null, null)) {
            while (cursor.moveToNext()) {
                // The value is taken from the first non-null column: long, then double, then the
                // string column. When all three are null, the value is null.
                final Object value = !cursor.isNull(2) ? (Object) cursor.getLong(2)
                        : !cursor.isNull(3) ? (Object) cursor.getDouble(3) : cursor.getString(4);
                attributes.add(new UserAttributeParcel(cursor.getString(0), cursor.getLong(5), value, cursor.getString(1)));
            }
        }
        return attributes;
    }

    /**
     * For example, origin "app" with an empty name gives "app_id = ? AND origin = ?" and the
     * arguments {appId, "app"}. A null or empty filter adds nothing.
     */
    private static String[] selection(final StringBuilder where, final String appId, final String origin, final String name) {
        final List<String> args = new ArrayList<>();
        args.add(appId);
        if (!TextUtils.isEmpty(origin)) {
            where.append(" AND origin = ?");
            args.add(origin);
        }
        if (!TextUtils.isEmpty(name)) {
            where.append(" AND name = ?");
            args.add(name);
        }
        return args.toArray(new String[0]);
    }

    /** Keeps the first open time of an app already known. */
    void putApp(final String appId, final String appVersion, final boolean measurementEnabled, final long firstOpenTime) {
        final ContentValues values = new ContentValues();
        values.put("app_version", appVersion);
        values.put("measurement_enabled", measurementEnabled ? 1 : 0);
        // Update first. Only when no row matched (0) are app_id and first_open_time added and the
        // row inserted, so a known app keeps its first open time while its version and flag are
        // refreshed.
        if (getWritableDatabase().update("apps", values, "app_id = ?", new String[]{appId}) == 0) {
            values.put("app_id", appId);
            values.put("first_open_time", firstOpenTime);
            getWritableDatabase().insert("apps", null, values);
        }
    }

    void insertEvent(final String appId, final DataRecord record) {
        final ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", record.name);
        values.put("origin", record.origin);
        values.put("params", marshall(record.params));
        values.put("timestamp", record.timestamp);
        getWritableDatabase().insert("events", null, values);
    }

    /** Deletes the app's events, only those of the name given when one is given. */
    void deleteEvents(final String appId, final String name) {
        // Only null means all of the app's events; an empty name matches only events whose name is
        // "".
        if (name == null) {
            getWritableDatabase().delete("events", "app_id = ?", new String[]{appId});
        } else {
            getWritableDatabase().delete("events", "app_id = ? AND name = ?", new String[]{appId, name});
        }
    }

    void putUserAttribute(final String appId, final UserAttributeParcel attribute) {
        final Object value = attribute.getValue();
        final ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", attribute.name);
        values.put("origin", attribute.origin);
        // Each column gets the value only if it has that column's type. A value of any other type
        // leaves all three columns null, and query then reads it back as null.
        values.put("value_long", value instanceof Long ? (Long) value : null);
        values.put("value_double", value instanceof Double ? (Double) value : null);
        values.put("value_string", value instanceof String ? (String) value : null);
        values.put("set_timestamp", attribute.timestamp);
        // On a clash with an existing (app_id, name) row, CONFLICT_REPLACE deletes that row and
        // writes this one.
        getWritableDatabase().insertWithOnConflict("user_attributes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void deleteUserAttribute(final String appId, final String name) {
        getWritableDatabase().delete("user_attributes", "app_id = ? AND name = ?", new String[]{appId, name});
    }

    /** Forgets the app: its launch data, events and user properties. */
    void deleteApp(final String appId) {
        final SQLiteDatabase db = getWritableDatabase();
        final String[] args = {appId};
        db.delete("apps", "app_id = ?", args);
        db.delete("events", "app_id = ?", args);
        db.delete("user_attributes", "app_id = ?", args);
    }

    private static byte[] marshall(final Bundle params) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(params);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    private static Bundle unmarshall(final byte[] bytes) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // readBundle reads from the start.
            parcel.setDataPosition(0);
            // The app's class loader lets the bundle rebuild Parcelable values of the app's own
            // classes.
            return parcel.readBundle(DatabaseHelper.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
