package cn.m15.connectme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cn.m15.connectme.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ServerManager;

/**
 * Captures camera preview frames, encodes them with the native MediaEncoder library and collects
 * the encoded frames in a ring of three buffers. A looper thread drains the ring every 100 ms and
 * hands full buffers to ServerManager.
 */
public class CameraServers implements PreviewCallback {
    static CameraServers instance;
    Handler handler;
    private Camera camera = null;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder = null;
    public Size previewSize;
    private List<int[]> fpsRanges;
    private final int maxRetries = 10;
    private final int retryDelayMs = 100;
    /**
     * Ring slots. FrameEncoderTask fills the slot at writeIndex and pollEncode drains the slot at
     * readIndex. A slot with readyToSend 1 is full and waiting to be sent.
     */
    BoundedByteBuffer[] buffers = new BoundedByteBuffer[3];
    private static int displayOrientation = 90;
    private final int bufferSize = 524288;
    private final int ringSize = 3;
    int writeIndex = 0;
    int readIndex = 0;
    /**
     * Holds one NV21 frame for the encoder. copyFrame copies width*height*3/2 bytes into it, so
     * the preview size must fit.
     */
    byte[] rawFrame = new byte[4915200];
    /**
     * Set by copyFrame and cleared by FrameEncoderTask. Frames that arrive while it is set are
     * dropped, so rawFrame is not overwritten during an encode.
     */
    boolean encoding = false;
    ExecutorService encodeExecutor = Executors.newFixedThreadPool(3);
    /**
     * Lazily creates the singleton and fills the ring before returning it. pollEncode and
     * FrameEncoderTask lock on this instance.
     */
    public static synchronized CameraServers getInstance() {
        if(instance == null) {
            instance = new CameraServers();
            instance.init();
        }
        return instance;
    }

    /**
     * Copies only when no encode is pending. The camera buffer can then be handed back right away.
     */
    private void copyFrame(byte[] data) {
        if(!encoding && camera != null) {
            encoding = true;
            Size size = camera.getParameters().getPreviewSize();

            // NV21: full-size luma plane followed by a half-size chroma plane
            int lumaSize = size.width * size.height;
            int chromaSize = size.height * size.width / 2;
            // At 640x480 this copies 307200 + 153600 = 460800 bytes.
            System.arraycopy(data, 0, rawFrame, 0, lumaSize + chromaSize);
            encodeExecutor.execute(frameEncoder);
        }
    }

    FrameEncoderTask frameEncoder = new FrameEncoderTask(this);

    private void init() {
        for(int i = 0; i < ringSize; ++i) {
            this.buffers[i] = new BoundedByteBuffer(bufferSize);
        }

        this.resetBuffers();
    }

    private void resetBuffers() {
        for(int i = 0; i < ringSize; ++i) {
            this.buffers[i].reset();
        }

        this.writeIndex = this.readIndex = 0;
    }

    private boolean streaming = false;

    /**
     * The stream thread starts before the camera opens. Its first poll runs 100 ms later.
     */
    private void openCamera() {
        streaming = true;
        streamThread = new Thread(new StreamLooperTask(this));
        streamThread.setDaemon(true);
        streamThread.setName("Video streaming");
        streamThread.start();

        if(useFrontCamera){
            CameraInfo cameraInfo = new CameraInfo();

            int cameraCount = Camera.getNumberOfCameras();
            for(int camIdx = 0; camIdx < cameraCount; camIdx++){
                Camera.getCameraInfo(camIdx, cameraInfo);
                if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    camera = Camera.open(camIdx);
                    break;
                }
            }
        } else {
            this.camera = Camera.open();
        }
        Camera.Parameters params = this.camera.getParameters();
        this.fpsRanges = params.getSupportedPreviewFpsRange();
        // The preview size comes from the "GoWeb" preferences and defaults to 640x480.
        SharedPreferences sharedPre = MyApplication.getInstance().getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
        int previewWidth = sharedPre.getInt("camera_width",640);
        int previewHeight = sharedPre.getInt("camera_height",480);
        previewSize = this.camera.new Size(previewWidth, previewHeight);
        // Picks the supported fps range whose min * max is closest to the squared target rate
        double fpsDiff = Math.abs((double)this.fpsRanges.get(0)[0] * this.fpsRanges.get(0)[1] - targetRate * targetRate * 1000.0 * 1000.0);
        int index = 0;
        // Ranges are in fps*1000. For a target of 15, the goal is 225e6, and a range of
        // [15000,30000] (product 450e6) is off by 225e6.
        for(int i = 1; i < this.fpsRanges.size(); ++i) {
            double diff = Math.abs((double)this.fpsRanges.get(i)[0] * this.fpsRanges.get(i)[1] - this.targetRate * this.targetRate * 1000.0 * 1000.0);
            if(diff < fpsDiff) {
                fpsDiff = diff;
                index = i;
            }
        }

        int fpsRangesMin = this.fpsRanges.get(index)[0];
        int fpsRangesMax = this.fpsRanges.get(index)[1];
        params.setPreviewSize(this.previewSize.width, this.previewSize.height);
        params.setPreviewFormat(ImageFormat.NV21);
        params.setPreviewFpsRange(fpsRangesMin, fpsRangesMax);
        this.camera.setParameters(params);
        PixelFormat previewFormat = new PixelFormat();
        // NV21 has 12 bits per pixel, so 640x480 gives 460800 bytes per buffer.
        PixelFormat.getPixelFormatInfo(ImageFormat.NV21, previewFormat);
        int previewTotal = this.previewSize.width * this.previewSize.height;
        int bufferSize = previewTotal * previewFormat.bitsPerPixel / 8;

