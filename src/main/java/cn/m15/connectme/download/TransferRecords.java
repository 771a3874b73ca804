/*
 * Builds and applies ContentProviderOperation batches on the conversation table through
 * TransferProvider, and deletes records by local path. processFiles is the main entry point. For
 * incoming files it queues one insert per file. For the other direction it queues deletes by path
 * and removes the files from disk. It then applies the list as one batch and fires the callback.
 * The two insert builders differ in is_send and in which path and friend columns they fill.
 */
package cn.m15.connectme.download;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 
* @ClassName: TransferRecords
* @Description: 传输记录的增删处理
*
 */
public class TransferRecords {
	
	/**
	 * 
	* @Title: buildReceivedInsert 
	* @Description: 构建文件信息插入操作
	* @param file
	* @param time
	* @return ContentProviderOperation
	 */
	private static ContentProviderOperation buildReceivedInsert(File file,
			long time) {
		String fileName = file.getName();
		String localPath = file.getAbsolutePath();
		String packet = String.valueOf(time);

		// Marks the record as received with is_send 1 and an empty src_path, storing no friend;
		// packet_id and time are both the given timestamp.
		return ContentProviderOperation
				.newInsert(ConversationColumns.CONTENT_URI)
				.withValue("packet_id", packet)
				.withValue("file_name", fileName)
				.withValue("src_path", "")
				.withValue("local_path", localPath)
				.withValue("is_send", String.valueOf(1))
				.withValue("file_type",
						FileUtils.getMediaType(localPath))
				.withValue("file_size", file.length())
				.withValue("time", String.valueOf(time)).build();

	}

	/**
	 * 
	* @Title: buildDeleteByPath 
	* @Description: 文件删除
	* @param path
	* @return ContentProviderOperation
	 */
	private static ContentProviderOperation buildDeleteByPath(String path) {

		// Matches every row whose local_path equals the path, so duplicate rows are all removed.
		return ContentProviderOperation
				.newDelete(ConversationColumns.CONTENT_URI)
				.withSelection("local_path = ? ",
						new String[] { path }).build();
	}
	
	/**
	 * 
	* @Title: buildSentInsert 
	* @Description: 构建待发送文件信息
	* @param friend
	* @param file
	* @param time
	* @return ContentProviderOperation
	 */
	public static ContentProviderOperation buildSentInsert(String friend,
			File file, long time) {
		String fileName = file.getName();
		String srcPath = file.getAbsolutePath();
		String localPath = file.getAbsolutePath();
		String packet = String.valueOf(time);
		
		// Records an outgoing file with is_send 0 and the friend; src_path and local_path are the
		// same absolute path.
		return ContentProviderOperation
				.newInsert(ConversationColumns.CONTENT_URI)
				.withValue("packet_id", packet)
				.withValue("is_send", String.valueOf(0))
				.withValue("friend", friend)
				.withValue("file_name", fileName)
				.withValue("src_path", srcPath)
				.withValue("local_path", localPath)
				.withValue("file_type",
						FileUtils.getMediaType(localPath))
				.withValue("file_size", file.length())
				.withValue("time", String.valueOf(time)).build();

	}
	
	/**
	 * 
	* @Title: deleteFileRecord 
	* @Description: 删除文件记录
	* @param context
	* @param key
	* @param cb
	 */
	public static void deleteFileRecord(Context context, final String key,
			final TransferCallback cb) {
		
        // Only database rows are removed and the file stays on disk; the callback runs
        // synchronously after the delete returns.
        context.getContentResolver().delete(ConversationColumns.CONTENT_URI,
                "local_path = ? ",
                new String[] { key });
        
        if (cb != null)
            cb.onDone();
    }

	/**
	 * 
	* @Title: processFiles 
	* @Description: 文件处理
	* @param context
	* @param toDevice（传入、传出方向，输入true、输出false）
	* @param toProcess
	* @param cb
	 */
	public static void processFiles(final Context context, boolean toDevice,
			final Collection<File> toProcess, final TransferCallback cb) {
		
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        
        //设备到本地
        if (toDevice) {
        	//采用当前时间作为文件插入时间
        	long currentTime = System.currentTimeMillis();
    		// Every file in one batch gets the same timestamp, so three files processed at time
    		// 1000 all get packet_id "1000".
    		for (File file : toProcess) {
    			operations
    					.add(TransferRecords
    							.buildReceivedInsert(file,currentTime));

    		}
    		
		// 传到设备
		} else {
			
			for (File file : toProcess) {
				operations.add(TransferRecords.buildDeleteByPath(file
						.getPath()));
				
				// The file is removed from disk as soon as its delete is queued, before the batch
				// runs, so it is gone even if applyBatch later throws.
				File fileItem = new File(file.getPath());
				if (fileItem.exists()){
					fileItem.delete();
				}
			}
		}
        
        // An empty collection produces no batch, and the callback is never called.
        if(operations.size()>0){
        	
            try {
      	
    			context.getContentResolver().applyBatch(
    					TransferProvider.AUTHORITY, operations);

    			// The callback fires only when applyBatch returns normally; a RemoteException or
    			// OperationApplicationException skips it.
    			if (cb != null) {
    				cb.onDone();
    			}
    			
    			try {
      				Thread.sleep(1);
      			} catch (InterruptedException e) {
      				e.printStackTrace();
      			}
    			
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		} catch (OperationApplicationException e) {
    			e.printStackTrace();
    		}
        	
        }
	}
	

}
