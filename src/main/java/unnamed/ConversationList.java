/*
 * Returns one page of up to ten SMS conversation threads older than a given time, each with its
 * last message snippet, the matching contact and an unread count. The unread count comes from the
 * threads query's unread_count column while the device accepts it. A failing query switches to a
 * projection without that column, records the switch in default shared preferences, and each
 * thread then counts its unread SMS rows with a separate query. Rows are ordered by date
 * descending, so passing an older time yields the next page.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m15.connectme.MessageUris;
import cn.m15.connectme.utils.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConversationList extends ActionBase {
    /**
     * Column order matters: the loop reads _id, date and message_count by index 0 to 2, and
     * unread_count by index 3 only when it is projected.
     */
    private static final String[] COLUMNS_WITHOUT_UNREAD = new String[] { "_id",
        "date", "message_count" };
    private static final String[] COLUMNS_WITH_UNREAD = new String[] { "_id",
        "date", "message_count", "unread_count" };

    /**
     * Set on every call from the stored preference before the first query, and shared by all calls
     * on this instance.
     */
    private String[] projection;

    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the first call tries unread_count and only a failing query turns
        // the flag off for later calls.
        boolean hasUnreadColumn = prefs.getBoolean("has_unread_count", true);

        if (hasUnreadColumn) {
            projection = COLUMNS_WITH_UNREAD;
        } else {
            projection = COLUMNS_WITHOUT_UNREAD;
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        ArrayList<Object> cts = new ArrayList<Object>();
        int code;
        // Upper bound in milliseconds for the thread date; a missing or empty value means the
        // current time, which gives the newest threads.
        String time = (String) request.getParams().get("time");
        if (TextUtils.isEmpty(time) || time == null) {
            time = String.valueOf(System.currentTimeMillis());
        }

        Cursor cursor = null;
        boolean retry = false;
        try {
            // The limit rides on the sort order string; any exception here is swallowed and
            // triggers the retry below, while a null cursor without an exception does not.
            cursor = context.getContentResolver().query(MessageUris.THREADS_URI,
                    projection,
                    " date < ? and message_count > 0 and snippet_cs = 0 ",
                    new String[]{time},
                    " date desc limit 10 ");
        } catch (Exception e) {
            // Fall back to a query without the unread_count column
            retry = true;
        }

        try {
            if (retry) {
                cursor = context.getContentResolver().query(MessageUris.THREADS_URI,
                        COLUMNS_WITHOUT_UNREAD,
                        " date < ? and message_count > 0 and snippet_cs = 0 ",
                        new String[]{time}, " date desc limit 10 ");
                if (hasUnreadColumn) {
                    // Stored once so later calls start with the smaller projection; commit writes
                    // synchronously.
                    prefs.edit().putBoolean("has_unread_count", false).commit();
                    hasUnreadColumn = false;
                }
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> ct = new HashMap<String, Object>();
                    long tid = cursor.getLong(0);
                    long date = cursor.getLong(1);
                    long msgcount = cursor.getLong(2);

                    // getLastSms returns the address at index 0 and the snippet text at index 1.
                    String[] snippet = ContactUtils.getLastSms(context, String.valueOf(tid));
                    String address = snippet[0];
                    String snippetString = snippet[1];

                    String[] contact = ContactUtils.getContactByNumber(context, address);
                    ct.put("rid", contact[0]);
                    ct.put("name", contact[1]);
                    // has_photo is true when the third element returned by getContactByNumber is
                    // non-empty.
                    if (TextUtils.isEmpty(contact[2])) {
                        ct.put("has_photo", false);
                    } else {
                        ct.put("has_photo", true);
                    }

                    if (hasUnreadColumn) {
                        ct.put("unreadcount", cursor.getInt(3));
                    } else {
                        ct.put("unreadcount", 0);
                        // Counts SMS rows in this thread with read = 0; the default 0 stays if the
                        // cursor is null or has no row.
                        Cursor unreadCursor = context.getContentResolver().query(MessageUris.SMS_URI,
                                new String[]{"Count ( _id )"},
                                " thread_id = ? and read = 0 ",
                                new String[]{String.valueOf(tid)}, null);
                        if (unreadCursor != null) {
                            if (unreadCursor.moveToFirst()) {
                                ct.put("unreadcount", unreadCursor.getInt(0));
                            }
                            unreadCursor.close();
                        }
                    }

                    ct.put("tid", tid);
                    ct.put("date", date);
                    ct.put("msgcount", msgcount);
                    ct.put("snippet", snippetString);
                    ct.put("address", address);
                    cts.add(ct);
                }
                code = 0;
            } else {
                code = 1;
            }
        } catch (Exception e) {
            // Any failure while reading rows gives code 1, but rows already collected are still
            // returned in the list.
            code = 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        result.put("code", code);
        result.put("list", cts);
        return jsonResponse(JsonUtil.toJson(result));
    }
}
