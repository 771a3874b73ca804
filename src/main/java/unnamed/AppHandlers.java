/*
 * One web server per process over NanoServer: getInstance creates it on port 8080, start moves up
 * to a free port, and serve looks up the exact request path in ACTIONS, parses a POST body and
 * hands the request to a new action instance. The static verifyCodes and accessControl, and the
 * main-thread handler that opens the approval dialog, are shared with the verify flow. address and
 * sendText link it to the browser connection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.ui.activity.VerifyDialogActivity;
import cn.m15.connectme.utils.FileUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web server: the router gives each action its path and answers 404 for any other.
 */
public class AppHandlers extends NanoServer {

	/**
	 * The code handed to each client address by the verify action.
	 */
	public static final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
	public static final AccessControl accessControl = new AccessControl();
	private static final Map<String, Class<?>> ACTIONS = new HashMap<String, Class<?>>();
	private static AppHandlers instance;

	static {
		// Entries come in pairs: even indexes hold a path and odd indexes its action. The loop
		// reads them two at a time, so the array length must stay even, and a path listed twice
		// keeps the later class.
		Object[] routes = {"/verify", VerifyCodeHandler.class, "/file", FileHandler.class,
				"/download", RangeFileHandler.class, "/upload", UploadAction.class,
				"/upload_path", UploadPathAction.class, "/upload_result", UploadResultHandler.class,
				"/photos", PhotoListAction.class, "/video_buckets", VideoBucketRequest.class,
				"/videos", VideoListRequest.class, "/musics", MusicListHandler.class,
				"/ringtones", RingtoneListAction.class, "/apps", InstalledAppsAction.class,
				"/install_apk", InstallApkHandler.class, "/uninstall", FileDeleter.class,
				"/contact_create", ContactCreateAction.class, "/contact_save", ContactSaver.class,
				"/group_create", ContactGroupCreateAction.class, "/group_rename", GroupRenamer.class,
				"/calllog", CallLogAction.class, "/calllog_delete", CallLogDeleteAction.class,
				"/call", CallDialAction.class, "/conversations", ConversationList.class,
				"/messages", ConversationMessagesAction.class, "/search_messages", SearchMessagesAction.class,
				"/file_copy_move", FileCopyMoveAction.class, "/file_rename", RenameFileAction.class,
				"/dir_create", DirCreateAction.class, "/icons", IconsHandler.class,
				"/icon_create", IconCreateAction.class, "/icon_move", MoveIconHandler.class,
				"/icon_rename", RenameIconAction.class, "/open_url", OpenUrlHandler.class,
				"/open_store", OpenStoreAction.class, "/notify_settings", NotifySettingsAction.class,
				"/language", LanguageAction.class, "/module_stats", ModuleStats.class,
				"/start_websocket", StartWebSocketAction.class, "/start_camera", StartCameraHandler.class};
		for (int i = 0; i < routes.length; i += 2) {
			ACTIONS.put((String) routes[i], (Class<?>) routes[i + 1]);
		}
	}

	public boolean started;
	private boolean running;
	/**
	 * The link shown to the user once a browser is authorized (MyApplication.address).
	 */
	String address;
	/**
	 * Message 1 with the client's "ip" opens the approval dialog for it.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Runs on the main thread because the handler is bound to the main looper, so a
				// server thread can post message 1; NEW_TASK is needed because the activity is
				// started from the application context.
				Intent intent = new Intent(MyApplication.appContext, VerifyDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("current_ip", msg.getData().getString("ip"));
				intent.putExtra("show_new_activity", System.currentTimeMillis());
				MyApplication.appContext.startActivity(intent);
			}
		}
	};

	private AppHandlers(int port) {
		super(port);
	}

	public static synchronized AppHandlers getInstance() {
		// Made on the first call; synchronized, so two threads cannot create two servers.
		if (instance == null) {
			instance = new AppHandlers(8080);
		}
		return instance;
	}

	/**
	 * Tries the port and up to ten following ones, as ServerManager does.
	 */
	@Override
	public int start() throws IOException {
		// Already started: the listening port stays, as ServerManager keeps a started server.
		if (started) {
			return port;
		}
		// Example: with 8080 and 8081 taken, the third try returns 8082. If the try on the tenth
		// following port also fails, that eleventh failure is thrown. port keeps its last value,
		// so a start after stop begins there.
		for (int i = 0; ; i++) {
			try {
				super.start();
				started = running = true;
				return port;
			} catch (IOException e) {
				if (i == 10) {
					throw e;
				}
				port++;
			}
		}
	}

