/*
 * Simulates the Android device around the app for Robolectric runs. The constructor sets up device
 * state: Wi-Fi and connectivity on loopback, provider registration, the /sdcard link and its
 * storage figures, a dialer package, default sounds, two cameras, and a cleared HotspotManager
 * singleton. launch binds and starts ServerService and sets up MainActivity. pump is the clock: it
 * turns the main looper in real time and hands on started services and activities, sending intents
 * for other packages to otherApp. await, http, connect, next and until block on pool threads or
 * queues while the main thread keeps pumping; launch must come before any request and quit comes
 * last.
 */
package cn.m15.connectme.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageParser;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import cn.m15.connectme.R;
import cn.m15.connectme.ServerService;
import cn.m15.connectme.ui.activity.CameraActivity;
import cn.m15.connectme.ui.activity.MainActivity;
import cn.m15.connectme.utils.CameraServers;
import stubs.SystemProviderStub;
import unnamed.HotspotManager;

/**
 * The host's part of a run under Robolectric: what Android itself does for the app. It gives the
 * device a Wi-Fi link on this machine's loopback address, registers the system-provider stand-in,
 * starts the services and activities that the app asks for, and turns the main looper in real time.
 * It also plays the phone's own parts: its card at /sdcard, its dialer, its package installer and
 * uninstaller, the camera's preview and pictures, and the preview surface. Used by the start
 * (AppHost) and by the tests.
 */
public class Host {

	/** The device's camera, for the start and the camera's test: its pictures are real JPEG bytes
	 *  (Robolectric's are empty). */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Override
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A blank 64 × 48 bitmap compressed at quality 90 gives real JPEG bytes.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Only the jpeg callback is called, at once on the caller's thread; shutter and raw
			// are ignored, and a null jpeg callback throws.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/** The device's card, mounted at /sdcard as on a phone: a link to Robolectric's external storage. */
	public static final Path CARD = Paths.get("/sdcard");
	/** The phone's dialer, which answers ACTION_CALL for tel: numbers. */
	public static final ComponentName DIALER = new ComponentName("com.android.dialer", "com.android.dialer.CallActivity");

	/**
	 * The one Application of this run, shared with the tests through their ContentResolver and
	 * PackageManager.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Live controllers in the order they were shown; the last one is the top activity that
	 * otherApp resumes.
	 */
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * Intents the app started for components outside its own package, in order.
	 */
	public final List<Intent> otherIntents = new ArrayList<>();
	/**
	 * Replaced in deliver when it has stopped itself, so later starts reach a live service.
	 */
	public ServiceController<ServerService> service;
	public ActivityController<MainActivity> main;
	/**
	 * Threads for await; quit shuts them down.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Each startCommand gets the next id, starting at 1.
	 */
	private int startId;

