package cn.m15.connectme.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
* @Description: 数据迁移表,迁移的传输数据存储表
*/
public final class ConversationColumns implements BaseColumns
{

	
    /**
     * URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + TransferProvider.AUTHORITY + "/conversation");


	
}
