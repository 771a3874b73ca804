package cn.m15.connectme;

import android.net.Uri;

/**
 * Addresses of the phone's message provider.
 */
public class MessageUris {

    /** SMS messages: _id, thread_id, address, body, date, read, type */
    public static final Uri SMS_URI = Uri.parse("content://sms");

    /** Where a message is put in (SmsInserter) */
    public static final Uri CONTENT_URI = SMS_URI;

    /** Conversation threads, one row each: _id, date, message_count, unread_count, snippet, snippet_cs */
    public static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");

    /** The same threads, looked up by _id */
    public static final Uri CONVERSATIONS_URI = THREADS_URI;
}
