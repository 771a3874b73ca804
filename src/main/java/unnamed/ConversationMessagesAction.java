/*
 * Returns a page of up to 20 SMS messages from one thread, placed around a given message, as JSON.
 * It first counts the thread's messages whose _id is below sid. That count sets a row offset into
 * the thread sorted by date ascending, and the fetched rows are then reversed so the newest comes
 * first. The reply echoes sid and tid, and sets either code 0 with list and count, or code 1 when
 * the count query yields no cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.m15.connectme.MessageUris;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConversationMessagesAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map files) {
        HashMap result=new HashMap();
        Map parms=request.getParams();
        String sid=(String)parms.get("sid");
        result.put("sid",sid);
        String tid=(String)parms.get("tid");
        result.put("tid",tid);
        ArrayList arrayList=new ArrayList();
        // Counts the rows in thread tid with _id below sid; the aggregate query returns a single
        // row, so the loop body below runs once.
        Cursor  countCursor=context.getContentResolver().query(MessageUris.SMS_URI,new String[]{"Count( * )"}," thread_id = ? and _id < ? ",new String[]{tid, sid} , null);
        if(countCursor!=null){
            while(countCursor.moveToNext()) {
                int total=countCursor.getInt(0);
                Cursor messages;
                // The offset keeps nine messages before the anchor when _id and date order agree:
                // with total 25 the order clause becomes "date asc limit 16, 20", which skips 16
                // rows and returns up to the next 20.
                if(total>9)
                    messages = context.getContentResolver().query(MessageUris.SMS_URI, null, " thread_id = ? ", new String[]{tid, }, "date asc limit "+(total-9)+", 20");
                else
                    messages = context.getContentResolver().query(MessageUris.SMS_URI, null, " thread_id = ? ", new String[]{tid, }, "date asc limit 20");

                while (messages.moveToNext()) {
                    HashMap map=new HashMap();
                    result.put("count", messages.getCount());
                    map.put("sid", messages.getLong(messages.getColumnIndex(BaseColumns._ID)));
                    map.put("tid", messages.getLong(messages.getColumnIndex("thread_id")));
                    map.put("address", messages.getString(messages.getColumnIndex("address")));
                    map.put("date", messages.getLong(messages.getColumnIndex("date")));
                    map.put("body", messages.getString(messages.getColumnIndex("body")));
                    map.put("read", messages.getInt(messages.getColumnIndex("read")));
                    map.put("type", messages.getInt(messages.getColumnIndex("type")));
                    arrayList.add(map);
                }
                Collections.reverse(arrayList);
                result.put("code", 0);
                result.put("list", arrayList);
                messages.close();
            }
            countCursor.close();
        }else{
            result.put("code", 1);
        }

        return jsonResponse(JsonUtil.toJson(result));
    }
}
