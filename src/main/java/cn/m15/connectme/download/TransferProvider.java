/*
 * Serves the conversation table of transfer records through the content-provider interface, using
 * the SQLite database that TransferDatabaseHelper opens. The static UriMatcher maps the
 * conversation URI to whole-table operations and conversation/<id> to single-row operations.
 * Insert accepts only the whole-table form. Each write ends with a notifyChange on the affected
 * URI, and query registers its URI on the returned cursor, so those cursors are told to reload
 * after later writes. onCreate must run first because it creates dbHelper, which every other
 * method uses.
 */
package cn.m15.connectme.download;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 
* @ClassName: TransferProvider
* @Description: 数据迁移(数据内容提供者)主类
*
 */
public class TransferProvider extends ContentProvider {

    /**
     * 定义UriMatcher，用于匹配uri
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * 定义ContentProvider的authority
     */
    static final String AUTHORITY = "cn.m15.connectme.provider.Transfer";

    /**
     * 对conversation表进行基本操作的URI
     */
    private static final int CONVERSATION = 1;

    /**
     * 对conversation表指定行进行基本操作的URI
     */
    private static final int CONVERSATION_ID = 2;

    /**
     * 指定数据库帮助类
     */
    private TransferDatabaseHelper dbHelper;

    /**
     * 静态添加uri
     */
    static {

        // The # wildcard matches only a numeric path segment. So conversation/5 maps to
        // CONVERSATION_ID, while conversation/abc matches nothing and the methods below throw
        // IllegalArgumentException.
        uriMatcher.addURI(AUTHORITY, "conversation", CONVERSATION);
        uriMatcher.addURI(AUTHORITY, "conversation/#", CONVERSATION_ID);
    }

    /**
     * 这方法专为ContentProviderOperation所使用，这样您可以在一次独立的事务中执行多项操作
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {

        // One result slot per operation; each operation also receives this array so it can read
        // results of earlier operations.
        ContentProviderResult[] result = new ContentProviderResult[operations.size()];
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int i = 0;
        // All operations share one transaction: if any operation throws, setTransactionSuccessful
        // is skipped and endTransaction in the finally block rolls every change back.
        db.beginTransaction();
        try {

            for (ContentProviderOperation operation : operations) {

                // 结果也返回
                result[i++] = operation.apply(this, result, i);
            }

            db.setTransactionSuccessful();
            // A single extra notification is sent, for the first operation's URI; processFiles
            // only calls this with a non-empty list.
            getContext().getContentResolver().notifyChange(operations.get(0).getUri(),
                    null);
        } catch (OperationApplicationException e) {

            e.printStackTrace();
        } finally {

            db.endTransaction();
        }

        return result;
    }

    /**
     * 删除记录的方法
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // 得到一个可写的sqlitedatabase对象
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql;

        // 影响行数
        int count = 0;
        switch (uriMatcher.match(uri)) {

            // 如果删除所有
            case CONVERSATION:
                count = db.delete("conversation", selection, selectionArgs);
                break;
            case CONVERSATION_ID:

                // parseId reads the last path segment, and the row condition is ANDed with any
                // caller selection. For conversation/5 with selection friend = ? the clause
                // becomes _id=5 AND (friend = ?), so only row 5 can be removed.
                long rowId = ContentUris.parseId(uri);
                sql = ConversationColumns._ID + "=" + rowId;

                if (!TextUtils.isEmpty(selection)) {
                    sql += " AND (" + selection + ")";
                }

                count = db.delete("conversation", sql, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * 得到Uri类型的通用方法
     */
    @Override
    public String getType(Uri uri) {

        String type = null;
        // Returns the cursor.dir type for the table URI and the cursor.item type for a single-row
        // URI.
        switch (uriMatcher.match(uri)) {

            case CONVERSATION_ID:
                type = "vnd.android.cursor.item/vnd.cn.m15.connectme.provider.Transfer.conversation";
                break;
            case CONVERSATION:
                type = "vnd.android.cursor.dir/vnd.cn.m15.connectme.provider.Transfer.conversation";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    /**
     * 插入记录的通用方法
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if (values == null) {

            throw new IllegalArgumentException("ContentValues is null");
        }

        String errorMsg = null;
        switch (uriMatcher.match(uri)) {

            case CONVERSATION:
                // Only the table URI is accepted, and packet_id and file_name must be present as
                // keys; a key mapped to null still passes containsKey.
                if (!values.containsKey("packet_id") || !values.containsKey("file_name")) {

                    errorMsg = "Packet_id or file_name is null";
                }

                break;
            default:
                errorMsg = "Unkown Uri" + uri;
        }

        if (errorMsg != null) {

            throw new IllegalArgumentException(errorMsg);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues valuesCopy = new ContentValues(values);

        String tableName = "";
        Uri contentUri = null;

        // Repeats the match to pick the table and base URI; only CONVERSATION reaches here because
        // the check above throws for every other match.
        switch (uriMatcher.match(uri)) {

            case CONVERSATION:
                tableName = "conversation";
                contentUri = ConversationColumns.CONTENT_URI;
                break;
        }

        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id falls through to the
        // SQLException. A rowId of 12 yields conversation/12, which is notified and returned.
        long rowId = db.insert(tableName, null, valuesCopy);

        if (rowId > 0 && contentUri != null) {

            Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * 创建本地数据库
     */
    @Override
    public boolean onCreate() {

        // Only builds the helper; the database is opened, and created on first use, by the
        // getWritableDatabase calls in the other methods.
        dbHelper = new TransferDatabaseHelper(getContext());

        return true;
    }

    /**
     * 对数据实行查询，即过滤操作
     * query()方法参数说明：
     * uri——目标查询URI
     * projection——查询的字段
     * selection——查询条件子句，相当于sql中的where部分
     * selectionArgs——对查询条件子句进行格式化
     * sortOrder——对结果集进行排序的方式
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {

            case CONVERSATION:
                qb.setTables("conversation");
                break;
            case CONVERSATION_ID:
                qb.setTables("conversation");
                // appendWhere adds _id=<id>, which SQLiteQueryBuilder ANDs with the caller's
                // selection.
                qb.appendWhere("_id=" + String.valueOf(ContentUris.parseId(uri)));
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }

        // With no sort order given, rows are ordered by packet_id descending.
        String orderBy = null;
        if (!TextUtils.isEmpty(sortOrder)) {

            orderBy = sortOrder;
        } else {
            orderBy = "packet_id DESC";
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the request URI so this cursor is told when a later notifyChange hits that URI
        // or one beneath it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * 更新记录的通用方法
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // 修改成功的条数
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        switch (uriMatcher.match(uri)) {

            case CONVERSATION:
                count = db.update("conversation", values, selection, selectionArgs);
                break;
            case CONVERSATION_ID:
                long rowId = ContentUris.parseId(uri);

                // Same row-plus-selection combination as delete. For example, conversation/7 with
                // selection is_exist = ? updates row 7 only when it also matches.
                String sql = ConversationColumns._ID + "=" + rowId;
                if (!TextUtils.isEmpty(selection)) {
                    
                    sql = sql + " AND (" + selection + ")";
                }

                count = db.update("conversation", values, sql, selectionArgs);
                break;
            default:

                throw new IllegalArgumentException("Unknow Uri " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
