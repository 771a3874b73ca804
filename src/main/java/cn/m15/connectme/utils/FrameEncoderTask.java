package cn.m15.connectme.utils;

/**
 * Runs on the encode executor. It encodes rawFrame and appends the header and payload to the ring
 * slot at writeIndex.
 */
class FrameEncoderTask implements Runnable {
    final CameraServers owner;
    private byte[] frameBuffer = new byte[1048576];//新建1024*1024
    private byte[] header = new byte[8];//新建一个头部的缓冲区

    public FrameEncoderTask(CameraServers owner) {
        this.owner = owner;
        // Marker bytes stay fixed. Bytes 2 to 7 are rewritten for each frame.
        header[0] = 25;
        header[1] = 121;
    }

    @Override
    public void run() {
        BoundedByteBuffer buffer = this.owner.buffers[this.owner.writeIndex];
        // The slot is full and waiting to be sent, so this frame is dropped.
        if(buffer.readyToSend == 1) {
            this.owner.encoding = false;
        } else {
            // A key frame is requested when the slot's writeCount is 0.
            int keyFrame = buffer.writeCount == 0?1:0;
            // Fits in 16 bits. For example, 1000000 ms % 65535 = 16975.
            int timestamp = (int)(System.currentTimeMillis() % 65535L);
            int encodedLength = this.owner.nativeDoVideoEncode(this.owner.rawFrame, frameBuffer, keyFrame);
            if(encodedLength > 0) {
                // Header: two marker bytes, 16-bit timestamp, 32-bit payload length, little-endian
                header[2] = (byte)(timestamp & 255);
                header[3] = (byte)(timestamp >> 8 & 255);
                header[4] = (byte)(encodedLength & 255);
                header[5] = (byte)(encodedLength >> 8 & 255);
                header[6] = (byte)(encodedLength >> 16 & 255);
                header[7] = (byte)(encodedLength >> 24 & 255);
                // Same lock as pollEncode, so a slot is never sent while it is being written.
                synchronized(CameraServers.instance) {
                    if(buffer.readyToSend == 0) {
                        int flush = 0;
                        // The 8 header bytes plus the payload must fit in the 524288-byte slot. If
                        // they do not, the frame is skipped and the slot is handed off.
                        if(buffer.getPosition() + encodedLength + 8 <= 524288) {
                            buffer.append(header, 8);
                            buffer.writeChunk(frameBuffer, encodedLength);
                        } else {
                            flush = 1;
                        }

                        // A slot is also handed off after 10 writes.
                        if(flush == 0 && buffer.writeCount >= 10) {
                            ++flush;
                        }

                        if(flush == 1) {
                            // Marks the slot ready for pollEncode and moves writeIndex to the next
                            // slot, wrapping after 3.
                            buffer.readyToSend = 1;
                            ++this.owner.writeIndex;
                            if(this.owner.writeIndex >= 3) {
                                this.owner.writeIndex = 0;
                            }
                        }
                    }
                }
            }

            this.owner.encoding = false;
        }
    }
}
