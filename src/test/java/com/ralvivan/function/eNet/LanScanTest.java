/*
 * Runs the LAN scan screens under Robolectric with NetBiosResponder threads answering on loopback
 * addresses, while the ARP answers come from the system property watermelon.standin.arp as
 * comma-separated ip=mac pairs. startResponder picks a free UDP port and publishes it in
 * watermelon.netbios.port so that the querying code and the responder meet on the same port.
 * stopResponder runs after every test and clears both properties, so no test inherits another's
 * hosts. scan presses the scan button and waits for it to finish, and host flattens one list row
 * to "ip name mac" so a row can be checked with a single assertion.
 */
package com.ralvivan.function.eNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.function.util.Networks;
import com.ralvivan.function.util.Wait;
import com.ralvivan.watermelon.R;

import app.config.StorageConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LanScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private NetBiosResponder responder;

	private void startResponder(String address) throws Exception {
		int port;
		// Binding to port 0 lets the system choose a free port, and the try-with-resources closes
		// the socket at once so the responder can bind the same number.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		// The tests rely on the code under test reading the port from this property, which is why
		// it is set before the responder or any query starts.
		System.setProperty("watermelon.netbios.port", String.valueOf(port));
		responder = new NetBiosResponder(address, port, "TESTPC");
		new Thread(responder).start();
	}

	@After
	public void stopResponder() {
		System.clearProperty("watermelon.netbios.port");
		// Tests set the ARP property themselves, so it is cleared here as well and the next test
		// starts with no host answering ARP.
		System.clearProperty("watermelon.standin.arp");
		if (responder != null) {
			responder.close();
		}
	}

	@Test
	public void netBiosQueryReadsNameWorkgroupAndMacOrMarksSilence() throws Exception {
		startResponder("127.0.0.1");
		EnetBean host = new NetBiosQuery().query("127.0.0.1");
		assertEquals("TESTPC", host.getPcName().trim());
		assertEquals("WORKGROUP", host.getWorkGroup().trim());
		assertEquals("00:11:22:33:44:55", host.getMac());
		assertEquals("00:00:00:00:00:00", new NetBiosQuery().query("127.0.0.2").getMac());
	}

	private static String host(Adapter list, int i) {
		Map<?, ?> item = (Map<?, ?>) list.getItem(i);
		// A row map that lacks one of these keys prints "null" in its place, which makes a missing
		// field show up in the assertion text.
		return item.get("listIp") + " " + item.get("listPcName") + " " + item.get("listMac");
	}

	private static String scan(ActivityENet scan) {
		scan.findViewById(R.id.listButton).performClick();
		// The save button becoming enabled is treated as the end of the scan, with up to 20000 ms
		// allowed for it.
		Wait.until(() -> scan.findViewById(R.id.listButtonsave).isEnabled(), 20000);
		return ((TextView) scan.findViewById(R.id.listSerch)).getText().toString();
	}

	@Test
	public void namesAnArpHostAfterAHostThatOnlyNetBiosFinds() throws Exception {
		startResponder("127.0.0.5");
		NetBiosResponder other = new NetBiosResponder("127.0.0.3", Integer.getInteger("watermelon.netbios.port"), "OTHERPC");
		new Thread(other).start();
		System.setProperty("watermelon.standin.arp", "127.0.0.9=02:00:00:00:00:09,127.0.0.5=02:00:00:00:00:05");
		Networks.loopbackConfig();
		ActivityENet scan = Robolectric.buildActivity(ActivityENet.class).setup().get();
		try {
			// Only the two ARP hosts are counted: the host that only NetBIOS finds adds nothing to
			// the total.
			assertEquals("Found 2 computers", scan(scan));
		} finally {
			// The responder is closed in finally, so a failed assertion does not leave its thread
			// bound to 127.0.0.3.
			other.close();
		}
		assertEquals("127.0.0.5 TESTPC 02:00:00:00:00:05", host(((ListView) scan.findViewById(R.id.list)).getAdapter(), 0));
	}

	@Test
	public void scanListsTheHostsThatAnswerArpAndIsSavedAsLanRecordThatOpensAgain() throws Exception {
		startResponder("127.0.0.5");
		System.setProperty("watermelon.standin.arp", "127.0.0.9=02:00:00:00:00:09,127.0.0.5=02:00:00:00:00:05");
		// Records are written under the temporary folder, so the saved .lan file goes away with it
		// after the test.
		StorageConfig.RECORDS_PATH = tmp.getRoot().getPath();
		Networks.loopbackConfig();
		final ActivityENet scan = Robolectric.buildActivity(ActivityENet.class).setup().get();
		assertEquals("Found 2 computers", scan(scan));
		assertEquals("Local IP: 127.0.0.1", ((TextView) scan.findViewById(R.id.localIP)).getText().toString());
		Adapter list = ((ListView) scan.findViewById(R.id.list)).getAdapter();
		assertEquals("127.0.0.5 TESTPC 02:00:00:00:00:05", host(list, 0));
		assertEquals("127.0.0.9 127.0.0.9 02:00:00:00:00:09", host(list, 1));

		scan.findViewById(R.id.listButtonsave).performClick();
		// Save starts CreateSavePath with a postfix extra; the test builds that screen from the
		// same intent and later passes its result back by hand.
		Intent saveAs = shadowOf(scan).getNextStartedActivity();
		assertEquals(".lan", saveAs.getStringExtra("postfix"));
		CreateSavePath dialog = Robolectric.buildActivity(CreateSavePath.class, saveAs).setup().get();
		dialog.findViewById(R.id.buttonok).performClick();
		Intent result = shadowOf(dialog).getResultIntent();
		String path = result.getStringExtra("pathurl");
		// The suggested path is the records folder followed by a name that starts with "Def" and
		// ends with ".lan"; the path is included as the failure message.
		assertTrue(path, path.startsWith(tmp.getRoot().getPath() + "/Def") && path.endsWith(".lan"));
		shadowOf(scan).receiveResult(saveAs, Activity.RESULT_OK, result);

		// Opening the saved file in ActivityEnetShow checks that both rows and the count come back
		// from the record exactly as scanned.
		ActivityEnetShow show = Robolectric.buildActivity(ActivityEnetShow.class, new Intent().putExtra("file", path)).setup().get();
		assertEquals("2 computers", ((TextView) show.findViewById(R.id.listSerchNumber)).getText().toString());
		assertEquals("127.0.0.5 TESTPC 02:00:00:00:00:05", host(show.getListAdapter(), 0));
		assertEquals("127.0.0.9 127.0.0.9 02:00:00:00:00:09", host(show.getListAdapter(), 1));

		// With no host named, nothing answers ARP; the NetBIOS answer alone lists no host.
		System.clearProperty("watermelon.standin.arp");
		assertEquals("Found 0 computers", scan(scan));
	}
}
