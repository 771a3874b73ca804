package cn.m15.connectme.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
* @ClassName: TransferDatabaseHelper
* @Description: 数据迁移(内容提供者),数据库帮助类
*
 */
class TransferDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * 用来初始化数据表的SQL语句
	 */
	private final String createTableSql="CREATE TABLE conversation"
										+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "packet_id,"
										+ "file_name,"
										+ "src_path,"
										+ "local_path,"
										+ "file_size,"
										+ "file_type,"
										+ "is_send,"
										+ "friend,"
										+ "is_exist,"
										+ "time"
										+")";

	
	/**
	 * 自定义构造函数
	 * 
	 * @param context
	 */
	public TransferDatabaseHelper(Context context) {
		
		// 构造函数，调用父类SQLiteOpenHelper的构造函数
		super(context, "transfer.db", null, 1);

	}

	
	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 执行建表SQL语句
		db.execSQL(createTableSql);
	}

	/**
	 * 数据库更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		


	}

}
