/*
 * Applies an edit of one raw contact, sent as a JSON string in the "content" parameter, to the
 * Contacts provider's Data table and answers with the contact as it reads afterwards. The display
 * name, group memberships, a single note and lists of phones, emails, SIP addresses and websites
 * are written in that order. Each list element chooses insert, update or delete from whether it
 * carries a data_id and whether its value and type are usable. One ContentValues instance is
 * reused across all steps, so each write clears or overwrites the keys it sends. Nothing is
 * changed unless the JSON has a non-empty name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import cn.m15.connectme.utils.ContactUtils;

import java.util.HashMap;
import java.util.Map;

public class ContactSaver extends ActionBase {
    /**
     * Returns code 0 whenever the request has parameters, even if nothing was written; code 1
     * comes only from a null parameter map.
     */
    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Map<String, String> params = null;
        params = request.getParams();
        if (params != null) {
            // The whole edit arrives as one JSON document; no other request parameter is read.
            String content = (String) params.get("content");
            JsonObject json = JsonUtil.parseObject(content);
            // contact_id is used as Data.RAW_CONTACT_ID for every row below, and the same value is
            // passed to ContactUtils.getContactDetails at the end.
            long contact_id = json.getLongValue("contact_id");
            String name = json.getString("name");

            JsonArray groupIds = json.getArray("group_ids");

            JsonArray phones = json.getArray("phones");
            JsonArray emails = json.getArray("emails");
            JsonArray addresses = json.getArray("addresses");
            JsonArray websites = json.getArray("websites");

            String note = json.getString("note"); // The note is per contact, not each element

            // An empty or missing name skips every edit and the reload, so the response then holds
            // code 0 with no "contact" entry.
            if (name != null && name.length() > 0) {
                ContentValues values = new ContentValues();
                if (name != null && name.length() > 0) {
                    values.clear();
                    values.put(StructuredName.DISPLAY_NAME, name);
                    // Only the existing StructuredName row of this raw contact is updated; if none
                    // exists the update matches nothing and no name row is inserted.
                    String where = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
                    String[] selections = new String[]{String.valueOf(contact_id),
                            StructuredName.CONTENT_ITEM_TYPE};
                    context.getContentResolver().update(Data.CONTENT_URI, values, where, selections);
                }

                // Groups
                if (groupIds != null && !groupIds.isEmpty()) {
                    JsonObject group;
                    // Each group entry picks its action: no data_id inserts a new membership row,
                    // a data_id with a group_id rewrites that Data row, and a data_id without a
                    // group_id deletes it.
                    for (int i = 0; i < groupIds.size(); i++) {
                        group = groupIds.getObject(i);
                        Integer data_id = group.getInteger("data_id");
                        String group_id = group.getString("group_id");
                        if (data_id == null) {  // insert a new entry
                            values.clear();
                            values.put(Data.RAW_CONTACT_ID, contact_id);
                            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                            values.put(Data.DATA1, group_id);
                            context.getContentResolver().insert(Data.CONTENT_URI, values);
                        } else if (group_id != null) {  // update
                            values.put(Data.RAW_CONTACT_ID, contact_id);
                            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                            values.put(Data.DATA1, group_id);
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().update(Data.CONTENT_URI, values, where, selections);
                        } else {    // delete
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().delete(Data.CONTENT_URI, where, selections);
                        }
                    }
                }

                // A note that is present, even an empty one, is written as an upsert; a missing
                // note leaves the stored one alone.
                if (note != null) {
                    int res = 0;
                    values.clear();
                    values.put(Note.NOTE, note);
                    String where = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
                    String[] selections = new String[]{String.valueOf(contact_id),
                            Note.CONTENT_ITEM_TYPE};
                    res = context.getContentResolver().update(Data.CONTENT_URI, values,
                            where, selections);
                    // update returns the number of rows changed, so 0 means this raw contact has
                    // no note row yet; one is then inserted with the same NOTE value plus the keys
                    // that tie it to the contact and mark it as a note.
                    if (res == 0) {
                        values.put(Data.RAW_CONTACT_ID, contact_id);
                        values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                        context.getContentResolver().insert(Data.CONTENT_URI, values);
                    }
                }

                if (phones != null && !phones.isEmpty()) {
                    JsonObject phone;
                    for (int i = 0; i < phones.size(); i++) {
                        // Cleared per element so keys from the previous row or section are not
                        // sent with this one.
                        values.clear();
                        phone = phones.getObject(i);
                        Integer data_id = phone.getInteger("data_id");
                        Integer type = phone.getInteger("type");
                        String phone_number = phone.getString("phone");

                        // A new row needs a non-empty number and a type; an element with no
                        // data_id that lacks either is skipped without error.
                        if (data_id == null) { // insert a new phone
                            if (phone_number != null && phone_number.length() > 0 && type != null) {
                                values.put(Data.RAW_CONTACT_ID, contact_id);
                                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                values.put(Data.DATA1, phone_number);
                                values.put(Data.DATA2, type);
                                context.getContentResolver().insert(Data.CONTENT_URI, values);
                            }
                        } else if (type == null ||
                                type < Phone.TYPE_HOME ||
                                type > Phone.TYPE_MMS ||
                                phone_number == null ||
                                phone_number.length() <= 0) { // delete 
                            // A known row is deleted when its type is missing or outside
                            // Phone.TYPE_HOME to Phone.TYPE_MMS (1 to 20), or its number is empty;
                            // for example {data_id: 12, type: 2, phone: ""} removes Data row 12.
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().delete(Data.CONTENT_URI, where, selections);
                        } else { // update 
                                // Only DATA1 and DATA2 are sent, so the row keeps its raw contact
                                // and MIME type; it is found by Data._ID alone.
                                values.put(Data.DATA1, phone_number);
                                values.put(Data.DATA2, type);
                                String where = Data._ID + "=?";
                                String[] selections = new String[]{String.valueOf(data_id)};
                                context.getContentResolver().update(Data.CONTENT_URI, values, where, selections);
                        }
                    }
                }
                // Emails follow the same insert, delete and update rules as phones, with the
                // accepted type range Email.TYPE_HOME to Email.TYPE_MOBILE (1 to 4).
                if (emails != null && !emails.isEmpty()) {
                    JsonObject email;
                    for (int i = 0; i < emails.size(); i++) {
                        values.clear();
                        email = emails.getObject(i);
                        Integer data_id = email.getInteger("data_id");
                        Integer type = email.getInteger("type");
                        String email_address = email.getString("email");

                        if (data_id == null) { // insert a new email
                            if (email_address != null && email_address.length() > 0 && type != null) {
                                values.put(Data.RAW_CONTACT_ID, contact_id);
                                values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                                values.put(Data.DATA1, email_address);
                                values.put(Data.DATA2, type);
                                context.getContentResolver().insert(Data.CONTENT_URI, values);
                            }
                        } else if (type == null ||
                                type < Email.TYPE_HOME ||
                                type > Email.TYPE_MOBILE ||
                                email_address == null ||
                                email_address.length() <= 0) { // delete
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().delete(Data.CONTENT_URI, where, selections);
                        } else {    // update
                                values.put(Data.DATA1, email_address);
                                values.put(Data.DATA2, type);
                                String where = Data._ID + "=?";
                                String[] selections = new String[]{String.valueOf(data_id)};
                                context.getContentResolver().update(Data.CONTENT_URI, values, where, selections);
                        }
                    }
                }

                // The "addresses" list is stored as SIP address rows, not postal addresses, and
                // accepts types SipAddress.TYPE_HOME to SipAddress.TYPE_OTHER (1 to 3).
                if (addresses != null && !addresses.isEmpty()) {
                    JsonObject address;
                    for (int i = 0; i < addresses.size(); i++) {
                        values.clear();
                        address = addresses.getObject(i);

                        Integer data_id = address.getInteger("data_id");
                        Integer type = address.getInteger("type");
                        String address_string = address.getString("address");
                        if (data_id == null) { // insert a new address
                            if (address_string != null && address_string.length() > 0 && type != null) {
                                values.put(Data.RAW_CONTACT_ID, contact_id);
                                values.put(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
                                values.put(Data.DATA1, address_string);
                                values.put(Data.DATA2, type);
                                context.getContentResolver().insert(Data.CONTENT_URI, values);
                            }
                        } else if (type == null ||
                                type < SipAddress.TYPE_HOME ||
                                type > SipAddress.TYPE_OTHER ||
                                address_string == null ||
                                address_string.length() <= 0) { // delete
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().delete(Data.CONTENT_URI, where, selections);
                        } else { // update
                            values.put(Data.DATA1, address_string);
                            values.put(Data.DATA2, type);
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().update(Data.CONTENT_URI, values, where, selections);
                        }
                    }
                }
                // Websites accept types Website.TYPE_HOMEPAGE to Website.TYPE_OTHER (1 to 7); an
                // element with a data_id and type 8 is therefore deleted.
                if (websites != null && !websites.isEmpty()) {
                    JsonObject website;
                    for (int i = 0; i < websites.size(); i++) {
                        values.clear();
                        website = websites.getObject(i);
                        Integer data_id = website.getInteger("data_id");
                        Integer type = website.getInteger("type");
                        String url = website.getString("website");

                        if (data_id == null) { // insert a new
                            if (url != null && url.length() > 0 && type != null) {
                                values.put(Data.RAW_CONTACT_ID, contact_id);
                                values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                                values.put(Data.DATA1, url);
                                values.put(Data.DATA2, type);
                                context.getContentResolver().insert(Data.CONTENT_URI, values);
                            }
                        } else if (type == null ||
                                type < Website.TYPE_HOMEPAGE ||
                                type > Website.TYPE_OTHER ||
                                url == null ||
                                url.length() <= 0) { // delete
                            // Same delete condition as the other lists: a missing or out-of-range
                            // type, or an empty URL.
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().delete(Data.CONTENT_URI, where, selections);
                        } else {
                            values.put(Data.DATA1, url);
                            values.put(Data.DATA2, type);
                            String where = Data._ID + "=?";
                            String[] selections = new String[]{String.valueOf(data_id)};
                            context.getContentResolver().update(Data.CONTENT_URI, values, where, selections);
                        }
                    }
                }
                // Reads the contact back after all writes so the response reflects what the
                // provider stored rather than echoing the request.
                Object contact = ContactUtils.getContactDetails(context, String.valueOf(contact_id));
                map.put("contact", contact);
            }
            map.put("code", 0);
        } else {
            map.put("code", 1);
        }

        return jsonResponse(JsonUtil.toJson(map));
    }
}
