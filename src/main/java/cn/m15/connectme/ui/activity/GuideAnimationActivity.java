/*
 * Walks the user through starting a Wi-Fi hotspot, then shows the http link a peer should open.
 * onCreate binds the views, subscribes to text-server events when MainActivity.server has started,
 * and pops the circles in. A start_hotspot tap runs a 30-second countdown, a spinner and an async
 * hotspot start; a next tap plays the connect animation and shows the link, and onHotspotConnected
 * plays the final reveal. The receiver, timer and listener objects are all built with this
 * activity, and several fields are package-visible so those objects can reach its views and state.
 */
package cn.m15.connectme.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.connectme.DeviceState;
import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;
import cn.m15.connectme.utils.WifiApHelper;

import unnamed.GuideCallback;
import unnamed.HotspotManager;
import unnamed.ServerManager;
import unnamed.StatUtils;

public class GuideAnimationActivity extends BaseActivity implements
		View.OnClickListener, GuideCallback {

	private ImageView circleOneImage;
	private ImageView circleTwoImage;
	private ImageView centerImage;
	ImageView resultImage;
	ImageView finalImage;
	TextView stepOneText;
	TextView stepTwoText;
	private TextView backButton;
	private TextView startHotspotText;
	TextView statusText;
	TextView addressText;
	private Button nextButton;
	private RelativeLayout rootLayout;

	/**
	 * Set in onCreate before bindViews, which reads its SSID; also used to start the hotspot and
	 * to read the local IP.
	 */
	HotspotManager apManager;
	/**
	 * Null whenever no spinner is shown: showProgress creates it only when null and
	 * dismissProgress nulls it, so at most one exists at a time.
	 */
	ProgressDialog progressDialog;
	CountDownTimer countdownTimer;

	/**
	 * One instance for the activity's life, registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver networkReceiver = new GuideNetworkReceiver(this);

	private void showProgress(int id) {
		// A call while a dialog exists does nothing, so the first message stays. The back key can
		// cancel it, but an outside touch cannot.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(id));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnDismissListener(new GuideDismissListener(this));
			progressDialog.show();
		}
	}

	/**
	 * Must run after setContentView and after apManager is set. The disconnect check comes last,
	 * so with neither Wi-Fi nor the hotspot up it overrides the SSID and leaves the address empty,
	 * which also keeps next from acting.
	 */
	private void bindViews() {
		backButton = (TextView) findViewById(R.id.back_button);
		stepOneText = (TextView) findViewById(R.id.stepone);
		stepTwoText = (TextView) findViewById(R.id.steptwo);
		statusText = (TextView) findViewById(R.id.status);
		addressText = (TextView) findViewById(R.id.address);
		startHotspotText = (TextView) findViewById(R.id.start_hotspot);
		circleOneImage = (ImageView) findViewById(R.id.circle_one);
		circleTwoImage = (ImageView) findViewById(R.id.circle_two);
		centerImage = (ImageView) findViewById(R.id.center);
		resultImage = (ImageView) findViewById(R.id.result);
		finalImage = (ImageView) findViewById(R.id.finalImage);
		nextButton = (Button) findViewById(R.id.next);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		statusText.setText(R.string.status_wifi_idle_text);
		if (apManager != null
				&& !TextUtils.isEmpty(apManager.getSsid())) {
			addressText.setText(apManager.getSsid());
		}
		if (!WifiApHelper.isWifiConnected(this)
				&& !WifiApHelper.isWifiApEnabled(this)) {
			statusText.setText(R.string.status_wifi_disconnected_text);
			addressText.setText("");
		}
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		startHotspotText.setOnClickListener(this);
	}

	/**
	 * fillAfter keeps each view at full size once the bounce ends, until playConnectAnimation
	 * clears the two circles.
	 */
	private void startBounceAnimation() {
		// 圆圈弹出效果，1s
		ScaleAnimation small = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		small.setDuration(1000L);
		small.setFillAfter(true);
		small.setInterpolator(new BounceInterpolator());

		ScaleAnimation midd = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		midd.setDuration(1000L);
		midd.setFillAfter(true);
		midd.setInterpolator(new BounceInterpolator());

		ScaleAnimation big = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		big.setDuration(1000L);
		big.setFillAfter(true);
		big.setInterpolator(new BounceInterpolator());

		circleOneImage.startAnimation(small);
		circleTwoImage.startAnimation(midd);
		centerImage.startAnimation(big);
	}

	private void playConnectAnimation() {
		circleTwoImage.clearAnimation();
		circleOneImage.clearAnimation();
		circleTwoImage.setVisibility(View.GONE);
		circleOneImage.setVisibility(View.INVISIBLE);
		// Targets centre each image horizontally and put its top 0.6 of its height above the
		// layout's centre; the halves use integer division. Example: a 1080x1920 layout and a
		// 200x200 centre image give x = 540 - 100 = 440 and y = 960 - 120 = 840.
		float finalCenterX = rootLayout.getWidth() / 2
				- centerImage.getWidth() / 2;
		float finalCenterY = rootLayout.getHeight() / 2
				- centerImage.getHeight() * 0.6F;
		float finalResultX = rootLayout.getWidth() / 2 - resultImage.getWidth()
				/ 2;
		float finalResultY = rootLayout.getHeight() / 2
				- resultImage.getHeight() * 0.6F;
		ObjectAnimator centerImageMoveX = ObjectAnimator.ofFloat(centerImage,
				"x", centerImage.getX(), finalCenterX);
		ObjectAnimator centerImageMoveY = ObjectAnimator.ofFloat(centerImage,
				"y", centerImage.getY(), finalCenterY);
		ObjectAnimator centerImageAlpha = ObjectAnimator.ofFloat(centerImage,
				"alpha", 1.0F, 0.0F);
		PropertyValuesHolder centerScaleX = PropertyValuesHolder.ofFloat(
				"scaleX", 1.0F, 1.388F);
		PropertyValuesHolder centerScaleY = PropertyValuesHolder.ofFloat(
				"scaleY", 1.0F, 1.388F);
		ObjectAnimator centerImageScale = ObjectAnimator.ofPropertyValuesHolder(
				centerImage, centerScaleX, centerScaleY);
		ObjectAnimator resultImageMoveX = ObjectAnimator.ofFloat(resultImage,
				"x", resultImage.getX(), finalResultX);
		ObjectAnimator resultImageMoveY = ObjectAnimator.ofFloat(resultImage,
				"y", resultImage.getY(), finalResultY);
		ObjectAnimator resultImageAlpha = ObjectAnimator.ofFloat(resultImage,
				"alpha", 0.0F, 1.0F);
		PropertyValuesHolder resultScaleX = PropertyValuesHolder.ofFloat(
				"scaleX", 0.73F, 1.0F);
		PropertyValuesHolder resultScaleY = PropertyValuesHolder.ofFloat(
				"scaleY", 0.73F, 1.0F);
		ObjectAnimator resultImageScale = ObjectAnimator.ofPropertyValuesHolder(
				resultImage, resultScaleX, resultScaleY);
		// All eight share the one-second duration: the centre image fades out while growing to
		// 1.388x, and the result image fades in while growing from 0.73x, both moving to the
		// targets above.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(1000L);
		animatorSet.playTogether(centerImageMoveX,
				centerImageMoveY, centerImageAlpha, resultImageMoveX,
				resultImageMoveY, resultImageAlpha, centerImageScale,
				resultImageScale);
		// 当连接成功动画播放完毕时执行
		animatorSet.addListener(new GuideConnectEndListener(this));
		animatorSet.start();
	}

	// 连接成功动画
	private void playRevealAnimation() {
		// Back is hidden and disabled, so back_button can no longer finish the activity.
		backButton.setVisibility(View.INVISIBLE);
		backButton.setEnabled(false);
		statusText.setVisibility(View.GONE);
		addressText.setVisibility(View.GONE);
		// Offsets scale with the layout: a 1080x1920 root takes the result image to translationX
		// -108 and translationY 307.2 from its current translation, while it grows to 2.4x by 2.3x
		// and fades out, faster toward the end.
		float moveX = rootLayout.getWidth() * 0.1F;
		float moveY = rootLayout.getHeight() * 0.16F;
		ObjectAnimator resultScaleX = ObjectAnimator.ofFloat(resultImage,
				"scaleX", 1.0F, 2.4F);
		ObjectAnimator resultScaleY = ObjectAnimator.ofFloat(resultImage,
				"scaleY", 1.0F, 2.3F);
		ObjectAnimator resultMoveX = ObjectAnimator.ofFloat(resultImage,
				"translationX", -moveX);
		ObjectAnimator resultMoveY = ObjectAnimator.ofFloat(resultImage,
				"translationY", moveY);
		ObjectAnimator resultAlpha = ObjectAnimator.ofFloat(resultImage,
				"alpha", 1.0F, 0.0F);
		resultAlpha.setInterpolator(new AccelerateInterpolator());
		// 最终界面渐变显示
		ObjectAnimator finalAlpha = ObjectAnimator.ofFloat(finalImage, "alpha",
				0.0F, 1.0F);
		finalAlpha.setStartDelay(500L);
		finalAlpha.addListener(new GuideShowListener(this));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new GuideEndListener(this));
		// setDuration applies to every child, so the final image fades in from 500 ms to 2000 ms
		// while the rest ends at 1500 ms; GuideEndListener runs once all have ended.
		animatorSet.setDuration(1500L);
		animatorSet.playTogether(resultScaleX, resultScaleY,
				resultMoveX, resultMoveY, resultAlpha, finalAlpha);
		animatorSet.start();
	}

	private void startCountdown() {
		countdownTimer = new GuideCountdownTimer(this, 30000L, 1000L);
		countdownTimer.start();
	}

	final void dismissProgress() {
		// Nulling the field lets the next showProgress build a fresh dialog; a second call does
		// nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The hotspot start has ended, by a network broadcast or the countdown: the progress closes.
	 */
	final void showGuideResult() {
		dismissProgress();
	}

	// 热点连接成功
	@Override
	public void onHotspotConnected() {
		playRevealAnimation();
	}

	@Override
	public void onAppReady() {
		// Sends MyApplication's config as text through MainActivity.server when GuideCallback
		// reports the app ready.
		MainActivity.server.sendText(MyApplication.getInstance().config);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.start_hotspot:
			// Only acts while the hotspot is off; taps while it is on do nothing. Any earlier
			// countdown is cancelled first, so only one timer runs. running is reset so
			// onResume does not treat an earlier session as started.
			if (!WifiApHelper.isWifiApEnabled(this)) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				if (ServerManager.textServer != null) {
					ServerManager.textServer.running = false;
				}
				StatUtils.report("", "con_hots_cli", "", "");
				startCountdown();
				showProgress(R.string.hotspot_starting_text);
				apManager.startHotspotAsync();
			}
			break;
		case R.id.next:
			// Acts only when the address view has text, which bindViews leaves empty when neither
			// Wi-Fi nor the hotspot is up.
			if (!TextUtils.isEmpty(addressText.getText())) {
				playConnectAnimation();
				addressText.setText("");
				statusText.setText(R.string.status_waitconnect_text);
				if (MainActivity.server != null) {
					int port = MainActivity.server.port;
					String address = apManager.getLocalIpAddress();
					String link = "http://" + address + ":" + port;
					DeviceState.getInstance().linkAddress = address;
					DeviceState.getInstance().linkPort = port;
					if (!TextUtils.isEmpty(link)) {
						addressText.setText(link);
					}
				}
				// Hiding both buttons keeps this step and another hotspot start from being tapped
				// again.
				nextButton.setVisibility(View.GONE);
				startHotspotText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView follows requestWindowFeature, as Android requires; apManager is fetched
		// before bindViews, which reads its SSID.
		setContentView(R.layout.activity_guide);
		apManager = HotspotManager.getInstance(this);
		bindViews();
		// The listener goes on ServerManager.textServer only when MainActivity.server exists and
		// has started; onDestroy removes it.
		if ((MainActivity.server != null) && (MainActivity.server.started)) {
			ServerManager.textServer.addListener(this);
		}
		startBounceAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ServerManager.textServer != null) {
			ServerManager.textServer.removeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停的时候取消广播接收
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A running text server means an earlier session passed the hotspot step, so the step
		// texts replace the status and back button.
		if (ServerManager.textServer != null && ServerManager.textServer.running) {
			statusText.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			backButton.setVisibility(View.INVISIBLE);
			backButton.setEnabled(false);
			stepOneText.setVisibility(View.VISIBLE);
			stepTwoText.setVisibility(View.VISIBLE);
		}
		// The same receiver is registered for hotspot state and connectivity broadcasts; the
		// single unregister in onPause removes both.
		registerReceiver(networkReceiver, new IntentFilter(
				"android.net.wifi.WIFI_AP_STATE_CHANGED"));
		registerReceiver(networkReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}
}
