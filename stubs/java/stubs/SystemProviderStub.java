/*
 * Serves contacts, call log, SMS, thread and media queries from one in-memory SQLite database that
 * starts empty and holds only what the app inserts or the scan receiver adds.
 */
package stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the phone's own content providers: contacts (com.android.contacts), call log
 * (call_log), SMS (sms), conversation threads (mms-sms) and the media store (media). Nothing answers
 * them under Robolectric, so this one provider keeps the rows put into it in an in-memory SQLite
 * database and answers queries as written: projection, selection (a GROUP BY or LIMIT riding in
 * the selection or the sort text included), selection arguments and sort order.
 *
 * A uri's table is its path segments joined by "_" (the authority when it has none), a last
 * numeric segment being a row id: content://sms -> sms, content://call_log/calls -> calls,
 * content://mms-sms/conversations -> conversations, content://com.android.contacts/raw_contacts,
 * /data, /groups -> raw_contacts, data, groups, content://media/external/images/media ->
 * external_images_media (and external_video_media, external_audio_media, internal_audio_media).
 * Tables are declared with the columns the app reads, take new columns from inserted values and
 * are created on demand for other uris. As the phone's providers do, it derives what they derive:
 * a thread's date, message_count, unread_count and snippet from its sms rows; the display_name of
 * raw contacts and data rows (and sort_key) from the contact's name row (data1, or else data2);
 * phone_lookup/NUMBER from phone rows (data1 equal to NUMBER); a media row's _display_name, _size,
 * date_added, bucket_id and bucket_display_name from its _data file when not given.
 *
 * It also plays the phone's media scanner: a file named in ACTION_MEDIA_SCANNER_SCAN_FILE becomes a
 * row of the media store's images, audio or video (after its MIME type), with its path, name, size,
 * dates and its folder as bucket; a file scanned again replaces its row.
 */
public class SystemProviderStub extends ContentProvider {

