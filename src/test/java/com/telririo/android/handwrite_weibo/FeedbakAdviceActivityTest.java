/*
 * Robolectric tests for the feedback form, run against a real HTTP server. The server runs in a
 * separate Java process on a free port and appends each accepted feedback to a temp file. Each
 * test creates the form with feedback.url pointing at that server, then fills the three fields and
 * clicks commit. It then checks the toast, whether the form finishes, the file, or the settings
 * dialog. The cases are success, empty content, no network and no reachable server.
 */
package com.telririo.android.handwrite_weibo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbakAdviceActivityTest {
	private static Process server;
	private static File kept;
	private static int port;
	private FeedbakAdviceActivity form;

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed, so the port is free
	 * again, though nothing reserves it.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts the stand-in from stubs/ as the README does, and waits until it listens. */
	@BeforeClass
	public static void startServer() throws IOException {
		kept = File.createTempFile("feedback", ".log");
		port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FeedbackServer.java",
				String.valueOf(port), kept.getPath()).start();
		// Blocks until the server prints its first line, which comes after it starts listening, so
		// no test posts too early.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer() {
		// Only the process is stopped; the temp log file stays.
		server.destroy();
	}

	@Before
	public void open() {
		// Every test starts from the running server's address; a test may point elsewhere before
		// sending, as the no-server case does.
		System.setProperty("feedback.url", "http://localhost:" + port + "/feedback");
		form = Robolectric.setupActivity(FeedbakAdviceActivity.class);
	}

	private void send(String content) {
		((EditText) form.findViewById(R.id.feedback_information_edit)).setText(content);
		((EditText) form.findViewById(R.id.feedback_information_email_et)).setText("a@b.cn");
		((EditText) form.findViewById(R.id.feedback_information_phonenum_et)).setText("13800000000");
		form.findViewById(R.id.feedback_information_commit_btn).performClick();
	}

	/**
	 * Polls for up to 200 rounds of 25 ms, about 5 s, and stops at the first toast; idle runs what
	 * the sending thread posted to the main thread.
	 */
	private void awaitToast() throws InterruptedException {
		// The post runs on its own thread; its answer comes back through the main looper.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void feedbackReachesTheServerAndClosesTheForm() throws Exception {
		send("笔迹很漂亮");
		awaitToast();
		assertEquals("谢谢您宝贵的建议。您的支持，会帮助我们做出更好的产品，谢谢: )", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// The tab-separated line is what the server writes for an accepted form, so this proves
		// the three fields arrived decoded.
		assertTrue(Files.readString(kept.toPath()).contains("笔迹很漂亮\temail=a@b.cn\tphone=13800000000"));
	}

	@Test
	public void emptyContentSendsNothing() throws Exception {
		// Empty content is refused before any request is made: after a 300 ms wait the log is no
		// longer than before, and the form stays open.
		long before = kept.length();
		send("");
		assertEquals("请提交有意义的信息啦:(", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(before, kept.length());
		assertFalse(form.isFinishing());
	}

	@Test
	public void offlineOffersNetworkSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the commit shows the settings dialog instead of posting.
		shadowOf(cm).setActiveNetworkInfo(null);
		send("笔迹很漂亮");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
	}

	@Test
	public void noServerKeepsTheFormUntilBack() throws Exception {
		// A port that was just freed has no listener, so the post fails and the form shows the
		// cannot-connect toast but stays open.
		System.setProperty("feedback.url", "http://localhost:" + freePort() + "/feedback");
		send("笔迹很漂亮");
		awaitToast();
		assertEquals("暂时连不上服务器，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		form.findViewById(R.id.feedback_information_back).performClick();
		assertTrue(form.isFinishing());
	}
}
