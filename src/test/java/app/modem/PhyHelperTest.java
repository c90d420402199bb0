package app.modem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.ReportKind;

/** The PHY server against the stand-in modem on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhyHelperTest {
	final LinkedBlockingQueue<Message> events = new LinkedBlockingQueue<Message>();
	StandInModem modem = new StandInModem();
	PhyHelper phy;
	HandlerThread ht;

	PhyHelper start(int port) {
		System.setProperty("watermelon.modem.host", "127.0.0.1");
		System.setProperty("watermelon.modem.port", "" + port);
		ht = new HandlerThread("events");
		ht.start();
		phy = PhyFactory.create(new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(Message.obtain(msg));
			}
		});
		phy.startServer();
		return phy;
	}

	/** Waits for the next push of a kind (and report kind, for Report). */
	@SuppressWarnings("unchecked")
	List<Bundle> next(DataKind kind, ReportKind report) throws InterruptedException {
		while (true) {
			Message m = events.poll(10, TimeUnit.SECONDS);
			assertTrue("no " + kind + " " + report, m != null);
			if (m.arg1 == kind.getIdentify() && (report == null || m.arg2 == report.getIdentify())) {
				return (List<Bundle>) m.obj;
			}
		}
	}

	static String value(List<Bundle> rows, String name, String column) {
		for (Bundle b : rows) {
			if (name.equals(b.getString("phy_name"))) {
				return b.getString(column);
			}
		}
		return null;
	}

	@After
	public void tearDown() throws Exception {
		if (phy != null) {
			phy.stopServer();
		}
		modem.stop();
		if (ht != null) {
			ht.quit();
		}
	}

	@Test
	public void readsLineValuesOfTheModem() throws Exception {
		modem.values.put("snrDown", "7.5");
		modem.values.put("crcDown", "42");
		start(modem.start(0));
		assertEquals("Showtime", next(DataKind.Condtion, null).get(0).getString("Oper_Status"));
		List<Bundle> params = next(DataKind.Params, null);
		assertEquals("7.5", value(params, "NameVl_SnrMargin", "phy_down"));
		assertEquals("80%", value(params, "NameVl_Bi", "phy_down"));
		assertEquals("keyUpStream_Qos_Normal", value(params, "NameVl_YWZL", "phy_up"));
		assertEquals("42", value(next(DataKind.ErrorStatistics, null), "NameVl_CRC", "phy_down"));
		assertEquals(512, next(DataKind.ChannelBits, null).size());
		assertEquals("U0", next(DataKind.PbParam, null).get(0).getString("name"));
		next(DataKind.Report, ReportKind.InitSuccess);
		assertEquals("Broadcom_VD", SystemProperties.get("MODEM_TYPE"));
	}

	@Test
	public void pvcChangeReachesTheModem() throws Exception {
		start(modem.start(0));
		next(DataKind.Report, ReportKind.InitSuccess);
		Bundle args = new Bundle();
		args.putString("EnumXdslOperations", "ChangeModemPvc");
		args.putString("Name", "aal5-2");
		args.putString("Vpi", "1");
		args.putString("Vci", "100");
		assertTrue(phy.setParams(args));
		assertTrue(modem.commands.contains("modify atm vc intf ifname aal5-2 vpi 1 vci 100"));
		List<Bundle> pvcs = next(DataKind.Pvc, null);
		assertEquals("aal5-2", pvcs.get(1).getString("name"));
		assertEquals("100", pvcs.get(1).getString("VCI"));
	}

	@Test
	public void modeMaskBecomesModAndProfileCommands() {
		Bundle args = new Bundle();
		args.putString("EnumXdslOperations", "ChangeModemMode");
		args.putInt("order", 1 | 64 | 256 | 4096);
		assertEquals("[adsl configure --mod 2v, adsl configure --profile 8a 17a, adsl profile --save]",
				new PhyHelper(null).buildCommands(args, false).toString());
	}

	@Test
	public void modemThatDoesNotAnswerGivesInitError() throws Exception {
		int port = modem.start(0);
		modem.stop();
		start(port);
		next(DataKind.Report, ReportKind.InitError);
	}

	@Test
	public void modemLostWhileRunningGivesRunningError() throws Exception {
		start(modem.start(0));
		next(DataKind.Report, ReportKind.InitSuccess);
		modem.stop();
		next(DataKind.Report, ReportKind.RunningError);
	}
}