        // onPreviewFrame returns each buffer after copying it. This count is how many frames the
        // camera can fill ahead of the callback.
        for(index = 0; index < this.previewBufferCount; ++index) {
            byte[] buffer = new byte[bufferSize];
            this.camera.addCallbackBuffer(buffer);
        }

        try {
            this.camera.setDisplayOrientation(displayOrientation);
            this.camera.setPreviewCallbackWithBuffer(this);
            this.camera.setPreviewDisplay(this.surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private native void nativeInitMediaEncoder(int width, int height);
    private native void nativeReleaseMediaEncoder(int width, int height);
    final native int nativeDoVideoEncode(byte[] src, byte[] dst, int frameType);
    private void startPreview() {
        // The encoder must be initialized with the preview size before the first frame reaches
        // copyFrame.
        nativeInitMediaEncoder(previewSize.width, previewSize.height);
        this.camera.startPreview();
    }

    private Thread streamThread;

    /**
     * Runs on the stream thread. It sends the slot at readIndex only once that slot is full. When
     * streaming is false it quits the looper, which ends the thread that stop() joins.
     */
    final void pollEncode() {
        synchronized(CameraServers.instance)  {
            if(!streaming){
                Looper.myLooper().quit();
                return;
            } else {
                BoundedByteBuffer buffer = this.buffers[this.readIndex];
                if(buffer.readyToSend == 1) {
                    ServerManager.getInstance().sendFrame(buffer.getBuffer(), buffer.getPosition());
                    buffer.reset();
                    ++this.readIndex;
                    if(this.readIndex >= ringSize) {
                        this.readIndex = 0;
                    }
                }
            }
        }


        // Reschedules itself, so polling continues every 100 ms until streaming stops.
        handler.postDelayed(new EncodePollTask(this), 100L);
    }

    private int previewBufferCount = 0;
    private double targetRate = 0.0D;
    private boolean useFrontCamera = false;

    public void takePicture(final PictureCallback jpegCallback) {
        this.camera.takePicture(null, null, jpegCallback);
    }

    /**
     * Saves the settings that switchCamera reuses, then opens the camera and starts the preview.
     */
    public void start(SurfaceView surfaceView, int bufferCount, double rate,boolean useFront) {
        this.previewBufferCount = bufferCount;
        this.targetRate = rate;
        this.useFrontCamera = useFront;
        this.surfaceView = surfaceView;
        this.surfaceHolder = this.surfaceView.getHolder();
        this.openCamera();
        this.startPreview();
    }

    /**
     * Does nothing unless a camera is open. It performs a full stop and restart with the same
     * buffer count and rate.
     */
    public void switchCamera(boolean useFront){
        if(this.camera != null) {
            stop();
            this.useFrontCamera = useFront;
            start(surfaceView, previewBufferCount, targetRate,useFrontCamera);
        }
    }

    /**
     * stopPreview clears the buffered callback, so buffers and the callback are queued again
     * before restarting.
     */
    public void restartPreview() {
        synchronized (this) {
            if(this.camera != null) {
                PixelFormat previewFormat = new PixelFormat();
                PixelFormat.getPixelFormatInfo(ImageFormat.NV21, previewFormat);
                int previewTotal = this.previewSize.width * this.previewSize.height;
                int bufferSize = previewTotal * previewFormat.bitsPerPixel / 8;

                for (int index = 0; index < this.previewBufferCount; ++index) {
                    byte[] buffer = new byte[bufferSize];
                    this.camera.addCallbackBuffer(buffer);
                }

                try {
                    this.camera.setDisplayOrientation(displayOrientation);
                    this.camera.setPreviewCallbackWithBuffer(this);
                    this.camera.setPreviewDisplay(this.surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                this.camera.startPreview();
            }
        }
    }

    public void setFlash(boolean open) {
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        this.camera.setParameters(parameters);
    }

    public void stopPreview() {
        if(this.camera != null) {
            this.camera.stopPreview();
            // Detaching the callback stops further frames from reaching copyFrame.
            this.camera.setPreviewCallbackWithBuffer(null);
        }
    }
    /**
     * Example: a back camera mounted at 90 with the display at ROTATION_90 gives (90-90+360)%360 =
     * 0. A front camera at 270 with the display at 0 gives (360-270)%360 = 90.
     */
    public int computeOrientation(){
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(useFrontCamera?Camera.CameraInfo.CAMERA_FACING_FRONT:Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
        WindowManager windowManager = (WindowManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Front camera output is mirrored, so its rotation is compensated in the opposite direction
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT?(360 - (cameraInfo.orientation + degrees) % 360) % 360:(cameraInfo.orientation - degrees + 360) % 360;
    }
    public void stop() {
        // The size becomes 0x0 here, and that is the size passed to nativeReleaseMediaEncoder
        // below.
        this.previewSize = this.camera.new Size(0, 0);
        streaming = false;
        if(streamThread != null ) {
            try {
                // Returns after pollEncode sees streaming false on its next tick, which is within
                // about 100 ms.
                streamThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        synchronized (this) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        this.fpsRanges.clear();
        this.resetBuffers();
        nativeReleaseMediaEncoder(previewSize.width, previewSize.height);
    }

    static {
        // Loaded when the class initializes, before any native method can run.
        System.loadLibrary("MediaEncoder");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if(camera != null) {
            this.copyFrame(data);
            camera.addCallbackBuffer(data);
        }
    }
}
