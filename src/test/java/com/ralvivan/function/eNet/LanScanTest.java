package com.ralvivan.function.eNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvivan.function.util.Networks;
import com.ralvivan.function.util.Wait;
import com.ralvivan.function.util.XmlReportWriter;
import com.ralvivan.watermelon.R;

import app.config.StorageConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class LanScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private NetBiosResponder responder;

	private void startResponder() throws Exception {
		int port;
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("watermelon.netbios.port", String.valueOf(port));
		responder = new NetBiosResponder("127.0.0.1", port, "TESTPC");
		new Thread(responder).start();
	}

	@After
	public void stopResponder() {
		System.clearProperty("watermelon.netbios.port");
		if (responder != null) {
			responder.close();
		}
	}

	@Test
	public void netBiosQueryReadsNameWorkgroupAndMacOrMarksSilence() throws Exception {
		startResponder();
		EnetBean host = new NetBiosQuery().query("127.0.0.1");
		assertEquals("TESTPC", host.getPcName().trim());
		assertEquals("WORKGROUP", host.getWorkGroup().trim());
		assertEquals("00:11:22:33:44:55", host.getMac());
		assertEquals("00:00:00:00:00:00", new NetBiosQuery().query("127.0.0.2").getMac());
	}

	@Test
	public void scanIsSavedAsLanRecordThatOpensAgain() throws Exception {
		startResponder();
		StorageConfig.RECORDS_PATH = tmp.getRoot().getPath();
		Networks.loopbackConfig();
		final ActivityENet scan = Robolectric.buildActivity(ActivityENet.class).setup().get();
		scan.findViewById(R.id.listButton).performClick();
		assertEquals("Local IP: 127.0.0.1", ((TextView) scan.findViewById(R.id.localIP)).getText().toString());
		Wait.until(() -> scan.findViewById(R.id.listButtonsave).isEnabled(), 20000);
		// The jNetPcap stand-in captures no ARP replies, so no host is listed.
		assertEquals("Found 0 computers", ((TextView) scan.findViewById(R.id.listSerch)).getText().toString());

		scan.findViewById(R.id.listButtonsave).performClick();
		Intent saveAs = shadowOf(scan).getNextStartedActivity();
		assertEquals(".lan", saveAs.getStringExtra("postfix"));
		CreateSavePath dialog = Robolectric.buildActivity(CreateSavePath.class, saveAs).setup().get();
		dialog.findViewById(R.id.buttonok).performClick();
		Intent result = shadowOf(dialog).getResultIntent();
		String path = result.getStringExtra("pathurl");
		assertTrue(path, path.startsWith(tmp.getRoot().getPath() + "/Def") && path.endsWith(".lan"));
		shadowOf(scan).receiveResult(saveAs, Activity.RESULT_OK, result);
		assertTrue(new File(path).isFile());

		ActivityEnetShow show = Robolectric.buildActivity(ActivityEnetShow.class, new Intent().putExtra("file", path)).setup().get();
		assertEquals("0 computers", ((TextView) show.findViewById(R.id.listSerchNumber)).getText().toString());
	}

	@Test
	public void savedHostsAreListedAgain() throws Exception {
		ArrayList<LinkedHashMap<String, Object>> hosts = new ArrayList<LinkedHashMap<String, Object>>();
		for (String ip : new String[] {"10.0.0.2", "10.0.0.9"}) {
			LinkedHashMap<String, Object> host = new LinkedHashMap<String, Object>();
			host.put("listPcName", "PC-" + ip);
			host.put("ItemImage", R.drawable.enet_enum);
			host.put("listIp", ip);
			host.put("listMac", "00:11:22:33:44:55");
			hosts.add(host);
		}
		String path = new File(tmp.getRoot(), "two.lan").getPath();
		XmlReportWriter.writeXmlDoc(XmlExporter.buildXml(hosts), path);
		ActivityEnetShow show = Robolectric.buildActivity(ActivityEnetShow.class, new Intent().putExtra("file", path)).setup().get();
		assertEquals("2 computers", ((TextView) show.findViewById(R.id.listSerchNumber)).getText().toString());
		assertEquals("10.0.0.9", ((LinkedHashMap<?, ?>) show.getListAdapter().getItem(1)).get("listIp"));
	}
}