	/** The device as the app finds it: Wi-Fi connected on this machine, providers answering. */
	public Host() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		try {
			// A numeric literal is parsed without a lookup; the checked exception is still
			// wrapped.
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Android reports SSIDs in double quotes, so the quotes are part of the value.
		shadowOf(info).setSSID("\"host\"");
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SystemProviderStub.register();
		// The card is mounted, and the phone has its default sounds (first rows of its own media).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// A link left by an earlier run is deleted first, since createSymbolicLink throws when
			// the path exists; a real directory at /sdcard still makes it throw, wrapped below.
			if (Files.isSymbolicLink(CARD)) {
				Files.delete(CARD);
			}
			Files.createSymbolicLink(CARD, Environment.getExternalStorageDirectory().toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The link goes when the run ends; the card has 4 GiB, 2 GiB of them free.
		CARD.toFile().deleteOnExit();
		// 1 << 20 blocks in all and 1 << 19 free and available; at the shadow's 4 KiB per block
		// these are the 4 GiB and 2 GiB.
		ShadowStatFs.registerStats(CARD.toString(), 1 << 20, 1 << 19, 1 << 19);
		PackageInfo dialer = new PackageInfo();
		dialer.packageName = DIALER.getPackageName();
		dialer.applicationInfo = new ApplicationInfo();
		dialer.applicationInfo.packageName = dialer.packageName;
		dialer.applicationInfo.sourceDir = "/system/priv-app/Dialer/Dialer.apk";
		// Marked as an installed system app with a system source path.
		dialer.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
		shadowOf(app.getPackageManager()).installPackage(dialer);
		// The activity plus an ACTION_CALL filter for tel: in the default category lets the app's
		// resolution of a call intent find the dialer; PhoneDataTest clears this filter to get the
		// no-dialer case.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(DIALER);
		IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
		call.addCategory(Intent.CATEGORY_DEFAULT);
		call.addDataScheme("tel");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(DIALER, call);
		for (String sound : new String[] { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
				Settings.System.ALARM_ALERT }) {
			// Each default sound is the internal audio row with id 1.
			Settings.System.putString(app.getContentResolver(), sound,
					ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 1).toString());
		}
		// The phone's cameras: a back one and a front one.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		// CameraInfo's facing defaults to back; the front camera is given front facing and
		// orientation 270.
		back.orientation = 90;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// A new process: no singleton still holds the Context of an earlier run.
		ReflectionHelpers.setStaticField(HotspotManager.class, "instance", null);
	}

