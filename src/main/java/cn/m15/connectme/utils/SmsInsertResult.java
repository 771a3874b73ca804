package cn.m15.connectme.utils;

/**
 * insertedId -1 and threadId 0 mean nothing was inserted.
 */
public class SmsInsertResult {
    final SmsInserter owner;

    public SmsInsertResult(SmsInserter owner) {
        this.owner = owner;
    }

    public int insertedId;//insert到数据库的ID
    public long threadId;//对话线程ID
}
