/*
 * Renames a contacts group by setting Groups.TITLE on the row whose _ID equals the "group_id"
 * parameter.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import java.util.HashMap;
import java.util.Map;

public class GroupRenamer extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Map<String, String> params = null;
        params = request.getParams();
        if (params != null) {
            String name = params.get("title");
            String id = params.get("group_id");
            // Both parameters are required, but an empty title is accepted and written.
            if (id == null || name == null) {
                map.put("code", 1);
            } else {
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE, name);
                String where = Groups._ID + "=?";
                String[] selections = new String[]{id};
                // The number of rows updated is not checked, so an unknown group_id still yields
                // code 0.
                context.getContentResolver().update(Groups.CONTENT_URI, values, where, selections);

                map.put("code", 0);
            }
        } else {
            map.put("code", 1);
        }

        return jsonResponse(JsonUtil.toJson(map));
    }
}
