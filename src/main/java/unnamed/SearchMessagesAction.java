/*
 * Finds SMS messages whose body contains the kw parameter and returns one entry per sender
 * address. Rows are read newest _id first, so the first hit for an address becomes its entry. That
 * entry gets rid and name from ContactUtils and the thread's message_count; later hits from the
 * same address only add their _id to its slist. The reply has code 0, or code 1 when the query
 * yields no cursor or throws, and always carries the list built so far.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import cn.m15.connectme.MessageUris;
import cn.m15.connectme.utils.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchMessagesAction extends ActionBase {

    private static final String[] messageProjection = {"_id", "thread_id", "address", "body", "date",
            "type"};
    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        HashMap result=new HashMap();
        Map parms=ar.getParams();
        String kw=(String)parms.get("kw");
        ArrayList list=new ArrayList();
        /**
         * 用于存储同一号码对应的多条短信
         */
        HashMap sms_list=new HashMap();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MessageUris.SMS_URI, messageProjection, "body like ?",
                    new String[] { "%" + kw + "%" }, " _id desc ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(2);
                    // The slist stored in sms_list is the same ArrayList placed in the first
                    // entry's map, so ids added here appear in that entry's reply.
                    if (sms_list.get(address) != null) {
                        ArrayList slist = (ArrayList) sms_list.get(address);
                        slist.add(cursor.getLong(0));
                        sms_list.put(address, slist);
                        continue;
                    }
                    HashMap map = new HashMap();
                    long sid = cursor.getLong(0);
                    long tid = cursor.getLong(1);
                    String snippet = cursor.getString(3);
                    long date = cursor.getLong(4);
                    int type = cursor.getInt(5);
                    String[] name_info = ContactUtils.getContactByNumber(
                            context, address);
                    map.put("rid", name_info[0]);
                    map.put("name", name_info[1]);
                    // message_count is looked up by thread id, and msgcount is left out when the
                    // conversation row is absent.
                    Cursor conversationCursor = context.getContentResolver()
                            .query(MessageUris.CONVERSATIONS_URI,
                                    new String[] { "message_count" },
                                    " _id = ? ",
                                    new String[] { String.valueOf(tid) }, null);
                    if (conversationCursor != null) {
                        if (conversationCursor.moveToFirst()) {
                            map.put("msgcount",
                                    conversationCursor.getLong(0));
                        }
                        conversationCursor.close();
                    }
                    ArrayList slist = new ArrayList();
                    slist.add(sid);
                    sms_list.put(address, slist);
                    map.put("sid", sid);
                    map.put("snippet", snippet);
                    map.put("date", date);
                    map.put("type", type);
                    map.put("tid", tid);
                    map.put("slist", slist);
                    map.put("address", address);
                    list.add(map);
                }
                result.put("code",0);
            }else{
                result.put("code",1);
            }

        } catch (Exception e) {
            result.put("code",1);
        } finally {
            // Closes the search cursor on every path, including after an exception.
            if (null != cursor) {
                cursor.close();
            }
        }
        result.put("list",list);
        return jsonResponse(JsonUtil.toJson(result));
    }
}
