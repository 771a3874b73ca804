/*
 * Checks how a browser's /verify request is settled by the user's choice in VerifyDialogActivity.
 * The request runs on a pool thread and blocks until answered, while the test thread drives the
 * main looper through host.until so the dialog can appear and react. Answers are JSON whose code
 * is 0 with a verify_code on success and 1 with a Messages text otherwise. The verify code is
 * looked up in AppHandlers.verifyCodes under the client address, and
 * ServerManager.textServer.authorized records admission.
 */
package cn.m15.connectme.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.R;
import cn.m15.connectme.host.Host;
import unnamed.AppHandlers;
import unnamed.Messages;
import unnamed.ServerManager;

/** A browser's /verify waits for the user's answer in VerifyDialogActivity. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	/** Starts /verify as a browser does; it answers when the user does. */
	private CompletableFuture<String> verify() {
		// supplyAsync runs the blocking request on the common pool, leaving the test thread free
		// to pump the looper the dialog needs.
		return CompletableFuture.supplyAsync(() -> {
			try {
				return new String(host.request("GET", "/verify", null, null), StandardCharsets.UTF_8);
			} catch (Exception e) {
				// The checked exception is wrapped and surfaces from get as an ExecutionException.
				throw new RuntimeException(e);
			}
		});
	}

	private VerifyDialogActivity dialog() {
		// The dialog opens only after the request reaches the server, so the test polls for it for
		// up to 5000 ms.
		assertTrue(host.until(() -> host.find(VerifyDialogActivity.class) != null, 5000));
		return host.find(VerifyDialogActivity.class).get();
	}

	private JSONObject answer(CompletableFuture<String> request, long ms) throws Exception {
		// until keeps the looper running while the request waits; get cannot block after isDone.
		assertTrue(host.until(request::isDone, ms));
		return new JSONObject(request.get());
	}

	/** Reject answers code_wrong and admits nobody; Allow answers the verify code and authorizes. */
	@Test
	public void rejectThenAllow() throws Exception {
		host.launch();
		CompletableFuture<String> request = verify();
		VerifyDialogActivity d = dialog();
		assertEquals(d.getString(2131230776, "127.0.0.1"), ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.btn_reject).performClick();
		JSONObject json = answer(request, 5000);
		assertEquals(1, json.getInt("code"));
		assertEquals(Messages.get("code_wrong"), json.getString("msg"));
		assertFalse(ServerManager.textServer.authorized);

		request = verify();
		dialog().findViewById(R.id.btn_allow).performClick();
		json = answer(request, 5000);
		assertEquals(0, json.getInt("code"));
		// The code sent back must be the one stored for this client's address.
		assertEquals(AppHandlers.verifyCodes.get("127.0.0.1"), json.getString("verify_code"));
		assertTrue(ServerManager.textServer.authorized);
	}

	/** 30 s without an answer close the dialog and the request answers verify_cancel; meanwhile,
	 *  with "verify" turned off, a request is admitted at once. */
	@Test
	public void timeoutAndVerifyOff() throws Exception {
		host.launch();
		CompletableFuture<String> request = verify();
		VerifyDialogActivity d = dialog();
		// Thirty seconds of main-looper time fires the dialog's timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(d.isFinishing());
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("verify", false).commit();
		// With verification off, this second request is admitted at once even while the first is
		// still pending.
		JSONObject now = new JSONObject(host.http("/verify"));
		assertEquals(0, now.getInt("code"));
		assertEquals(AppHandlers.verifyCodes.get("127.0.0.1"), now.getString("verify_code"));
		// Up to 40000 ms is allowed for the pending first request to end as cancelled.
		JSONObject json = answer(request, 40000);
		assertEquals(1, json.getInt("code"));
		assertEquals(Messages.get("verify_cancel"), json.getString("msg"));
	}

	/** A dialog that does not come up in 30 s (the phone's main thread is busy) also answers verify_cancel. */
	@Test
	public void noDialogAnswersCancel() throws Exception {
		host.launch();
		// get blocks this thread without pumping the looper, so the dialog cannot come up. The 40
		// s limit leaves room for the 30 s wait to run out on its own.
		JSONObject json = new JSONObject(verify().get(40, TimeUnit.SECONDS));
		assertEquals(Messages.get("verify_cancel"), json.getString("msg"));
	}
}
