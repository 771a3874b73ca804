/*
 * Creates a contact group with the given title under the account named by account_type and
 * account_name. It returns the new group's row id as a string. A missing parameter or parameter
 * map gives code 1.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import java.util.HashMap;
import java.util.Map;

public class ContactGroupCreateAction extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map resultMap = new HashMap();
        Map params = request.getParams();
        if (params != null) {
            String title = (String) params.get("title");
            String account_type = (String) params.get("account_type");
            String account_name = (String) params.get("account_name");
            if ((title != null) && (account_type != null)
                    && (account_name != null)) {
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE, title);
                values.put(Groups.ACCOUNT_NAME, account_name);
                values.put(Groups.ACCOUNT_TYPE, account_type);
                Uri uri = context.getContentResolver().insert(
                        ContactsContract.Groups.CONTENT_URI, values);
                // The id is the last path segment of the uri returned by the insert. It is the
                // group row id that a group membership row refers to.
                long id = ContentUris.parseId(uri);
                resultMap.put("code", 0);
                resultMap.put("group_id", String.valueOf(id));
            } else {
                resultMap.put("code", 1);
            }
        } else {
            resultMap.put("code", 1);
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
