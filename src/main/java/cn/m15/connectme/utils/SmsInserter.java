package cn.m15.connectme.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import cn.m15.connectme.MessageUris;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Inserts a message into the MessageUris.CONTENT_URI provider, tied to the sender's conversation
 * thread.
 */
public class SmsInserter {
    // Calls Telephony.Threads.getOrCreateThreadId through reflection; returns 0 when it is unavailable
    private long resolveThreadId(Context context, String address) {
        // An empty address returns 0 without trying reflection.
        if(TextUtils.isEmpty(address)) {
            return 0;
        }

        try {
            Class<?> classObject = Class.forName("android.provider.Telephony$Threads");
            Method method = classObject.getMethod("getOrCreateThreadId", Context.class, String.class);
            // The method is static, so the receiver passed to invoke is ignored.
            return (Long) method.invoke(classObject, context, address);
        } catch (NoSuchMethodException e) {
            Log.i("SmsUtil", "getOrCreateThreadId not available");
        } catch (ClassNotFoundException e) {
            Log.i("SmsUtil", "getOrCreateThreadId not available");
        } catch (InvocationTargetException e) {
            Log.i("SmsUtil", "getOrCreateThreadId not available");
        } catch (IllegalAccessException e) {
            Log.i("SmsUtil", "getOrCreateThreadId not available");
        }
        return 0;
    }

    /**
     * The result keeps insertedId -1 and threadId 0 when no thread id is found or the insert
     * throws.
     */
    public SmsInsertResult insertSms(Context context, String sender, String body) {
        ContentResolver contentResolver = context.getContentResolver();
        SmsInsertResult result = new SmsInsertResult(new SmsInserter());

        result.insertedId = -1;
        result.threadId = 0;

        long threadId = resolveThreadId(context, sender);
        if(threadId > 0) {
            try {
                ContentValues contentValues = new ContentValues();

                contentValues.put("address", sender);
                contentValues.put("body", body);
                contentValues.put("thread_id", threadId);
                contentValues.put("date", System.currentTimeMillis());
                contentValues.put("read", 1);
                contentValues.put("type", Telephony.Sms.MESSAGE_TYPE_QUEUED);
                contentValues.put("person", "");
                result.insertedId = (int) ContentUris.parseId(contentResolver.insert(MessageUris.CONTENT_URI, contentValues));
                result.threadId = threadId;
            } catch (Exception e) {}
        }
        return result;
    }
}
