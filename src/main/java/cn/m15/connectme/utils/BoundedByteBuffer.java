/*
 * Writers append into the fixed array and move position forward; readyToSend and writeCount are
 * plain fields that the owner sets and reads. reset rewinds the slot for reuse without clearing
 * its bytes.
 */
package cn.m15.connectme.utils;

/**
 * One ring slot of CameraServers: a fixed-size buffer that collects encoded frames (header and
 * payload) until the slot is handed to the sender.
 */
class BoundedByteBuffer {
	/** 1 while the slot is full and waiting to be sent. */
	int readyToSend;
	/** Frames written since the last reset. */
	int writeCount;
	private final byte[] buffer;
	private int position;

	BoundedByteBuffer(int capacity) {
		buffer = new byte[capacity];
	}

	int getPosition() {
		return position;
	}

	byte[] getBuffer() {
		return buffer;
	}

	/** Copies the first length bytes of data after the bytes already held. */
	void append(byte[] data, int length) {
		// There is no bounds check here: writing past capacity makes System.arraycopy throw and
		// leaves position unchanged.
		System.arraycopy(data, 0, buffer, position, length);
		position += length;
	}

	/** Appends one frame's payload and counts the frame. */
	void writeChunk(byte[] data, int length) {
		append(data, length);
		writeCount++;
	}

	void reset() {
		position = 0;
		readyToSend = 0;
		writeCount = 0;
	}
}
