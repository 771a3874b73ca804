package cn.m15.connectme.utils;

/**
 * First poll, posted 100 ms after the looper starts. Later polls are posted by pollEncode itself.
 */
class HandlerPollTask implements Runnable {
    final StreamLooperTask looper;

    HandlerPollTask(StreamLooperTask loop) {
        this.looper = loop;
    }

    @Override
    public void run() {
        this.looper.servers.pollEncode();
    }
}
