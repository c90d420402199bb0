/*
 * Opens ActOnuInit once without and once with the ONU system file, runs OnuService and sends it a
 * screen-off broadcast, and drives ActOnuCapture against a UDP socket on loopback that acts as the
 * far end. The capture screen sends text commands to that socket: HELLO on open, START plus a
 * type-specific ON when a toggle is checked, and an OFF after teardown. The test answers by
 * sending packets back to the address HELLO came from.
 */
package com.ralvivan.function.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ralvivan.function.newonu.OnuScreenTestBase;
import com.ralvivan.function.onu.capture.ActOnuCapture;
import com.ralvivan.function.onu.service.OnuService;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;
import com.ralvivan.watermelon.R;

import app.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** ONU init, the ONU service's screen-off power-down, and packet capture from a loopback endpoint. */
@RunWith(RobolectricTestRunner.class)
public class OnuInitServiceCaptureTest extends OnuScreenTestBase {
	@Test
	public void initEndsOkOnceTheOnuIsUp_refusesWithoutItsSystemFile() throws Exception {
		ActOnuInit a = Robolectric.buildActivity(ActOnuInit.class).setup().get();
		// Without the system file, the screen stops at the contact-supplier message.
		assertEquals(a.getString(R.string.id_notFindOnuSysFile_contact_supply), dialogMessage());

		File sys = new File(DeviceInfo.path("/data2/onu_sys/upgrade.bin"));
		// mkdirs and createNewFile both return false when their target already exists, so this
		// also asserts that the file was absent before.
		assertTrue(sys.getParentFile().mkdirs() && sys.createNewFile());
		ActOnuInit b = Robolectric.buildActivity(ActOnuInit.class).setup().get();
		// A fresh activity, because the first one stopped at its dialog; this one finishes itself
		// with RESULT_OK once the ONU is up.
		await(b::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertTrue(OnuHelper.getInstance(b).isPrepared());
		assertEquals(OnuService.class.getName(), shadowOf(b.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void screenOffPowersTheOnuDownAndTellsTheLauncher() throws Exception {
		initOnu();
		Application app = RuntimeEnvironment.getApplication();
		// create, then startCommand with flags 0 and start id 1, so the service is running before
		// the broadcast is sent.
		Robolectric.buildService(OnuService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Power-down is asynchronous, so the test first waits for the helper to stop reporting
		// prepared, then for the action_function_changed broadcast.
		await(() -> !OnuHelper.getInstance(app).isPrepared());
		await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_function_changed".equals(i.getAction())));
	}

	/** The screen reads the endpoint once, so a later test in this sandbox keeps the first one's port. */
	private static DatagramSocket captureEndpoint() throws Exception {
		// Reuses the port an earlier test recorded, or 0 the first time so the system picks a free
		// port.
		String port = System.getProperty("watermelon.onu.capture.port", "0");
		DatagramSocket far = new DatagramSocket(Integer.parseInt(port), InetAddress.getLoopbackAddress());
		// A missing command then fails receive with SocketTimeoutException after ten seconds
		// instead of hanging the test.
		far.setSoTimeout(10000);
		System.setProperty("watermelon.onu.capture.host", "127.0.0.1");
		// Records the port actually bound, overwriting any 0, for the screen to read.
		System.setProperty("watermelon.onu.capture.port", String.valueOf(far.getLocalPort()));
		return far;
	}

	private static String receive(DatagramSocket far, DatagramPacket p) throws Exception {
		far.receive(p);
		// Decodes only the received length as ASCII, because the same buffer is reused for every
		// receive.
		return new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
	}

	@Test
	public void captureWritesTheEndpointsPacketsToACapFile() throws Exception {
		DatagramSocket far = captureEndpoint();
		File dir = new File(DeviceInfo.path("/storage/sdcard0/"));
		// The cap file is written into this folder, which has to be new for mkdirs to return true.
		assertTrue(dir.mkdirs());
		org.robolectric.android.controller.ActivityController<ActOnuCapture> c = Robolectric.buildActivity(ActOnuCapture.class).setup();
		ActOnuCapture a = c.get();
		DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
		// HELLO arrives during setup, before any toggle, and its sender address is the session the
		// test replies to.
		assertEquals("HELLO", receive(far, p));
		java.net.SocketAddress session = p.getSocketAddress();
		((ToggleButton) a.findViewById(R.id.tb_onu_capture_tr069)).setChecked(true);
		assertEquals("START", receive(far, p));
		assertEquals("TR069 ON", receive(far, p));

		// A 64-byte packet with its first four bytes set and the rest zero.
		byte[] packet = ByteBuffer.allocate(64).putInt(0x66666666).array();
		far.send(new DatagramPacket(packet, packet.length, session));
		ListView stats = a.findViewById(R.id.lv_onu_capture_statistc);
		await(() -> stats.getAdapter().getCount() == 1);
		// The screen counts 60 of the 64 bytes sent, and those same 60 bytes are what the cap file
		// holds.
		assertTrue(stats.getAdapter().getItem(0).toString().endsWith("1 packets, 60 bytes"));
		ListView status = a.findViewById(R.id.lv_onustatus_state);
		assertEquals(2, status.getAdapter().getCount());

		// Teardown closes the capture, so only after it is the file complete and the OFF command
		// sent.
		c.pause().stop().destroy();
		File[] caps = dir.listFiles();
		assertEquals(1, caps.length);
		// The name is a fixed prefix, the capture type, an eight-digit date and a six-digit time.
		assertTrue(caps[0].getName(), caps[0].getName().matches("X660_TR069_\\d{8}-\\d{6}\\.cap"));
		// 24 + 16 + 60 = 100 bytes: a 24-byte file header and a 16-byte per-packet header, as in
		// the pcap layout, followed by the 60 captured bytes.
		assertEquals(24 + 16 + 60, caps[0].length());
		assertEquals("TR069 OFF", receive(far, p));
		far.close();
	}

	@Test
	public void captureCountsTheOamPackets() throws Exception {
		DatagramSocket far = captureEndpoint();
		assertTrue(new File(DeviceInfo.path("/storage/sdcard0/")).mkdirs());
		org.robolectric.android.controller.ActivityController<ActOnuCapture> c = Robolectric.buildActivity(ActOnuCapture.class).setup();
		DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
		assertEquals("HELLO", receive(far, p));
		java.net.SocketAddress session = p.getSocketAddress();
		((ToggleButton) c.get().findViewById(R.id.tb_onu_capture_oam)).setChecked(true);
		assertEquals("START", receive(far, p));
		// The OAM toggle sends OAM ON in place of TR069 ON, and the same 60-byte count follows.
		assertEquals("OAM ON", receive(far, p));
		byte[] packet = ByteBuffer.allocate(64).putInt(0x11111111).array();
		far.send(new DatagramPacket(packet, packet.length, session));
		ListView stats = c.get().findViewById(R.id.lv_onu_capture_statistc);
		await(() -> stats.getAdapter().getCount() == 1);
		assertTrue(stats.getAdapter().getItem(0).toString().endsWith("1 packets, 60 bytes"));
		c.pause().stop().destroy();
		far.close();
	}
}
