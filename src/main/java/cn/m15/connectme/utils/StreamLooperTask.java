package cn.m15.connectme.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Body of the "Video streaming" thread. It gives the thread a Looper so the handler's posts run
 * there.
 */
class StreamLooperTask implements Runnable {
    final CameraServers servers;

    StreamLooperTask(CameraServers servers) {
        this.servers = servers;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.servers.handler = new Handler();
        this.servers.handler.postDelayed(new HandlerPollTask(this), 100L);
        // Blocks until pollEncode quits this looper.
        Looper.loop();
    }
}
