/*
 * Serves one page of the device call log as a Base64-wrapped JSON payload. handle reads type, page
 * size and offset from the request. queryCalls then fetches that page newest first and attaches
 * contact names through findContactByNumber. countCalls repeats the same filter without paging to
 * give the total. Both queries build their selection from buildCallWhere and buildCallWhereArgs,
 * so the like placeholder and its argument always appear together.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallLogAction extends ActionBase {

    /**
     * Uses the same filter as queryCalls but no limit, so the count is the total across all pages
     * rather than the page size.
     */
    private int countCalls(Context context, Uri uri, int callType,
            String phoneNumber) {
        String where = buildCallWhere(callType, phoneNumber);
        Cursor cursor = context.getContentResolver().query(uri, null, where,
                buildCallWhereArgs(phoneNumber), null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // a call type of 0 selects calls of every type
    private String buildCallWhere(int callType, String phoneNumber) {
        // With type 3 and number "555" the result is "type=3 AND number like ?". With type 0 and
        // no number it stays null, so the query selects every row.
        String where = null;
        if (callType != 0) {
            where = CallLog.Calls.TYPE + "=" + callType;
        }
        if (phoneNumber != null && phoneNumber.length() > 0) {
            if (where != null && where.length() > 0) {
                where += " AND " + CallLog.Calls.NUMBER + " like ?";
            } else {
                where = CallLog.Calls.NUMBER + " like ?";
            }
        }
        return where;
    }

    // arguments for the placeholder written by buildCallWhere
    private String[] buildCallWhereArgs(String phoneNumber) {
        // Wrapping the number in % lets like match it anywhere, so "555" also matches "+1 555
        // 0100". Null is returned exactly when buildCallWhere writes no placeholder.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            return new String[] { "%" + phoneNumber + "%" };
        }
        return null;
    }

    private ArrayList queryCalls(Context context, Uri uri, int type,
            String phoneNumber, int pcount, int off) {
        ArrayList list = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        String where = buildCallWhere(type, phoneNumber);
        String order = "date desc";
        // The paging clause is carried in the sort-order argument. For example, offset 36 and
        // pcount 36 give "date desc limit 36,36", the second page of 36 rows.
        String limit = order + " limit " + off + "," + pcount;
        Log.d("CallLogServeAction", "readUri:" + uri);
        Log.d("CallLogServeAction", "where:" + where);
        Log.d("CallLogServeAction", "limit:" + limit);
        Cursor cursor = resolver.query(uri, null, where,
                buildCallWhereArgs(phoneNumber), limit);
        while (cursor.moveToNext()) {
            long id = cursor
                    .getLong(cursor.getColumnIndex(CallLog.Calls._ID));
            String number = cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.NUMBER));
            String date = cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.DATE));
            long duration = cursor.getLong(cursor
                    .getColumnIndex(CallLog.Calls.DURATION));
            int callType = cursor.getInt(cursor
                    .getColumnIndex(CallLog.Calls.TYPE));
            Map map = new HashMap();
            map.put("id", id);
            map.put("number", number);
            map.put("date", date);
            // The date column holds epoch milliseconds as text. It is parsed back to a long to add
            // a full, locale-formatted date "df" beside the raw value.
            map.put("df",
                    DateFormat.getDateInstance(DateFormat.FULL)
                            .format(new Date(Long.parseLong(date))));
            map.put("duration", duration);
            map.put("type", callType);
            Map contact = findContactByNumber(context, number);
            // Rows with duration -1 or an empty number are left out of the page, so a page can
            // hold fewer than pcount entries even when more rows exist.
            if ((duration != -1) && (!number.equals(""))) {
                if (contact != null) {
                    if (contact.get("contact_id") != null)
                        map.put("contact_id", contact.get("contact_id"));
                    if (contact.get("contact_name") != null)
                        map.put("contact_name", contact.get("contact_name"));
                }
                list.add(map);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up contact data rows whose data1 or data4 column equals the number exactly. The name
     * and raw contact id are taken from the first matching row, and the map stays empty when
     * nothing matches.
     */
    private HashMap findContactByNumber(Context context, String number) {
        HashMap contact = new HashMap();
        String where = "data1=? OR data4=?";
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, null, where,
                new String[] { number, number }, null);
        String name = null;
        long contactId = 0l;
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(0);
                name = cursor.getString(cursor
                        .getColumnIndex("display_name"));
                contactId = cursor.getLong(cursor
                        .getColumnIndex("raw_contact_id"));
                contact.put("contact_name", name);
                contact.put("contact_id", contactId);
            }
        }
        cursor.close();
        return contact;
    }

    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map resultMap = new HashMap();
        // Only type is required; without it the request fails with code 1 before any query runs.
        if ((request == null) || (request.getParams() == null)
                || (request.getParams().get("type") == null)) {
            resultMap.put("code", 1);
            resultMap.put("msg", Messages.get("params_missing"));
            return jsonResponse(JsonUtil.toJson(resultMap));
        }
        Map params = request.getParams();
        int pcount = 0;
        int offset = 0;
        // A non-numeric type, pcount or offset makes parseInt throw NumberFormatException out of
        // handle.
        int type = Integer.parseInt((String) params.get("type"));
        Log.d("CallLogServeAction", "read type:" + type);
        // Page size defaults to 36 rows and the offset to 0.
        if (params.get("pcount") == null)
            pcount = 36;
        else
            pcount = Integer.parseInt((String) params.get("pcount"));
        if (params.get("offset") == null)
            offset = 0;
        else
            offset = Integer.parseInt((String) params.get("offset"));
        String phoneNumber = (String) params.get("keyword");
        Uri uri = CallLog.Calls.CONTENT_URI;

        ArrayList arrayList = queryCalls(context, uri, type, phoneNumber,
                pcount, offset);
        int count = countCalls(context, uri, type, phoneNumber);
        // An empty page is reported as code 1 with the no-items message, including when offset
        // simply runs past the last row.
        if (arrayList.size() > 0) {
            resultMap.put("code", 0);
            Map map = new HashMap();
            map.put("list", arrayList);
            map.put("count", count);
            map.put("type", type);
            map.put("pcount", pcount);
            map.put("offset", offset);
            String content;
            try {
                // The payload JSON is Base64 encoded without line breaks and read back as a
                // string. Base64 output is ASCII, so decoding it as UTF-8 keeps it unchanged; if
                // the charset were unsupported, content would be empty.
                content = new String(Base64.encode(
                        JsonUtil.toJson(map).getBytes(), Base64.NO_WRAP),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                content = "";
            }
            resultMap.put("content", content);
        } else {
            resultMap.put("code", 1);
            resultMap.put("msg", Messages.get("no_items"));
        }
        Log.d("CallLogServeAction", "resultString:" + JsonUtil.toJson(resultMap));
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
