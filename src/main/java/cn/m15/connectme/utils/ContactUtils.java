/*
 * Static lookups against Android content providers for SMS threads, phone numbers and contact
 * records. Each method opens its own cursor through the context's ContentResolver and closes it
 * before returning, so calls share no state. getLastSms and getContactByNumber swallow query
 * errors and return default arrays, while findContactName and getContactDetails let provider
 * exceptions propagate. stripCountryCode normalizes a number before findContactName runs a suffix
 * match. getContactDetails rebuilds sort keys that contain Chinese characters into an initials,
 * spelling and characters form.
 */
package cn.m15.connectme.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import cn.m15.connectme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactUtils {

    /**
     * Column 0 is the row id and column 1 the sort key; getContactDetails reads the key by index
     * 1, so this order must stay.
     */
    private static final String[] PROJECTION_SORT_KEY = new String[]{
        Contacts._ID,
        Contacts.SORT_KEY_PRIMARY
    };

    /**
     * Order matters: getContactDetails walks these columns by position and uses each name as the
     * map key for that column's value.
     */
    private static final String[] PROJECTION_RAW_DATA = new String[] {
        RawContacts.Data.RAW_CONTACT_ID,
        RawContacts.Data.MIMETYPE,
        RawContacts.Data._ID,
        Contacts.Data.DATA1,
        Contacts.Data.DATA2,
        Contacts.Data.DATA3,
        Contacts.Data.DATA4,
        Contacts.Data.DATA5,
        Contacts.Data.DATA6,
        Contacts.Data.DATA7,
        Contacts.Data.DATA8,
        Contacts.Data.DATA9,
        Contacts.Data.DATA10,
        Contacts.Data.DATA11,
        Contacts.Data.DATA12,
        Contacts.Data.DATA13,
        Contacts.Data.DATA14,
        Contacts.Data.DATA15
    };

    /**
     * getLastSms reads these by position into index 0 and index 1 of its result.
     */
    private static final String SMS_PROJECTION[] = {
            "address", "body"
    };

    /**
     * 获取指定会话中最新一条非草稿短信
     *
     * @return 索引0：address 索引1：body
     */
    public static String[] getLastSms(Context context, String threadID) {
        // Returned unchanged when the query fails or the thread has no matching row, so a miss
        // yields two empty strings.
        final String defaultResult[] = new String[]{"", ""};
        final Uri SMS_INBOX = Uri.parse("content://sms/");
        // Type 3 is the draft box in the SMS provider, so drafts are skipped.
        String where = "thread_id = ? and type != 3";
        Cursor c = null;
        try {
            // The limit clause rides on the sort-order argument, so the provider returns only the
            // newest row by date.
            c = context.getContentResolver().query(SMS_INBOX,
                                                   SMS_PROJECTION,
                                                   where,
                                                   new String[]{threadID},
                                                   "date desc limit 1");
            if ( c != null && c.moveToFirst() ) {
                // Either value can be null if the stored column is null; the empty defaults
                // survive only on a miss.
                defaultResult[0] = c.getString(0);
                defaultResult[1] = c.getString(1);
            }

        } catch (Exception e) {
            // 不处理，直接返回
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return defaultResult;
    }

    /**
     * 得到联系人名字
     *
     * @param context
     * @param number
     * @return 索引0:contactId 索引1：contactName 索引2：photoId
     */
    public static String[] getContactByNumber(Context context, String number) {
        // Index 1 starts as the number itself, so an unmatched number is returned as the display
        // name.
        final String[] result = new String[]{"", "", ""};
        result[1] = number; // 默认值
        // The number is URI-encoded before being appended, so characters such as '+' stay part of
        // the lookup segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final String projection[] = new String[]{
                PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID
        };
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection,
                                                   null, null, null);
            // Only the first match is used; when several contacts share the number, the provider's
            // row order decides.
            if ( c != null && c.moveToFirst() ) {
                result[0] = c.getString(0);
                result[1] = c.getString(1);
                // The photo id is null for a contact without a photo, since Cursor.getString
                // returns null for a null column.
                result[2] = c.getString(2);
            }

        } catch (Exception e) {// 不处理，直接return
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 查找联系人
     *
     * @param number
     * @return
     */
    public static boolean findContactName(Context context, String number) {
        final String[] EMPTY_RESULT = new String[]{"", ""};
        // Spaces, dashes and a leading country code are removed first, so the suffix pattern below
        // can match both stored formats.
        number = stripCountryCode(context, number);
        // The leading '%' makes this a suffix match on the raw or the normalized number: "1380000"
        // matches a stored "+861380000", and also any longer number ending in the same digits.
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? or "
                        + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " like ? ",
                new String[]{"%" + number, "%" + number}, null);
        boolean isFound = false;
        if ( c != null ) {
            // Only the first row is examined, and the result reports presence alone.
            if ( c.moveToNext() ) {
                isFound = true;
                String contactName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                long contactId = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                EMPTY_RESULT[0] = contactName;
                EMPTY_RESULT[1] = String.valueOf(contactId);
            }
            c.close();
        }
        return isFound;
    }

    /**
     * 根据raw_contact_id，去RawContacts.CONTENT_URI 做详细的查询
     *
     * @param context
     * @param contactId
     * @return
     */
    public static HashMap getContactDetails(Context context, String contactId) {
        HashMap contact = new HashMap();
        // A null or empty id returns an empty map without the "raw_contact" and "data" keys, so
        // callers must handle absent keys.
        if ( contactId == null || contactId.length() <= 0 ) {
            return contact;
        }
        ArrayList rawList = new ArrayList();
        ArrayList dataList = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        String selectionWithName = "_id = ?";
        // Selects by _id on the raw-contacts table, so at most one row comes back; its map always
        // holds _ID and holds SORT_KEY_PRIMARY only when the key is non-null.
        Cursor sort_key_cursor = resolver.query(RawContacts.CONTENT_URI, PROJECTION_SORT_KEY, selectionWithName,
                new String[]{contactId}, null);
        if ( sort_key_cursor != null ) {
            // These buffers are reused across rows and cleared before each key is rebuilt.
            StringBuffer sb_first_letter = new StringBuffer();
            StringBuffer sb_whole_spell = new StringBuffer();
            StringBuffer sb_whole_chinese = new StringBuffer();
            while ( sort_key_cursor.moveToNext() ) {
                HashMap rawInfo = new HashMap();
                rawInfo.put(Contacts._ID, contactId);
                String sortkey = sort_key_cursor.getString(1);
                // 排序键处理
                if ( sortkey != null ) {
                    // Example: for the key "Zhang 张三" only the token "张三" holds Chinese; when any
                    // token has Chinese, tokens without it are left out of the rebuilt key.
                    String sortNames[] = sortkey.split(" ", 0);
                    sb_first_letter.setLength(0);
                    sb_whole_spell.setLength(0);
                    sb_whole_chinese.setLength(0);
                    boolean containChinese = false;
                    for ( String sortName : sortNames ) {
                        boolean hasChinese = false;
                        int len = sortName.length();
                        for ( int i = 0; i < len; i++ ) {
                            char ch = sortName.charAt(i);
                            // 是否有中文
                            if ( ch >= 0x4e00 && ch <= 0x9fbb ) {
                                hasChinese = true;
                                break;
                            }
                        }
                        if ( hasChinese ) {
                            containChinese = true;
                            int size = sortName.length();
                            // 逐字转拼音
                            for ( int i = 0; i < size; i++ ) {
                                // Each character of the token, including any non-Chinese one, is
                                // converted on its own; the first character of each result feeds
                                // the initials and the whole result feeds the full spelling.
                                String pinyin = PinyinHelper.toPinyin(String.format("%c", sortName.charAt(i)));
                                sb_first_letter.append(pinyin.charAt(0));
                                sb_whole_spell.append(pinyin);
                            }
                            sb_whole_chinese.append(sortName);
                        }
                    }
                    if ( containChinese ) {
                        // If the converter returned "zhang" and "san" for "张三", the stored key
                        // would be "zs zhangsan 张三".
                        sortkey =
                                sb_first_letter.toString() + " " + sb_whole_spell.toString() + " "
                                        + sb_whole_chinese.toString();
                        rawInfo.put(Contacts.SORT_KEY_PRIMARY, sortkey);
                    } else {
                        // Keys with no Chinese token are stored exactly as read.
                        rawInfo.put(Contacts.SORT_KEY_PRIMARY, sortkey);
                    }
                }
                rawList.add(rawInfo);
            }
            sort_key_cursor.close();
        }
        // Data rows are filtered by raw contact id using the same id string as the query above, so
        // contactId is treated as a raw contact id throughout.
        String selectionData = RawContacts.Data.RAW_CONTACT_ID + " = ?";
        Cursor data_cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION_RAW_DATA, selectionData,
                new String[]{contactId}, null);
        int size = PROJECTION_RAW_DATA.length;
        if ( data_cursor != null ) {
            while ( data_cursor.moveToNext() ) {
                HashMap dataInfo = new HashMap();
                // The loop stops at size - 1, so only the first 17 of the 18 projected columns are
                // copied and DATA15 never enters the map; null and empty values are skipped, so
                // keys exist only for filled columns.
                for ( int i = 0; i < size - 1; i++ ) {
                    String value = data_cursor.getString(i);
                    if ( value != null && value.length() > 0 ) {
                        dataInfo.put(PROJECTION_RAW_DATA[i], value);
                    }
                }
                dataList.add(dataInfo);
            }
            data_cursor.close();
        }
        // "raw_contact" maps to a list of per-row maps keyed by Contacts._ID and SORT_KEY_PRIMARY,
        // and "data" to a list of maps keyed by projection column names.
        contact.put("raw_contact", rawList);
        contact.put("data", dataList);
        return contact;
    }

    /**
     * Removes spaces and dashes. If the number then starts with '+', it drops the '+' and the
     * first code from R.array.country_codes that prefixes it, taking only the comma-separated
     * first field of each entry. Example: with an entry starting "86,", "+86 138-0000" becomes
     * "1380000"; a number without '+' keeps its leading digits. A null number throws
     * NullPointerException.
     */
    public static String stripCountryCode(Context context, String number) {
        // 国家区号
        String mCountriesCode[] = context.getResources().getStringArray(R.array.country_codes);
        // 分割号码：去除号首的“+”，空格，-
        if ( number.contains(" ") ) {
            number = number.replaceAll(" ", "");
        }
        if ( number.contains("-") ) {
            number = number.replaceAll("-", "");
        }
        String mobileNumber = number;
        if ( number.startsWith("+") ) {
            for ( String code : mCountriesCode ) {
                String codes[] = code.split(",");
                if ( mobileNumber.startsWith("+" + codes[0]) ) {
                    // Stripping removes the '+', so no later entry can match; array order decides
                    // between overlapping codes such as "1" and "12".
                    mobileNumber = mobileNumber.substring(codes[0].length() + 1);
                }
            }
        }
        return mobileNumber;
    }

}