	@Override
	public void stop() {
		// Stopping twice, or before start, does nothing.
		if (started) {
			super.stop();
			started = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(Boolean running) {
		this.running = running;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Sends the text to the browser's socket (the text WebSocket server).
	 */
	public boolean sendText(String text) {
		return ServerManager.getInstance().sendText(text);
	}

	public static String randomCode() {
		// nextInt(900000) gives 0 to 899999, so the code always has six digits, 100000 to 999999.
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	@Override
	protected NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
		// Only the exact path matches; getUri leaves out the query string, so /file?x=1 still
		// routes to FileHandler.
		Class<?> action = ACTIONS.get(session.getUri());
		if (action == null) {
			return ActionBase.notFoundResponse();
		}
		try {
			Map<String, String> files = new HashMap<String, String>();
			// Only POST bodies are parsed: parseBody stores each uploaded part in a temporary file
			// and adds the form fields to the parameters, while other methods hand the action an
			// empty map.
			if (session.getMethod() == NanoHTTPD.Method.POST) {
				session.parseBody(files);
			}
			// A fresh action object is made for each request, so actions keep no state between
			// requests; each class needs a no-argument constructor that newInstance can reach.
			return ((ActionBase) action.newInstance()).handle(MyApplication.appContext,
					new ActionRequest(session), files);
		} catch (Exception e) {
			// Any failure, from reflection to the action itself, becomes a 500 whose body is the
			// exception's text.
			e.printStackTrace();
			return ActionBase.textResponse(HttpStatus.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
	}

	/**
	 * Hands out the verify code that a browser shows to be admitted.
	 */
	public static class AccessControl {
		/**
		 * Returns the given code unchanged; the request is not consulted.
		 */
		public String generateVerifyCode(ActionRequest request, String code) {
			return code;
		}
	}

	/**
	 * Saves a multipart upload's file into the folder given as "path", or else the "upload_path"
	 * setting (UploadPathAction), or else the upload folder, and answers code 0 with its path.
	 */
	static class UploadAction extends ActionBase {
		@Override
		public HttpResponse handle(Context context, ActionRequest request, Map files) {
			Map<String, String> params = request.getParams();
			// The folder is chosen in three steps: the request's path, then the saved setting,
			// then the folder FileUtils gives for category 8. An empty value counts as absent at
			// each step.
			String dir = params.get("path");
			if (TextUtils.isEmpty(dir)) {
				dir = PreferenceManager.getDefaultSharedPreferences(context).getString("upload_path", null);
			}
			if (TextUtils.isEmpty(dir)) {
				dir = FileUtils.getCategoryDirectory(context, 8);
			}
			Map<String, Object> result = new HashMap<String, Object>();
			try {
				// The part's field name keys its temporary file, and its parameter is the file name.
				String field = (String) files.keySet().iterator().next();
				// With no uploaded part, next() throws, and with no file name parameter the File
				// constructor throws; both reach the catch and answer code 1.
				File file = new File(dir, params.get(field));
				// Creates the target folder and any missing parents first.
				file.getParentFile().mkdirs();
				InputStream in = new FileInputStream((String) files.get(field));
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8 KiB blocks until read reports the end.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				result.put("code", 0);
				result.put("path", file.getAbsolutePath());
			} catch (Exception e) {
				result.put("code", 1);
				result.put("msg", Messages.get("upload_failed"));
			}
			return jsonResponse(JsonUtil.toJson(result));
		}
	}

}
