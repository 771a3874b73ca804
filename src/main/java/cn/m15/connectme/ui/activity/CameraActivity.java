/*
 * Full-screen camera preview driven by a remote peer. It registers as a ServerManager frame
 * listener, and JSON messages from the peer drive CameraServers: toggle flash, swap front and back
 * camera, pause, resume or take a snapshot. Preview starts only once both the camera has opened
 * (onOpen) and the surface exists (surfaceCreated), whichever happens second. Display orientation
 * and frame size are sent to the peer on open and on camera switch, and failures are reported back
 * as exception messages. isCameraReady, isPaused and isActive are public static, so all instances
 * and other classes share them.
 */
package cn.m15.connectme.ui.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;
import cn.m15.connectme.utils.CameraServers;

import java.util.HashMap;
import java.util.Map;

import unnamed.FrameListener;
import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.ServerManager;

/**
 * 
 * @ClassName: CameraActivity 
 * @Description: 手机摄像头
 *
 */
public class CameraActivity extends BaseActivity implements
		SurfaceHolder.Callback, FrameListener {

	/**
	 * 是否为前置摄像头
	 */
	public boolean isFront;

	/**
	 * 方向监听器
	 */
	private OrientationEventListener orientationListener;

	/**
	 * 摄像头准备状态
	 */
	public static boolean isCameraReady = false;

	/**
	 * 暂停状态
	 */
	public static boolean isPaused = false;

	/**
	 * 界面是否处于活动状态
	 */
	public static boolean isActive = false;

	/**
	 * 旋转角度
	 */
	int rotation = -1;

	/**
	 * 
	* @Title: reportException 
	* @Description: 报告异常信息
	* @param msg
	 */
	private void reportException(String msg) {

		// Sends an exception action with msg to the peer; msg is null when the exception carried
		// no message.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("action", "exception");
		map.put("msg", msg);
		ServerManager.getInstance().sendText(JsonUtil.toJson(map));
	}

	/**
	 * 
	* @Title: saveSnapshot 
	* @Description: 储存图像
	 */
	private void saveSnapshot() {

		CameraServers.getInstance().takePicture(new CameraPictureCallback(this));
	}

	// 预览画面的角度
	/**
	 * 
	* @Title: computeDisplayOrientation 
	* @Description: 旋转摄像头
	* @return int 方向
	 */
	private int computeDisplayOrientation() {

		Camera.CameraInfo info = new Camera.CameraInfo();
		// Camera index 1 is read when isFront is set, 0 otherwise.
		Camera.getCameraInfo(isFront ? 1 : 0, info);

		int orientationDegree = 0;
		// rotation 2, 3 and 4 map to 180, 90 and 270 degrees; any other value, including the
		// initial -1, means 0.
		switch (rotation) {
		case 2:
			orientationDegree = 180;
			break;
		case 3:
			orientationDegree = 90;
			break;
		case 4:
			orientationDegree = 270;
			break;
		}

		int result;
		// E.g. front camera with orientation 270 and rotation 3: (270+90)%360 = 0, mirrored to 0;
		// back camera with orientation 90 and rotation 4: (90-270+360)%360 = 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + orientationDegree) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - orientationDegree + 360) % 360;
		}

		return result;
	}

	/**
	 * 
	* @Title: sendOrientation 
	* @Description: 发送方向
	 */
	final void sendOrientation() {
		
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(
				"GoWeb", MODE_PRIVATE);
		
		// Frame size comes from the GoWeb preferences, defaulting to 640 by 480 when unset.
		int width = settings.getInt("camera_width", 640);
		int height = settings.getInt("camera_height", 480);

		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "orientation");
		map.put("width", width);//4:3的分辨率640*480 16:9的分辨率1280*720
		map.put("height", height);
		map.put("orientation", computeDisplayOrientation());
		ServerManager.getInstance().sendText(JsonUtil.toJson(map));
		
	}

	/**
	 * 
	* @Title: startPreview 
	* @Description: 预览
	 */
	private void startPreview() {
		
		// Called from both onOpen and surfaceCreated; the earlier of the two finds one flag still
		// false, so the later call starts the camera.
		if (isCameraReady && surfaceReady) {
			
			SurfaceView sv = (SurfaceView) findViewById(R.id.cameraPreview);
			try {
				
				CameraServers.getInstance().start(sv, 4, 25.0, isFront);
				
			} catch (Exception e) {
				
				// Start failures are sent to the peer rather than propagated.
				reportException(e.getMessage());
			}
		}
	}

	/**
	 * surface 是否准备完成
	 */
	private boolean surfaceReady = false;

	@Override
	public void onOpen() {
		
		isCameraReady = true;
		
		sendOrientation();
		startPreview();
	}

	@Override
	public void onMessage(String data) {
		
		//得到json数据
		JsonObject request = JsonUtil.parseObject(data);
		String action = (String) request.get("action");

		// send back
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);

		try {
			boolean toSend = true;
			// A null action throws here and, like a non-numeric is_on or is_front, ends in
			// reportException with no reply.
			switch (action) {
				case "change_flash_mode":
					// 闪光灯亮
					int isFlash = Integer.parseInt(request.getString("is_on"));
					CameraServers.getInstance().setFlash(isFlash == 1);
					map.put("code", 0);
					break;
		
				case "change_front_back":
					//摄像头切换
					isFront = Integer.parseInt(request.getString("is_front")) == 1;
					// isFront is updated first so the orientation sent matches the camera being
					// switched to.
					sendOrientation();
					CameraServers.getInstance().switchCamera(isFront);
					map.put("code", 0);
					break;
					
				case "pause_camera":
					//停止预览
					CameraServers.getInstance().stopPreview();
					map.put("code", 0);
					break;
					
				case "continue_camera":
					//开始预览
					CameraServers.getInstance().restartPreview();
					map.put("code", 0);
					break;
					
				case "save":
					//保存图像
					saveSnapshot();
					toSend = false;
					
					break;
			}
			// Unknown actions still get a reply, carrying only the action and no code.
			if (toSend)
				
				ServerManager.getInstance().sendText(JsonUtil.toJson(map));
			
		} catch (Exception e) {
			
			reportException(e.getMessage());
		}
	}

	@Override
	public void onClose() {
		
		// When the peer closes, the listener is removed and the ready flag cleared before the
		// activity finishes.
		ServerManager.getInstance().removeFrameListener(this);
		isCameraReady = false;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// requestWindowFeature must precede setContentView, which would otherwise make it throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.activity_camera);

		String frontExtra = CameraActivity.this.getIntent().getStringExtra(
				"isFront");

		// The launching intent must carry an isFront string extra; only "1" selects the front
		// camera, and a missing extra throws a NullPointerException.
		this.isFront = frontExtra.equals("1");
		
		SurfaceView sv = (SurfaceView) this.findViewById(R.id.cameraPreview);
		sv.getHolder().addCallback(this);

		ServerManager.getInstance().addFrameListener(this);
		isActive = true;
	}

	@Override
	protected void onDestroy() {
		
		//停止服务
		ServerManager.getInstance().stopFrameServer();
		super.onDestroy();
		isActive = false;
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// orientationListener is always created in onResume, which runs before any onPause.
		orientationListener.disable();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// 第三个参数：监听器功能能够执行的触发动作的频度
		if (orientationListener == null) {
			
			// Created once and reused across resumes; it is enabled only when the device can
			// report orientation.
			orientationListener = new CameraOrientationListener(this, this,SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		try {
			surfaceReady = true;
			startPreview();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Releases the camera when the preview surface goes away; errors are only logged.
			CameraServers.getInstance().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
