package app.ftp.browser.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import app.config.StorageConfig;
import app.ftp.browser.FtpSpeedListener;

import com.google.android.material.tabs.TabLayout;
import com.ralvivan.function.eNet.CreateSavePath;
import com.ralvivan.function.ftp.LocalFtpServer;
import com.ralvivan.function.ftp.activity.ActivityFtpConfig;
import com.ralvivan.function.ftp.activity.FtpHome;
import com.ralvivan.function.ftp.vo.FtpConfigVo;
import com.ralvivan.function.util.Wait;
import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.function.util.prefs.FtpConfigStore;
import com.ralvivan.watermelon.R;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FtpClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private File remote;
	private int port;

	@Before
	public void startServer() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		remote = tmp.newFolder("remote");
		server = LocalFtpServer.start(port, remote);
	}

	@After
	public void stopServer() {
		server.stop();
		// The store keeps its preferences in a static field that outlives the test's application.
		FtpConfigStore.clearPreferences(FtpConfigStore.getInstance(RuntimeEnvironment.getApplication()).getPreferences());
	}

	private ActivityFtpConfig connect(String server, String password) {
		final ActivityFtpConfig screen = Robolectric.buildActivity(ActivityFtpConfig.class).setup().get();
		((EditText) screen.findViewById(R.id.etFtpServer)).setText(server);
		((EditText) screen.findViewById(R.id.etFtpPort)).setText(String.valueOf(port));
		((EditText) screen.findViewById(R.id.etFtpUser)).setText(LocalFtpServer.USER);
		((EditText) screen.findViewById(R.id.etFtpPassword)).setText(password);
		screen.findViewById(R.id.btnFtpConn).performClick();
		Wait.until(() -> screen.findViewById(R.id.btnFtpConn).isEnabled(), 30000);
		return screen;
	}

	/** Checks the named entries of a tab, then runs its menu item and confirms. */
	private static void transfer(FtpBaseFragment tab, String... names) {
		for (FileInfo f : tab.files) {
			for (String name : names) {
				if (name.equals(f.name)) {
					f.setChecked(true);
				}
			}
		}
		tab.onOptionsItemSelected(new RoboMenuItem());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static int indexOf(FtpBaseFragment tab, String name) {
		for (int i = 0; i < tab.files.size(); i++) {
			if (name.equals(tab.files.get(i).name)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean lists(FtpBaseFragment tab, String name) {
		return indexOf(tab, name) >= 0;
	}

	@Test
	public void addsServerBrowsesUploadsAndDownloads() throws Exception {
		byte[] remoteBytes = new byte[300000];
		new Random(1).nextBytes(remoteBytes);
		Files.write(new File(remote, "remote.bin").toPath(), remoteBytes);
		new File(remote, "sub").mkdir();
		new File(remote, "sub/inner.txt").createNewFile();
		File local = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(local, 1000000, 1000000, 1000000);
		byte[] localBytes = new byte[120000];
		new Random(2).nextBytes(localBytes);
		Files.write(new File(local, "upload.bin").toPath(), localBytes);

		ActivityFtpConfig config = connect("127.0.0.1", LocalFtpServer.PASSWORD);
		Intent home = shadowOf(config).getNextStartedActivity();
		assertEquals(FtpHome.class.getName(), home.getComponent().getClassName());
		List<FtpConfigVo> saved = FtpConfigStore.getInstance(config).getConfigList().getConfigList();
		assertEquals("127.0.0.1", saved.get(0).getServer());
		assertEquals(port, saved.get(0).getPort());
		ActivityFtpConfig again = Robolectric.buildActivity(ActivityFtpConfig.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.etFtpServer)).getText().toString());

		FtpHome ftpHome = Robolectric.buildActivity(FtpHome.class, home).setup().get();
		final FtpUploadFragment upload = (FtpUploadFragment) ftpHome.getCurrentFragment();
		Wait.until(() -> lists(upload, "upload.bin"), 30000);
		transfer(upload, "upload.bin");
		final File uploaded = new File(remote, "upload.bin");
		Wait.until(() -> !upload.transferDialog.isShowing(), 30000);
		assertArrayEquals(localBytes, Files.readAllBytes(uploaded.toPath()));

		TabLayout tabs = findTabs((ViewGroup) ftpHome.findViewById(android.R.id.content));
		tabs.getTabAt(1).select();
		final FtpFileBrowserFragment browser = (FtpFileBrowserFragment) ftpHome.getCurrentFragment();
		Wait.until(() -> lists(browser, "remote.bin") && lists(browser, "sub") && lists(browser, "upload.bin"), 30000);
		browser.onFileClick(null, null, indexOf(browser, "sub"), 0);
		Wait.until(() -> lists(browser, "inner.txt"), 30000);
		ftpHome.onBackPressed();
		Wait.until(() -> lists(browser, "remote.bin"), 30000);
		transfer(browser, "remote.bin");
		Wait.until(() -> !browser.transferDialog.isShowing(), 30000);
		assertArrayEquals(remoteBytes, Files.readAllBytes(new File(local, "remote.bin").toPath()));

		// Leaving keeps the transfer record (.ftp) through the save dialog; a second back press logs out.
		StorageConfig.RECORDS_PATH = tmp.getRoot().getPath();
		ftpHome.onBackPressed();
		ftpHome.onBackPressed();
		Wait.until(ftpHome::isFinishing, 30000);
		Intent saveAs = shadowOf(ftpHome).getNextStartedActivity();
		assertEquals(".ftp", saveAs.getStringExtra("postfix"));
		CreateSavePath dialog = Robolectric.buildActivity(CreateSavePath.class, saveAs).setup().get();
		dialog.findViewById(R.id.buttonok).performClick();
		String record = new String(Files.readAllBytes(new File(shadowOf(dialog).getResultIntent().getStringExtra("pathurl")).toPath()), "UTF-8");
		assertTrue(record, record.contains("File name: upload.bin") && record.contains("File name: remote.bin")
				&& record.contains("File size: 292.97KB"));
	}

	@Test
	public void downloadLandsInTheLocalFolderOpenedBeforeTheServerTab() throws Exception {
		Files.write(new File(remote, "remote.bin").toPath(), new byte[] {1, 2, 3});
		File local = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(local, 1000000, 1000000, 1000000);
		new File(local, "dir").mkdir();
		Intent home = shadowOf(connect("127.0.0.1", LocalFtpServer.PASSWORD)).getNextStartedActivity();
		FtpHome ftpHome = Robolectric.buildActivity(FtpHome.class, home).setup().get();
		final FtpUploadFragment upload = (FtpUploadFragment) ftpHome.getCurrentFragment();
		Wait.until(() -> lists(upload, "dir"), 30000);
		upload.onFileClick(null, null, indexOf(upload, "dir"), 0);

		findTabs((ViewGroup) ftpHome.findViewById(android.R.id.content)).getTabAt(1).select();
		final FtpFileBrowserFragment browser = (FtpFileBrowserFragment) ftpHome.getCurrentFragment();
		Wait.until(() -> lists(browser, "remote.bin"), 30000);
		transfer(browser, "remote.bin");
		Wait.until(() -> !browser.transferDialog.isShowing(), 30000);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(local, "dir/remote.bin").toPath()));
	}

	private static TabLayout findTabs(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TabLayout) {
				return (TabLayout) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				TabLayout found = findTabs((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void recordShowsTheMaxSpeedInBytesPerMillisecond() {
		FtpSpeedListener speed = new FtpSpeedListener();
		speed.prepare("a.bin", "down", 1000);
		speed.started();
		speed.transferred(1000);
		speed.completed();
		assertEquals((long) speed.getMaxSpeed() + "K/s", FtpSpeedListener.savedRecords.get(0).maxSpeed);
	}

	@Test
	public void wrongPasswordShowsTheLoginFailure() {
		ActivityFtpConfig config = connect("127.0.0.1", "wrong");
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(config).getNextStartedActivity());
	}

	@Test
	public void missingOrBadAddressIsRefused() {
		ActivityFtpConfig config = Robolectric.buildActivity(ActivityFtpConfig.class).setup().get();
		config.findViewById(R.id.btnFtpConn).performClick();
		assertEquals("Please enter the server address.", ShadowToast.getTextOfLatestToast());
		((EditText) config.findViewById(R.id.etFtpServer)).setText("300.1.2.3");
		config.findViewById(R.id.btnFtpConn).performClick();
		assertEquals("The server address is invalid.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(config).getNextStartedActivity());
	}
}
