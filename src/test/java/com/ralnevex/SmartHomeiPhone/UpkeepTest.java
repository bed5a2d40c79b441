/*
 * Checks the upkeep features one at a time: the about page, the update check, feedback logs and
 * crash reports sent by mail, the push tag after a download, and notification extras. Each test
 * starts only the local servers it needs, such as a gateway, HTTP and FTP for updates, or
 * GreenMail for SMTP. It points the app at them through System properties and adds each server and
 * property to stops. The @After method ends the main screen's link threads, closes everything in
 * stops in order and restores the static update constants, so one test's state does not reach the
 * next.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galdaro.smarthome.Jpush.TopNotification;
import com.galdaro.smarthome.util.Constants;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralnevex.SmartHomeiPhone.debugs.CrashHandler;
import com.ralnevex.SmartHomeiPhone.debugs.SendErrorHelper;
import com.ralnevex.SmartHomeiPhone.ftp.CheckIsupdataServerce;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import gateway.Gateway;

/** J37 about page, J38 update check, J39 log mail, J40 crash mail, J41 JPush tag. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepTest {
	/**
	 * Filled as servers and properties are set up; JUnit makes a new instance for each test
	 * method, so each test has its own list.
	 */
	private final List<AutoCloseable> stops = new ArrayList<>();

	@After
	public void stop() throws Exception {
		// Ends the link threads first so they stop acting on the servers before those are closed.
		Run.stopLinks();
		for (AutoCloseable s : stops) s.close();
		// These statics live for the whole JVM, and an update check can change them, so both are
		// put back to their defaults.
		Constants.therehasnewversion = false;
		Constants.UPDATE_URI = "http://fir.im/andapk";
		// Cleared so only the push-tag test runs with the property set.
		System.clearProperty("jpush.fail");
	}

	@Test
	public void aboutPageShowsVersionAndContact() throws Exception {
		Main_Activity main = start();
		Activity about = openAbout(main);
		TextView version = (TextView) about.findViewById(R.id.version_text);
		// Without a found update the version text is the plain version name.
		assertEquals("1.0", version.getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.aboutus_info)).getText().toString().contains("E-mail：admin@vendor.example"));
		version.performClick();
		// With no new version flagged, the tap starts nothing.
		assertNull("no new version, no link", shadowOf(about).getNextStartedActivity());
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateCheckReadsFtpAndHttpThenOffersTheNewVersion() throws Exception {
		// The answered version 1.0.5 is newer than the app's 1.0.
		List<String> asked = updateServers("{\"name\":\"SmartHome\",\"version\":\"7\",\"versionShort\":\"1.0.5\","
				+ "\"changelog\":\"修复问题\",\"update_url\":\"http://fir.im/smarthome\"}");
		Main_Activity main = start();
		// The main screen starts the check 10 s after it opens.
		assertTrue("check started", Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 13000));
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckIsupdataServerce.class.getName(), check.getComponent().getClassName());
		// The recorded intent is run by hand: create, then one start command with start id 1.
		Robolectric.buildService(CheckIsupdataServerce.class, check).create().startCommand(0, 1);
		assertTrue("new version flagged", Run.until(() -> Constants.therehasnewversion, 8000));
		// Exactly one request, with the path and query of the apkUrl in the FTP release note,
		// shows the check read FTP first and then asked that address.
		assertEquals("version asked at the FTP file's address", List.of("/api/v2/app/version/APP?token=T"), asked);

		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue("update dialog (1.0.5: a multiple of 5)", offer.isShowing());
		assertEquals("1.0.5", ((TextView) offer.findViewById(R.id.updata_version)).getText().toString());
		assertEquals("修复问题", ((TextView) offer.findViewById(R.id.updata_uplogs)).getText().toString());
		// The update button asks the system to view the answer's update_url and closes the dialog.
		offer.findViewById(R.id.updata_updata).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://fir.im/smarthome", view.getDataString());
		assertFalse(offer.isShowing());

		// J37: the about page now marks the new version and its tap opens the download address.
		Activity about = openAbout(main);
		TextView version = (TextView) about.findViewById(R.id.version_text);
		// Once the flag is set, the marker is placed before the version text.
		assertEquals("[有新版本]1.0", version.getText().toString());
		version.performClick();
		assertEquals("http://fir.im/smarthome", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateDialogOnlyForEveryFifthVersionAndFlagOnlyForNewerOnes() throws Exception {
		updateServers("{\"name\":\"SmartHome\",\"version\":\"8\",\"versionShort\":\"1.0.6\","
				+ "\"changelog\":\"-\",\"update_url\":\"http://fir.im/smarthome\"}");
		// No main screen is needed: the service is built and started directly, using the servers
		// updateServers set up.
		Robolectric.buildService(CheckIsupdataServerce.class).create().startCommand(0, 1);
		assertTrue("newer: flagged", Run.until(() -> Constants.therehasnewversion, 8000));
		// 1.0.6 is newer, so the flag is set, but unlike 1.0.5 it brings no dialog.
		assertNull("1.0.6: no dialog", ShadowDialog.getLatestDialog());

		// Reset by hand so the next check's outcome can be read from the flag.
		Constants.therehasnewversion = false;
		// The servers keep running; only the answer changes, since the HTTP handler reads the
		// volatile body on each request.
		body = "{\"name\":\"SmartHome\",\"version\":\"1\",\"versionShort\":\"1.0\",\"changelog\":\"-\","
				+ "\"update_url\":\"http://fir.im/smarthome\"}";
		CheckIsupdataServerce same = Robolectric.buildService(CheckIsupdataServerce.class).create().startCommand(0, 1).get();
		// A check that finds nothing newer ends by stopping itself; waiting for that ensures it
		// has finished before the flag is read.
		assertTrue("checked and stopped", Run.until(() -> shadowOf(same).isStoppedBySelf(), 8000));
		assertFalse("same version: not flagged", Constants.therehasnewversion);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sendLogsZipsTheLogFolderAndMailsIt() throws Exception {
		GreenMail smtp = smtp();
		Main_Activity main = start();
		// The JVM has no logcat: the dump LogcatHelper would have written into its folder.
		File dump = new File(main.getFilesDir(), "logmsg4smarthome/logcat-test.log");
		dump.getParentFile().mkdirs();
		// One known line, compared byte for byte after unzipping.
		Files.write(dump.toPath(), "I/liubin: 功能设置\n".getBytes(StandardCharsets.UTF_8));

		main.findViewById(R.id.btn_soft_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_function_set).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认发送反馈日志！", shadowOf(ask).getMessage().toString());
		// NEUTRAL confirms the sending.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		MimeMessage mail = mail(smtp, "网关log日志反馈");
		assertEquals("feedback@mail.example", mail.getAllRecipients()[0].toString());
		// The zip attachment must hold the folder's single file under its own name.
		Part zip = attachment(mail, "LOG.zip");
		try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
			ZipEntry e = in.getNextEntry();
			assertEquals("logcat-test.log", e.getName());
			assertEquals("I/liubin: 功能设置\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void crashIsLoggedAndMailedAtTheNextStartThenDeleted() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// App installs the crash handler at startup, so it is already the default here.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance());
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("test crash 4711");
		});
		crash.start();
		// The uncaught-exception handler runs on the dying thread before it ends, so the log
		// exists once join returns.
		crash.join();
		File[] logs = new File(app.getFilesDir(), "error4smarthome").listFiles((d, n) -> n.endsWith(".log"));
		File log = null;
		// Several .log files may exist, so the file is picked by its contents; if more than one
		// matches, the last one wins.
		for (File f : logs)
			if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: test crash 4711")) log = f;
		assertTrue("crash written where SendErrorHelper looks", log != null);

		// The next start: a new process (no SendErrorHelper yet) runs App.onCreate.
		GreenMail smtp = smtp();
		Field instance = SendErrorHelper.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		// Nulls the private singleton so App.onCreate makes a new helper, as in a fresh process,
		// and that helper mails the waiting crash log.
		instance.set(null, null);
		app.onCreate();
		MimeMessage mail = mail(smtp, "手机客户端错误反馈");
		assertTrue(text(attachment(mail, log.getName()).getInputStream()).contains("test crash 4711"));
		File mailed = log;
		// Deletion follows the send, so it is polled for up to 3 s.
		assertTrue("deleted once mailed", Run.until(() -> !mailed.exists(), 3000));
	}

	@Test
	public void downloadedTagGoesToJPushAndIsSentAgainAfterATimeout() throws Exception {
		// With this property set, the first tag send is expected to end in error 6002.
		System.setProperty("jpush.fail", "1");
		Main_Activity main = start();
		App app = (App) main.getApplication();
		assertTrue("connected", Run.until(app::isConnect, 10000));

		download(main);
		// The tag comes from the downloaded data.
		assertEquals("home1", app.getPushTag());
		assertTrue("timeout answered", Run.until(() -> logged("Failed with errorCode = 6002 alias = null; tags = [home1]"), 3000));
		// A second download sends the tag again, and this time success is expected.
		download(main);
		assertTrue("tag set", Run.until(() -> logged("Set tag and alias success, alias = null; tags = [home1]"), 3000));
	}

	/** Notifications posted under their own numbers each open their screen with their own extras. */
	@Test
	public void eachNotificationOpensWithItsOwnExtras() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Numbers 1 and 2, with intents that differ only in their log extra.
		for (int n = 1; n <= 2; n++)
			TopNotification.addNotification(ctx, R.drawable.ic_launcher, n, "alarm " + n, "alarm " + n,
					new Intent(ctx, Alarm_message_Activity.class).putExtra("log", "alarm " + n), true, false, false);
		NotificationManager nm = ctx.getSystemService(NotificationManager.class);
		// Each notification is read back by its number, and its content intent must carry its own
		// extra, so the second post did not overwrite the first.
		for (int n = 1; n <= 2; n++)
			assertEquals("alarm " + n, shadowOf(shadowOf(nm).getNotification(n).contentIntent).getSavedIntent().getStringExtra("log"));
	}

	// ---- the user's ways in ----

	/** The program's start, linked to the gateway stand-in. */
	private Main_Activity start() throws Exception {
		Gateway gw = Run.gateway();
		// Registered at once so @After stops it even if a later step fails; each call starts a new
		// gateway.
		stops.add(gw::stop);
		Run.lanConfig(gw.port());
		return Run.start();
	}

	private static Activity openAbout(Main_Activity main) {
		main.findViewById(R.id.btn_soft_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_about_us).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(About_Us_Activity.class, next).setup().get();
	}

	private static void download(Main_Activity main) {
		// Clears the old toast so a completion from an earlier download cannot satisfy this wait.
		ShadowToast.reset();
		main.findViewById(R.id.btn_soft_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_data_download).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue("downloaded", Run.until(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	private static boolean logged(String msg) {
		// Exact match on a message logged under the app's log tag.
		return ShadowLog.getLogsForTag("liubin").stream().anyMatch(l -> msg.equals(l.msg));
	}

	// ---- the stand-ins on this machine ----

	/** What the version server answers. */
	private volatile String body;

	/**
	 * The update servers: FTP with a ReleaseNote.json whose apkUrl names the version server (HTTP, on fir.im,
	 * which resolves here) answering body. Gives the addresses the version server was asked for.
	 */
	private List<String> updateServers(String versionJson) throws Exception {
		// Set before the servers start, because the HTTP handler reads it on every request.
		body = versionJson;
		List<String> asked = new ArrayList<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// Records the path and query of every request in arrival order.
			asked.add(ex.getRequestURI().toString());
			byte[] answer = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, since the JSON can hold
			// Chinese text.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		http.start();
		stops.add(() -> http.stop(0));
		// The apkUrl carries the HTTP server's port, so the version request the check builds from
		// it lands on that server.
		ftp("{\"verCode\":\"7\",\"apkUrl\":\"http://fir.im:" + http.getAddress().getPort() + "/api/v2/app/version/APP?token=T\"}");
		return asked;
	}

	/** The update FTP server: /Android_Phone/ReleaseNote.json for the code's account; the app's address and port point here. */
	private void ftp(String releaseNote) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.log.org.apache.ftpserver", "warn");
		// A fresh temp directory is the FTP home, holding only Android_Phone/ReleaseNote.json.
		File home = Files.createTempDirectory("ftp").toFile();
		new File(home, "Android_Phone").mkdirs();
		Files.write(new File(home, "Android_Phone/ReleaseNote.json").toPath(), releaseNote.getBytes(StandardCharsets.UTF_8));
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose; the real port is read back from the listener after the
		// server starts.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("YOUR_FTP_USER");
		user.setPassword("YOUR_FTP_PASSWORD");
		user.setHomeDirectory(home.getAbsolutePath());
		// The account name and password must match those the app logs in with.
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		stops.add(server::stop);
		System.setProperty("smarthome.server", "127.0.0.1");
		// The app takes the FTP port from this property; clearing it is queued in stops.
		System.setProperty("smarthome.ftpPort", String.valueOf(factory.getListener("default").getPort()));
		stops.add(() -> System.clearProperty("smarthome.ftpPort"));
	}

	/** The mail server (smtp.qq.com resolves here): keeps what it gets, for the code's account. */
	private GreenMail smtp() {
		// dynamicPort picks a free SMTP port; the real one is read back after start.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// The sending account; GreenMail keeps the messages it receives.
		mail.setUser("feedback@mail.example", "YOUR_MAIL_USER", "YOUR_MAIL_PASSWORD");
		mail.start();
		stops.add(mail::stop);
		System.setProperty("smarthome.mailPort", String.valueOf(mail.getSmtp().getPort()));
		stops.add(() -> System.clearProperty("smarthome.mailPort"));
		return mail;
	}

	/** The first mail with this subject the server keeps (waits for it). */
	private static MimeMessage mail(GreenMail smtp, String subject) throws Exception {
		// A one-element array lets the lambda store its result.
		MimeMessage[] found = new MimeMessage[1];
		Run.until(() -> {
			for (MimeMessage m : smtp.getReceivedMessages())
				try {
					// Keeps only the first match, though each poll loops over all received
					// messages again.
					if (found[0] == null && subject.equals(m.getSubject())) found[0] = m;
				} catch (Exception e) {
					// getSubject throws a checked exception that a BooleanSupplier cannot, so it
					// is rethrown as a test failure.
					throw new AssertionError(e);
				}
			return found[0] != null;
		}, 10000);
		// The result of until is not needed: found decides, and the failure message names the
		// subject.
		assertTrue("mail received: " + subject, found[0] != null);
		return found[0];
	}

	private static Part attachment(MimeMessage mail, String name) throws Exception {
		// Treats the mail as multipart and searches only its top-level parts, by file name.
		Multipart parts = (Multipart) mail.getContent();
		for (int i = 0; i < parts.getCount(); i++)
			if (name.equals(parts.getBodyPart(i).getFileName())) return parts.getBodyPart(i);
		// A missing attachment fails the test with its name.
		throw new AssertionError("no attachment " + name);
	}

	private static String text(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to the end of the stream; closing it is left to the caller.
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
