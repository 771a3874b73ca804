/*
 * One lazily made instance is both the binary listener and the capture loop: onOpen starts a
 * thread, onClose clears worker, and the loop runs only while worker still points at its own
 * thread. A second onOpen replaces worker, so the old thread stops after its next sleep. start
 * must be called for capture to begin with the next session.
 */
package cn.m15.connectme.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.BinaryListener;
import unnamed.ServerManager;

/**
 * Streams the screen to the browser: while a browser is attached to the binary socket, a capture
 * thread takes the screen, compresses it as JPEG and sends it with ServerManager.sendBinary. The
 * thread ends when the binary session closes.
 */
public class ScreenshotManager implements BinaryListener, Runnable {
	private static ScreenshotManager instance;
	/** The capture thread of the open session; null while no browser is attached. */
	private volatile Thread worker;

	public static synchronized ScreenshotManager getInstance() {
		if (instance == null) {
			instance = new ScreenshotManager();
		}
		return instance;
	}

	/**
	 * Listens to the binary server (once), so that the next browser attaching starts the capture.
	 */
	public void start() throws IOException {
		// Removing first keeps a repeated start from registering the same listener twice.
		ServerManager.getInstance().removeBinaryListener(this);
		ServerManager.getInstance().addBinaryListener(this);
	}

	@Override
	public void onOpen() {
		worker = new Thread(this, "Screenshot");
		worker.start();
	}

	@Override
	public void onMessage(String text) {
	}

	@Override
	public void onClose() {
		worker = null;
	}

	@Override
	public void run() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		while (worker == Thread.currentThread()) {
			try {
				// Also lets the session finish its handshake before the first image
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			Bitmap screen = ScreenSource.capture();
			if (screen != null) {
				// One stream is reused for every frame; reset empties it without allocating a new
				// one.
				jpeg.reset();
				screen.compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
				// The bitmap is freed once it is compressed, because only the JPEG bytes are sent.
				screen.recycle();
				// The binary server's send buffer holds 512 KiB
				if (jpeg.size() <= 524288) {
					ServerManager.getInstance().sendBinary(jpeg.toByteArray(), jpeg.size());
				}
			}
		}
	}
}