	/** Launches the app as Android does: the launcher activity, which starts ServerService. */
	public MainActivity launch() {
		// Android creates a bound service on bindService (BIND_AUTO_CREATE); Robolectric needs its binder first.
		service = Robolectric.buildService(ServerService.class).create();
		// Registers this service's binder, so MainActivity's bindService connects to the same
		// instance that launch starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerService.class),
				service.get().onBind(new Intent(app, ServerService.class)));
		// On a device, onResume's start (type 1) reaches the service before the binding answers.
		service.withIntent(new Intent(app, ServerService.class).putExtra("type", 1)).startCommand(0, ++startId);
		// setup takes the activity through create, start and resume; the 50 ms pump then runs what
		// it posted and hands on any starts it made.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		activities.add(main);
		pump(50);
		return main.get();
	}

	/** Turns the main looper for ms of real time, handing started services and activities on. */
	public void pump(long ms) {
		// The loop runs at least once, even for ms of 0 or less.
		long end = System.currentTimeMillis() + ms;
		do {
			// Moves the looper's clock on 10 ms and runs the tasks due by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			deliver();
			try {
				// Real sleep lets server and capture threads progress between looper turns.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so callers such as AppHost's loop see it.
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	private void deliver() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// No service yet, or one that stopped itself, is built anew with the intent before its
			// start.
			if (service == null || service.get() == null || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService(ServerService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
			// A service that called stopSelf in this start is destroyed at once.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = activityClass(intent);
			// Intents for other packages or unknown classes are recorded and played by otherApp.
			if (type == null) {
				otherIntents.add(intent);
				otherApp(intent);
				continue;
			}
			ActivityController<? extends Activity> live = find(type);
			if (live != null) {
				// A live activity of the class gets the intent through onNewIntent instead of a
				// second instance.
				live.newIntent(intent);
			} else {
				ActivityController<? extends Activity> shown = Robolectric.buildActivity(type, intent).setup();
				activities.add(shown);
				// The device creates the preview surface of a shown camera screen.
				surface(shown.get(), true);
			}
		}
		// A copy is walked because close's callers remove entries from the list.
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			if (c.get().isFinishing()) {
				activities.remove(c);
				close(c);
			}
		}
	}

	/**
	 * The preview surface of a camera screen is created when it shows, destroyed when it goes (while
	 * the clock runs on: the camera's stream thread polls by it).
	 */
	private void surface(Activity activity, boolean created) {
		// Only CameraActivity has a preview surface; other activities pass through untouched.
		if (activity instanceof CameraActivity) {
			SurfaceView preview = activity.findViewById(R.id.cameraPreview);
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				if (created) {
					// Creation is called on the main thread directly.
					callback.surfaceCreated(preview.getHolder());
				} else {
					try {
						// Destruction runs in await, so the main looper keeps turning while the
						// callback waits for the stream thread.
						await(() -> {
							callback.surfaceDestroyed(preview.getHolder());
							return null;
						});
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** An activity goes away: paused, its window (and a preview surface) gone, stopped, destroyed. */
	private void close(ActivityController<? extends Activity> c) {
		// Paused first, then the surface goes, then stopped and destroyed, in the order a device
		// uses.
		c.pause();
		surface(c.get(), false);
		c.stop().destroy();
	}

	/**
	 * Another app's activity that the app started. A file that the app opens is opened by the phone's
	 * app for it: a package archive that the package manager can read is installed by the phone's
	 * installer (ACTION_PACKAGE_ADDED); the uninstaller removes a package (ACTION_PACKAGE_REMOVED).
	 * Then the user comes back to the app: its top activity resumes.
	 */
	private void otherApp(Intent intent) {
		PackageManager pm = app.getPackageManager();
		Uri data = intent.getData();
		if (data == null) {
			return;
		} else if (Intent.ACTION_VIEW.equals(intent.getAction()) && "file".equals(data.getScheme())) {
			// A file that the package manager cannot read as an archive gives null, and nothing is
			// installed.
			PackageInfo archive = pm.getPackageArchiveInfo(data.getPath(), 0);
			if (archive != null) {
				PackageParser.Package parsed = ShadowPackageParser.callParsePackage(Paths.get(data.getPath()));
				// Both source paths become the archive's own path, which is how /apps can list it.
				parsed.applicationInfo.sourceDir = parsed.applicationInfo.publicSourceDir = data.getPath();
				shadowOf(pm).addPackageInternal(parsed);
				app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + archive.packageName)));
			}
		} else if (Intent.ACTION_DELETE.equals(intent.getAction()) && "package".equals(data.getScheme())) {
			shadowOf(pm).removePackage(data.getSchemeSpecificPart());
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
		} else {
			// Unhandled intents return before the resume below.
			return;
		}
		if (!activities.isEmpty()) {
			// The top activity is paused and resumed, as when the user comes back from the other
			// app.
			activities.get(activities.size() - 1).pause().resume();
		}
	}

	/**
	 * The open camera gives a preview frame as a device does: in the first buffer that the app
	 * queued (addCallbackBuffer), which the app hands back; none queued, or no preview, and the frame
	 * is dropped (false).
	 */
	public boolean preview(byte[] content) {
		// The camera is read from a private field of CameraServers' singleton; null while no
		// camera is open.
		Camera camera = ReflectionHelpers.getField(CameraServers.getInstance(), "camera");
		if (camera == null || !shadowOf(camera).isPreviewing()) {
			return false;
		}
		// This is the shadow's own list, so removing the head consumes the buffer.
		List<byte[]> queued = ReflectionHelpers.getField(shadowOf(camera), "callbackBuffers");
		if (queued.isEmpty()) {
			return false;
		}
		byte[] buffer = queued.remove(0);
		// Only the shorter length is copied; a larger buffer keeps its old bytes past that point.
		System.arraycopy(content, 0, buffer, 0, Math.min(content.length, buffer.length));
		shadowOf(camera).invokePreviewCallback(buffer);
		return true;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		ComponentName component = intent.getComponent();
		// No component, or another package's, means the activity is not the app's.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			// A class of the app's package that cannot be loaded is treated as another app's.
			return null;
		}
	}

	/** The live activity of that type, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> find(Class<T> type) {
		for (ActivityController<? extends Activity> c : activities) {
			// The first match in show order wins, and finishing activities are skipped.
			if (type.isInstance(c.get()) && !c.get().isFinishing()) {
				return (ActivityController<T>) c;
			}
		}
		return null;
	}

	/** Runs work off the main thread (as a browser would) while the main looper turns. */
	public <T> T await(Callable<T> work) throws Exception {
		Future<T> future = pool.submit(work);
		// The work gets up to 60 s while the looper turns in 20 ms steps.
		long end = System.currentTimeMillis() + 60000;
		while (!future.isDone() && System.currentTimeMillis() < end) {
			pump(20);
		}
		// With the work still running this throws TimeoutException; if it failed,
		// ExecutionException carries its exception.
		return future.get(1, TimeUnit.MILLISECONDS);
	}

	/** A browser's GET (or POST with a body) to the web server, answered as text. */
	public String http(String pathAndQuery) throws Exception {
		// The body is read even for error statuses, so callers check lastStatus themselves.
		return await(() -> new String(request("GET", pathAndQuery, null, null), StandardCharsets.UTF_8));
	}

	public byte[] request(String method, String pathAndQuery, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + webPort() + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		// Each request overwrites lastStatus, so it holds only the latest status.
		lastStatus = c.getResponseCode();
		// From 400 up the error stream is read; null gives an empty array.
		try (InputStream in = lastStatus >= 400 ? c.getErrorStream() : c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(bytes);
			}
			return bytes.toByteArray();
		}
	}

	public int lastStatus;

	public int webPort() {
		// Read from MainActivity's static server, so it works only after launch.
		return MainActivity.server.port;
	}

	/** Ends the run: the service gets type 2 (its servers close) and the activities are destroyed. */
	public void quit() {
		// Only a live service that has not stopped itself gets the type 2 start and is destroyed.
		if (service != null && service.get() != null && !shadowOf(service.get()).isStoppedBySelf()) {
			service.withIntent(new Intent(app, ServerService.class).putExtra("type", 2)).startCommand(0, ++startId);
			service.destroy();
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			// Activities already destroyed are skipped, so close runs once for each.
			if (!c.get().isDestroyed()) {
				close(c);
			}
		}
		activities.clear();
		// shutdownNow interrupts pool work still running.
		pool.shutdownNow();
	}

	/** A browser's WebSocket: what it receives (String or byte[]) is queued. */
	public static class Socket implements WebSocket.Listener {
		/**
		 * Whole messages only, added by the client's thread and polled by the test thread.
		 */
		public final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
		public WebSocket ws;
		/**
		 * Fragments build up here until the frame marked last arrives.
		 */
		private final StringBuilder text = new StringBuilder();
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		public volatile boolean closed;

		@Override
		public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
			text.append(data);
			if (last) {
				received.add(text.toString());
				text.setLength(0);
			}
			// Asks for the next message; without it the client delivers no more after this one.
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
			byte[] chunk = new byte[data.remaining()];
			data.get(chunk);
			bytes.write(chunk, 0, chunk.length);
			if (last) {
				received.add(bytes.toByteArray());
				bytes.reset();
			}
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket ws, int status, String reason) {
			// Marks the close; the answer of null lets the client complete its close without
			// waiting.
			closed = true;
			return null;
		}
	}

	/** Opens a browser's WebSocket on a port of this machine. */
	public Socket connect(int port) throws Exception {
		Socket socket = new Socket();
		// The handshake runs on a pool thread with a 20 s limit while the main looper keeps
		// turning.
		socket.ws = await(() -> HttpClient.newHttpClient().newWebSocketBuilder()
				.buildAsync(URI.create("ws://127.0.0.1:" + port + "/"), socket).get(20, TimeUnit.SECONDS));
		return socket;
	}

	/** The next message the socket receives, turning the looper meanwhile; null after ms. */
	public Object next(Socket socket, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Polls between 20 ms pumps; after the deadline one last poll, which may be null.
		while (System.currentTimeMillis() < end) {
			Object message = socket.received.poll();
			if (message != null) {
				return message;
			}
			pump(20);
		}
		return socket.received.poll();
	}

	/** Turns the looper until the condition holds or ms pass; answers the condition. */
	public boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			pump(20);
		}
		// The condition is checked once more, so the answer reflects the state when time ran out.
		return condition.getAsBoolean();
	}
}
