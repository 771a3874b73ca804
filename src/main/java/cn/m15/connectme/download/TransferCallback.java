/*
 * Callback that TransferRecords invokes after its record deletes or batch updates complete.
 */
package cn.m15.connectme.download;

/**
 * 数据迁移 接口回调
 * 
 */
public interface TransferCallback {
	void onDone();
}
