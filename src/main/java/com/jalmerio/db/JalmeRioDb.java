/*
 * Stores media server entries in one SQLite table and maps them to and from Server objects. The
 * constructor opens the database through the nested open helper. The first time the database is
 * created, the helper builds the table and then copies any servers kept as JSON in a default
 * shared preference into it. Reads build Server objects column by column in createFromCursor, and
 * writes flatten them through buildContentValues, which the migration also uses. Every query,
 * write and delete catches SQLiteException, hands it to CrashHelper and then returns null or does
 * nothing instead of throwing.
 */
package com.jalmerio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.jalmerio.CrashHelper;
import com.jalmerio.JsonParser;
import com.jalmerio.serviio.Server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalmeRioDb extends BaseDB {
    private static final String TAG = JalmeRioDb.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Writable handle opened once in the constructor and used by every query, insert, update and
     * delete of this instance.
     */
    private SQLiteDatabase mDatabase;

    public JalmeRioDb(Context context) {
        final DbImpl dbImpl = new DbImpl(context);
        // Opening for writing creates the database file on first use, which runs onCreate, and so
        // the migration, before the constructor returns.
        mDatabase = dbImpl.getWritableDatabase();
    }

    public static class DbImpl extends SQLiteOpenHelper {
        private static final String TAG = "JalmeRioDb:DbImpl";
        private static final boolean DEBUG = false;
        private static final String DATABASE_NAME = "jalmerio.db";
        /**
         * The only schema version; onUpgrade is empty, so raising this number would run no
         * migration of existing rows.
         */
        private static final int DATABASE_VERSION = 1;

        public static final String TABLE_SERVERS = "servers";

        public static final String ID = "_id";
        public static final String ADDRESS = "address";
        public static final String PORT = "port";
        public static final String NAME = "name";
        public static final String REQUIRES_WIFI = "requires_wifi";
        public static final String WIFI_SSID = "wifi_ssid";
        public static final String VERSION = "version";
        public static final String SECURITY_PIN = "security_pin";
        public static final String LAST_CONNECTED_DATE = "last_connected_date";
        public static final String CHECK_FOR_NEW_FILES = "check_for_new_files";
        public static final String LAST_ADDED_FILE_NAME = "last_added_file_name";
        public static final String NUMBER_OF_ADDED_FILES = "number_of_added_files";

        /**
         * ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so the value
         * returned by insert is the new server id. Booleans are kept as the text "true" or
         * "false".
         */
        private static final String CREATE_TABLE_SERVERS = "CREATE TABLE " + TABLE_SERVERS + " ("
                + ID + " INTEGER UNIQUE PRIMARY KEY, "
                + ADDRESS + " TEXT NOT NULL, "
                + PORT + " INTEGER NOT NULL, "
                + NAME + " TEXT, "
                + REQUIRES_WIFI + " TEXT NOT NULL, "
                + WIFI_SSID + " TEXT, "
                + VERSION + " TEXT, "
                + SECURITY_PIN + " TEXT, "
                + LAST_CONNECTED_DATE + " TEXT,"
                + CHECK_FOR_NEW_FILES + " TEXT NOT NULL, "
                + LAST_ADDED_FILE_NAME + " TEXT, "
                + NUMBER_OF_ADDED_FILES + " INTEGER NOT NULL "
                + ");";

        private final Context mContext;

        public DbImpl(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SERVERS);
            // Runs after the table exists so the copied servers have somewhere to go; it writes
            // through the db passed to onCreate, because mDatabase is not yet assigned while
            // getWritableDatabase is still running.
            MigrationHelper.migrate(mContext, db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void deleteServer(Server server) {
        deleteServer(server.id);
    }

    /**
     * Returns the row whose last-connected text sorts highest, limited to one row, or null when
     * the table is empty or the query fails. Rows saved without a connect date hold the formatted
     * Date(0) rather than null.
     */
    public Server getLastUsedServer() {
        Cursor cursor;
        try {
            cursor = mDatabase.query(DbImpl.TABLE_SERVERS, null, null,
                    null, null, null, DbImpl.LAST_CONNECTED_DATE + " DESC", "1");
        } catch (SQLiteException e) {
            CrashHelper.handleSilentException(e);
            return null;
        }

        Server server = null;
        // getCount guards the empty table, and moveToFirst places the cursor on the single row
        // before it is read.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            server = createFromCursor(cursor);
        }

        cursor.close();
        return server;
    }

    /**
     * Looks up by primary key with a bound argument; returns null both when no row matches and
     * when the query throws.
     */
    public Server getServer(long id) {
        Cursor cursor;
        try {
            cursor = mDatabase.query(DbImpl.TABLE_SERVERS, null, DbImpl.ID + " = ? ",
                    new String[]{
                            Long.toString(id)
                    }, null, null, null, "1");
        } catch (SQLiteException e) {
            CrashHelper.handleSilentException(e);
            return null;
        }

        Server server = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            server = createFromCursor(cursor);
        }

        cursor.close();
        return server;
    }

    /**
     * Returns null when the query throws but an empty list when the table has no rows, so callers
     * must handle both.
     */
    public List<Server> getServers() {
        Cursor cursor;
        try {
            cursor = mDatabase.query(DbImpl.TABLE_SERVERS, null, null,
                    null, null, null, null);
        } catch (SQLiteException e) {
            CrashHelper.handleSilentException(e);
            return null;
        }

        final int count = cursor.getCount();
        List<Server> servers = new ArrayList<Server>();
        if (count != 0) {
            // A fresh cursor sits before the first row, so moveToNext visits each row once, in
            // whatever order SQLite returns them, since no sort is requested.
            while (cursor.moveToNext()) {
                final Server server = createFromCursor(cursor);
                servers.add(server);
            }
        }

        cursor.close();
        return servers;
    }

    /**
     * An id of -1 marks a server that has never been stored, so it is inserted and receives its
     * new id. Any other id updates the row with that id, and nothing changes if no such row
     * exists.
     */
    public void update(Server server) {
        final ContentValues values = buildContentValues(server);
        try {
            final long id = server.id;
            if (id == -1) {
                // insert returns -1 when the row cannot be written, which leaves the server marked
                // as unsaved, so a later call tries the insert again.
                server.id = mDatabase.insert(DbImpl.TABLE_SERVERS, null, values);
            } else {
                mDatabase.update(DbImpl.TABLE_SERVERS, values, DbImpl.ID + " = ?",
                        new String[]{
                                Long.toString(id)
                        });
            }
        } catch (SQLiteException e) {
            CrashHelper.handleSilentException(e);
        }
    }

    /**
     * Maps every column except the id, so the same values serve both insert and update without
     * touching the key.
     */
    private static ContentValues buildContentValues(Server server) {
        final ContentValues values = new ContentValues();
        values.put(DbImpl.ADDRESS, server.address);
        values.put(DbImpl.PORT, server.port);
        values.put(DbImpl.NAME, server.name);
        values.put(DbImpl.REQUIRES_WIFI, Boolean.toString(server.requiresWifi));
        values.put(DbImpl.WIFI_SSID, server.wifiSsid);
        values.put(DbImpl.VERSION, server.version);
        values.put(DbImpl.SECURITY_PIN, server.securityPin);
        if (server.lastConnectedDate != null) {
            values.put(DbImpl.LAST_CONNECTED_DATE,
                    BaseDB.getDateFormatter().format(server.lastConnectedDate));
        } else {
            // Stores the formatted epoch instead of null, so the column always holds a date
            // string; a server that has never connected gets the same text as Date(0).
            values.put(DbImpl.LAST_CONNECTED_DATE, BaseDB.getDateFormatter().format(new Date(0)));
        }
        // Written as "false" for every server, whatever the Server object holds; createFromCursor
        // does not read this column back.
        values.put(DbImpl.CHECK_FOR_NEW_FILES, Boolean.toString(false));
        values.put(DbImpl.LAST_ADDED_FILE_NAME, server.lastAddedFileName);
        values.put(DbImpl.NUMBER_OF_ADDED_FILES, server.numberOfAddedFiles);
        return values;
    }

    /**
     * Reads only the current row, so the caller must already have moved the cursor onto a row. The
     * check-for-new-files column is not read.
     */
    private static Server createFromCursor(Cursor cursor) {
        Server server = new Server();
        server.id = getLong(cursor, DbImpl.ID);
        server.address = getString(cursor, DbImpl.ADDRESS);
        server.port = getInt(cursor, DbImpl.PORT);
        server.name = getString(cursor, DbImpl.NAME);
        server.requiresWifi = getBoolean(cursor, DbImpl.REQUIRES_WIFI);
        server.wifiSsid = getString(cursor, DbImpl.WIFI_SSID);
        server.version = getString(cursor, DbImpl.VERSION);
        server.securityPin = getString(cursor, DbImpl.SECURITY_PIN);
        server.lastConnectedDate = BaseDB.getDate(cursor, DbImpl.LAST_CONNECTED_DATE);
        server.lastAddedFileName = getString(cursor, DbImpl.LAST_ADDED_FILE_NAME);
        server.numberOfAddedFiles = getInt(cursor, DbImpl.NUMBER_OF_ADDED_FILES);
        return server;
    }

    /**
     * Deletes by id; an id with no matching row, such as -1 for an unsaved server, deletes
     * nothing.
     */
    public void deleteServer(long serverId) {
        try {
            mDatabase.delete(DbImpl.TABLE_SERVERS, DbImpl.ID + " = ?",
                    new String[]{
                            Long.toString(serverId)
                    });
        } catch (SQLiteException e) {
            CrashHelper.handleSilentException(e);
        }
    }

    /**
     * Holds only the one-time copy of servers from the old preference into a newly created table;
     * the private constructor prevents instances.
     */
    public static class MigrationHelper {
        private MigrationHelper() {
        }

        // Moves servers stored as JSON in the old preference into the database
        private static void migrate(Context context, SQLiteDatabase db) {
            final String jsonServers = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("jsonServersPref", null);
            // When the preference is absent, the new table is left empty.
            if (jsonServers == null) {
                return;
            }

            JSONArray serversArray;
            try {
                // The preference must hold an object with a "servers" array. Malformed JSON or a
                // missing key ends the whole migration without a report, unlike the per-entry
                // failures below.
                JSONObject serversObject = new JSONObject(jsonServers);
                serversArray = serversObject.getJSONArray("servers");
            } catch (JSONException e) {
                return;
            }

            if (serversArray == null || serversArray.length() == 0) {
                return;
            }

            final int length = serversArray.length();
            for (int i = 0; i < length; i++) {
                Server server;
                try {
                    // Each entry is parsed into a Server on its own, so a bad entry is reported
                    // and skipped while the rest are still copied.
                    server = JsonParser.parseJson(serversArray.getJSONObject(i).toString(), Server.class);
                } catch (Exception e) {
                    CrashHelper.handleSilentException(e);
                    continue;
                }

                final ContentValues values = buildContentValues(server);
                try {
                    // Ids from the preference are not kept, because buildContentValues omits the
                    // id, so each copied server gets a fresh rowid.
                    server.id = db.insert(DbImpl.TABLE_SERVERS, null, values);
                } catch (SQLiteException e) {
                    CrashHelper.handleSilentException(e);
                }
            }
        }
    }
}
