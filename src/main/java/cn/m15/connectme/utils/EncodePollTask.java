package cn.m15.connectme.utils;

/**
 * Repeating poll that pollEncode posts every 100 ms while streaming.
 */
class EncodePollTask implements Runnable {
    final CameraServers owner;

    EncodePollTask(CameraServers owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.pollEncode();
    }
}
