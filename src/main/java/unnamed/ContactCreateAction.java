/*
 * Creates a contact from the JSON in the "content" parameter. It first inserts an empty raw
 * contact to obtain its id. It then writes one data row per item (name, group memberships, note,
 * phones, emails, addresses and websites), each tagged with that id and a mime type. The response
 * carries the raw contact id and the result of ContactUtils.getContactDetails for it.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import cn.m15.connectme.utils.ContactUtils;

import java.util.HashMap;
import java.util.Map;

public class ContactCreateAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map resultMap = new HashMap();
        // Only a missing parameter map gives code 1. A map without a usable name still returns
        // code 0, with no contact created.
        Map params = request.getParams();
        if (params != null) {
            String content = (String) params.get("content");
            // Each list field may be absent, in which case it is null and its section below is
            // skipped.
            JsonObject json = JsonUtil.parseObject(content);
            String name = json.getString("name");
            JsonArray groupIds = json.getArray("group_ids");
            JsonArray phones = json.getArray("phones");
            JsonArray emails = json.getArray("emails");
            JsonArray addresses = json.getArray("addresses");
            JsonArray websites = json.getArray("websites");
            String note = json.getString("note");
            // The name is the only required field; without it nothing is inserted.
            if ((name != null) && (name.length() > 0)) {
                ContentValues values = new ContentValues();
                // Inserting empty values creates the raw contact row and returns its uri. The last
                // segment of that uri is the id every data row below must carry.
                Uri rawContactUri = context.getContentResolver().insert(
                        RawContacts.CONTENT_URI, values);
                long rawContactId = ContentUris.parseId(rawContactUri);

                // One ContentValues is reused for every row, so each insert is preceded by clear
                // to keep the previous row's fields out of the next one.
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE);
                // The whole name goes into the given-name column; no family name is split off.
                values.put(StructuredName.GIVEN_NAME, name);
                context.getContentResolver().insert(
                        ContactsContract.Data.CONTENT_URI, values);

                if ((groupIds != null) && (!groupIds.isEmpty())) {
                    for (int i = 0; i < groupIds.size(); i++) {
                        // Group entries are objects with a group_id string. Missing or empty ids
                        // are skipped, and each other id adds one membership row.
                        String gid = groupIds.getObject(i).getString("group_id");
                        if ((gid != null) && (!gid.isEmpty())) {
                            values.clear();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID,
                                    rawContactId);
                            values.put(
                                    ContactsContract.Data.MIMETYPE,
                                    GroupMembership.CONTENT_ITEM_TYPE);
                            values.put(GroupMembership.GROUP_ROW_ID, gid);
                            context.getContentResolver().insert(
                                    ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }

                // add note
                if (note != null) {
                    // An empty note string still adds a note row; only null skips it.
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Note.NOTE, note);
                    context.getContentResolver().insert(
                            ContactsContract.Data.CONTENT_URI, values);
                }

                // add phone
                if ((phones != null) && (!phones.isEmpty())) {
                    for (int i = 0; i < phones.size(); i++) {
                        // The id and mime type are set before the checks below, but the row is
                        // inserted only if the entry passes them.
                        values.clear();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID,
                                rawContactId);
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                        JsonObject phone = phones.getObject(i);
                        Integer type = phone.getInteger("type");
                        String number = phone.getString("phone");
                        // Types outside the platform range from TYPE_HOME to TYPE_MMS, such as
                        // TYPE_CUSTOM (0), are skipped without error, as are empty numbers.
                        if ((type != null)
                                && (type >= Phone.TYPE_HOME)
                                && (type <= Phone.TYPE_MMS)
                                && (number != null) && (number.length() > 0)) {
                            values.put(Phone.NUMBER, number);
                            values.put(Phone.TYPE, type);
                            context.getContentResolver().insert(
                                    ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
                // add emails
                if ((emails != null) && (!emails.isEmpty())) {
                    for (int i = 0; i < emails.size(); i++) {
                        values.clear();
                        values.put(
                                ContactsContract.Data.RAW_CONTACT_ID,
                                rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        JsonObject email = emails.getObject(i);
                        Integer type = email.getInteger("type");
                        String address = email.getString("email");
                        // Email types from TYPE_HOME to TYPE_MOBILE are accepted. TYPE_CUSTOM (0)
                        // and empty addresses are skipped without error.
                        if ((type != null)
                                && (type >= Email.TYPE_HOME)
                                && (type <= Email.TYPE_MOBILE)
                                && (address != null) && (address.length() > 0)) {
                            values.put(Email.ADDRESS, address);
                            values.put(Email.TYPE, type);
                            context.getContentResolver().insert(
                                    ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
                // add addresses
                if ((addresses != null) && (!addresses.isEmpty())) {
                    for (int i = 0; i < addresses.size(); i++) {
                        values.clear();
                        values.put(
                                ContactsContract.Data.RAW_CONTACT_ID,
                                rawContactId);
                        // Entries under "addresses" are stored as SIP address rows, with types
                        // limited to the range from home to other.
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
                        JsonObject add = addresses.getObject(i);
                        Integer type = add.getInteger("type");
                        String address = add.getString("address");
                        if ((type != null)
                                && (type >= SipAddress.TYPE_HOME)
                                && (type <= SipAddress.TYPE_OTHER)
                                && (address != null) && (address.length() > 0)) {
                            values.put(SipAddress.SIP_ADDRESS, address);
                            values.put(SipAddress.TYPE, type);
                            context.getContentResolver().insert(
                                    ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
                // add websites
                if ((websites != null) && (!websites.isEmpty())) {
                    for (int i = 0; i < websites.size(); i++) {
                        values.clear();
                        values.put(
                                ContactsContract.Data.RAW_CONTACT_ID,
                                rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        JsonObject website = websites.getObject(i);
                        Integer type = website.getInteger("type");
                        String site = website.getString("website");
                        // Website types from TYPE_HOMEPAGE to TYPE_OTHER are accepted; others and
                        // empty URLs are skipped.
                        if ((type != null)
                                && (type >= Website.TYPE_HOMEPAGE)
                                && (type <= Website.TYPE_OTHER)
                                && (site != null) && (site.length() > 0)) {
                            values.put(Website.URL, site);
                            values.put(Website.TYPE, type);
                            context.getContentResolver().insert(
                                    ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
                // rid is the raw contact id returned by the first insert.
                resultMap.put("rid", rawContactId);
                resultMap.put(
                        "contact",
                        ContactUtils.getContactDetails(context,
                                String.valueOf(rawContactId)));
            }
            resultMap.put("code", 0);
        } else {
            resultMap.put("code", 1);
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