    public static final String[] AUTHORITIES = { "com.android.contacts", "call_log", "sms", "mms-sms", "media" };

    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String MEDIA = ID + "_data TEXT, _size INTEGER, _display_name TEXT, title TEXT, "
            + "mime_type TEXT, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, "
            + "bucket_display_name TEXT, duration INTEGER, artist TEXT, is_ringtone INTEGER, "
            + "is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)";
    private static final String NAMES = " LEFT JOIN (SELECT raw_contact_id AS rid, COALESCE(data1, data2) AS name"
            + " FROM data WHERE mimetype = 'vnd.android.cursor.item/name') n ON n.rid = ";
    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (" + ID + "account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)",
            "CREATE TABLE data (" + ID + "raw_contact_id INTEGER, mimetype TEXT%s)",
            "CREATE TABLE \"groups\" (" + ID + "title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)",
            "CREATE TABLE calls (" + ID + "number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT)",
            "CREATE TABLE sms (" + ID + "thread_id INTEGER, address TEXT, person TEXT, date INTEGER, "
                    + "read INTEGER DEFAULT 0, type INTEGER, body TEXT)",
            "CREATE TABLE conversations (" + ID + "date INTEGER, message_count INTEGER DEFAULT 0, "
                    + "unread_count INTEGER DEFAULT 0, snippet TEXT, snippet_cs INTEGER DEFAULT 0)",
            "CREATE TABLE external_images_media (" + MEDIA,
            "CREATE TABLE external_video_media (" + MEDIA,
            "CREATE TABLE external_audio_media (" + MEDIA,
            "CREATE TABLE internal_audio_media (" + MEDIA,
            "CREATE VIEW v_raw_contacts AS SELECT r.*, n.name AS display_name, n.name AS sort_key"
                    + " FROM raw_contacts r" + NAMES + "r._id",
            "CREATE VIEW v_data AS SELECT d.*, n.name AS display_name FROM data d" + NAMES + "d.raw_contact_id",
            "CREATE VIEW phone_lookup AS SELECT d.raw_contact_id AS _id, n.name AS display_name,"
                    + " (SELECT MAX(p._id) FROM data p WHERE p.raw_contact_id = d.raw_contact_id"
                    + " AND p.mimetype = 'vnd.android.cursor.item/photo') AS photo_id, d.data1 AS number"
                    + " FROM data d" + NAMES + "d.raw_contact_id WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'" };
    /** Keeps a thread row in step with its messages; %1$s the event, %2$s the row (new or old). */
    private static final String THREAD_TRIGGER = "CREATE TRIGGER sms_%1$s AFTER %1$s ON sms"
            + " WHEN %2$s.thread_id IS NOT NULL BEGIN"
            + " INSERT OR IGNORE INTO conversations (_id) VALUES (%2$s.thread_id);"
            + " UPDATE conversations SET date = (SELECT MAX(date) FROM sms WHERE thread_id = %2$s.thread_id),"
            + " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = %2$s.thread_id),"
            + " unread_count = (SELECT COUNT(*) FROM sms WHERE thread_id = %2$s.thread_id AND read = 0),"
            + " snippet = (SELECT body FROM sms WHERE thread_id = %2$s.thread_id ORDER BY date DESC LIMIT 1)"
            + " WHERE _id = %2$s.thread_id; END";

    private SQLiteDatabase db;

    /**
     * Registers one new stand-in (an empty database) for all the authorities, with Robolectric's
     * ShadowContentResolver; by reflection, as Robolectric is the host's and not the app's.
     */
    public static SystemProviderStub register() {
        final SystemProviderStub provider = new SystemProviderStub();
        try {
            Application app = (Application) Class.forName("org.robolectric.RuntimeEnvironment")
                    .getMethod("getApplication").invoke(null);
            provider.attachInfo(app, null);
            IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.addDataScheme("file");
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    provider.scan(new File(intent.getData().getPath()));
                }
            }, scan);
            Method registration = Class.forName("org.robolectric.shadows.ShadowContentResolver")
                    .getMethod("registerProviderInternal", String.class, ContentProvider.class);
            for (String authority : AUTHORITIES) {
                registration.invoke(null, authority, provider);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return provider;
    }

    /** The media scanner's part: the file's row in the media store of its kind (none for other files). */
    void scan(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        if (type == null || !file.isFile()) {
            return;
        }
        String kind = type.startsWith("image/") ? "images" : type.startsWith("video/") ? "video"
                : type.startsWith("audio/") ? "audio" : null;
        if (kind != null) {
            Uri uri = Uri.parse("content://media/external/" + kind + "/media");
            String[] path = { file.getAbsolutePath() };
            delete(uri, "_data = ?", path);
            ContentValues values = new ContentValues();
            values.put("_data", path[0]);
            values.put("mime_type", type);
            values.put("date_modified", file.lastModified() / 1000);
            // Only path, type and modification time are given here, unlike Android's media
            // scanner, which also reads tags such as title, artist and duration from the file.
            insert(uri, values);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i < 15 ? " TEXT" : " BLOB");
        }
        for (String sql : SCHEMA) {
            db.execSQL(String.format(sql, data));
        }
        db.execSQL(String.format(THREAD_TRIGGER, "INSERT", "new"));
        db.execSQL(String.format(THREAD_TRIGGER, "UPDATE", "new"));
        db.execSQL(String.format(THREAD_TRIGGER, "DELETE", "old"));
        return true;
    }

    /**
     * The uri's table, and the filter that its path adds: the row id of a last numeric segment
     * (column _id), or the number of phone_lookup/NUMBER (column number); {table, column, value}.
     */
    private String[] route(Uri uri) {
        List<String> segments = new ArrayList<String>(uri.getPathSegments());
        String[] route = { null, "_id", null };
        if (!segments.isEmpty() && "phone_lookup".equals(segments.get(0))) {
            // phone_lookup here matches only a data1 exactly equal to the number, where Android's
            // contacts provider also matches the same number written differently.
            return new String[] { "phone_lookup", "number", segments.size() > 1 ? segments.get(1) : null };
        }
        if (!segments.isEmpty() && TextUtils.isDigitsOnly(segments.get(segments.size() - 1))) {
            route[2] = segments.remove(segments.size() - 1);
        }
        route[0] = (segments.isEmpty() ? uri.getAuthority() : TextUtils.join("_", segments))
                .replaceAll("\\W", "_");
        // Any uri gets a table here, where Android's providers reject uris they don't serve.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + route[0] + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return route;
    }

    /** The selection with the route's filter added; null when there is neither. */
    private static String where(String selection, String[] route) {
        String filter = route[2] == null ? null : route[1] + " = ?";
        if (TextUtils.isEmpty(selection)) {
            return filter;
        }
        return "(" + selection + ")" + (filter == null ? "" : " AND " + filter);
    }

    /** The selection arguments with the route's filter value added. */
    private static String[] args(String[] args, String[] route) {
        if (route[2] == null) {
            return args;
        }
        List<String> all = new ArrayList<String>();
        if (args != null) {
            for (String arg : args) {
                all.add(arg);
            }
        }
        all.add(route[2]);
        return all.toArray(new String[0]);
    }

    /** Adds a column for each value the table has no column for, typed after the value. */
    private void addColumns(String table, ContentValues values) {
        Set<String> columns = new HashSet<String>();
        Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (info.moveToNext()) {
            columns.add(info.getString(1));
        }
        info.close();
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                Object value = values.get(key);
                String type = value instanceof Float || value instanceof Double ? "REAL"
                        : value instanceof Number || value instanceof Boolean ? "INTEGER"
                        : value instanceof byte[] ? "BLOB" : "TEXT";
                // Unknown columns are added here, where Android's providers fail on columns they
                // don't have.
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\" " + type);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] route = route(uri);
        String table = route[0].equals("data") || route[0].equals("raw_contacts") ? "v_" + route[0] : route[0];
        String where = where(selection, route);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM \"" + table + "\"" + (where == null ? "" : " WHERE " + where)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args(selectionArgs, route));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = route(uri)[0];
        values = new ContentValues(values);
        String path = values.getAsString("_data");
        if (table.endsWith("_media") && path != null) {
            File file = new File(path);
            File folder = file.getAbsoluteFile().getParentFile();
            if (!values.containsKey("_display_name")) {
                values.put("_display_name", file.getName());
            }
            if (!values.containsKey("_size")) {
                values.put("_size", file.length());
            }
            if (!values.containsKey("date_added")) {
                values.put("date_added", System.currentTimeMillis() / 1000);
            }
            if (!values.containsKey("bucket_id") && folder != null) {
                values.put("bucket_id", folder.toString().toLowerCase(Locale.ROOT).hashCode());
                values.put("bucket_display_name", folder.getName());
            }
        }
        addColumns(table, values);
        long id = db.insert("\"" + table + "\"", "_id", values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] route = route(uri);
        addColumns(route[0], values);
        return db.update("\"" + route[0] + "\"", values, where(selection, route), args(selectionArgs, route));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] route = route(uri);
        return db.delete("\"" + route[0] + "\"", where(selection, route), args(selectionArgs, route));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike Android's providers, which give a MIME type for the uris they
        // serve.
        return null;
    }
}
