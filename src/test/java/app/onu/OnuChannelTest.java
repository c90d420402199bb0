package app.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import app.onu.standin.StandInOnu;
import app.onu.state.OnuState;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import onu.command2.OnuController;

/**
 * The ONU channel through the facade, against the stand-in ONU shell on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuChannelTest {
	private StandInOnu onu;
	/**
	 * Set by open or by the no-ONU test so tearDown can destroy whatever channel was created; it
	 * stays null if neither ran.
	 */
	private OnuHelper helper;

	@Before
	public void setUp() throws Exception {
		// The root is set only once per JVM, so a folder already chosen by an earlier test class
		// is kept.
		if (System.getProperty("watermelon.root") == null) {
			System.setProperty("watermelon.root", Files.createTempDirectory("onu-root").toString());
		}
		System.setProperty("watermelon.onu.host", "127.0.0.1");
		// Port 0 lets start bind any free port; the port it returns then replaces this value
		// before the facade reads it.
		System.setProperty("watermelon.onu.port", "0");
		onu = new StandInOnu();
		System.setProperty("watermelon.onu.port", String.valueOf(onu.start()));
		Thread t = new Thread(onu);
		// A daemon thread, so a serving loop left running cannot keep the JVM alive after the run.
		t.setDaemon(true);
		t.start();
		onu.set("GPON_ONU", "SerialNumber", "ABCD12345678");
		onu.set("GPON_ONU", "Password", "0123456789");
		// One TR069 WAN on VLAN 46 sits at index 0, so a WAN added by a test shows up at index 1
		// of wans.
		Map<String, String> wan = new LinkedHashMap<>();
		wan.put("ServiceList", "TR069");
		wan.put("ISP", "0");
		wan.put("VLANMode", "TAG");
		wan.put("VLANID", "46");
		onu.addWan(wan);
	}

	@After
	public void tearDown() throws Exception {
		if (helper != null) helper.destroyChannel();
		onu.stop();
	}

	/**
	 * Channel creation, test-channel init and GPON init must each succeed, in this order, before
	 * getOnuDevice returns a controller; restore tells initOnu to write the stored profiles back
	 * to the ONU.
	 */
	private OnuController open(boolean restore) {
		Context context = RuntimeEnvironment.getApplication();
		helper = OnuHelper.getInstance(context);
		assertTrue(helper.createChannel());
		assertTrue(helper.initTestChannel());
		assertEquals(OnuEnums.InitResult.SUCCESS, helper.initOnu(OnuEnums.PonType.GPON, restore));
		return (OnuController) helper.getOnuDevice();
	}

	@Test
	public void readsIdentityAndWans_createsWan() throws Exception {
		OnuController device = open(false);
		GponAuthInfo identity = device.getDeviceInfo();
		assertEquals("ABCD12345678", identity.getSn());
		assertEquals("0123456789", identity.getPassword());
		List<Wan> wans = device.getWanList();
		assertEquals(1, wans.size());
		assertEquals(Wan.ServiceModel.TR069, wans.get(0).getServiceModel());
		assertEquals(46, wans.get(0).getVlanID());

		Wan internet = new Wan();
		internet.setServiceModel(Wan.ServiceModel.INTERNET);
		internet.setNetModel(Wan.NetModel.PPPOE);
		internet.setVlanModel(Wan.VlanModel.TAG);
		internet.setVlanID(41);
		internet.getPppoe().setUser("user1");
		internet.getPppoe().setPassword("secret");
		assertEquals(Wan.WanResult.SUCCESS, device.configureWan(internet));
		assertEquals("user1", onu.wans().get(1).get("USERNAME"));
		assertEquals(2, device.getWanList().size());
		// A second WAN of a service the ONU already has is refused before any command.
		assertEquals(Wan.WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED, device.configureWan(internet));
	}

	@Test
	public void broadcomOnu_sameDeviceApi() throws Exception {
		// Switching the dialect before open makes init choose a different controller class and
		// model state, while the test calls the same device API.
		onu.dialect("broadcom");
		onu.set("mdm", "InternetGatewayDevice.DeviceInfo.X_GPON_SN", "BRCM00000001");
		onu.set("mdm", "InternetGatewayDevice.DeviceInfo.X_GPON_Password", "pw1");
		OnuController device = open(false);
		assertEquals("onu.adapter.impl.OnuAdapter", device.getClass().getName());
		assertEquals(OnuEnums.OnuModel.TypeB, OnuState.getInstance().getState());
		assertEquals("BRCM00000001", device.getDeviceInfo().getSn());
		assertEquals(Wan.ServiceModel.TR069, device.getWanList().get(0).getServiceModel());
		Wan iptv = new Wan();
		iptv.setServiceModel(Wan.ServiceModel.IPTV);
		iptv.setNetModel(Wan.NetModel.BRIDGE);
		iptv.setVlanModel(Wan.VlanModel.TAG);
		iptv.setVlanID(45);
		assertEquals(Wan.WanResult.SUCCESS, device.configureWan(iptv));
		assertEquals("IPTV", onu.wans().get(1).get("ServiceList"));
	}

	@Test
	public void x460Onu_sameDeviceApi() throws Exception {
		// In this dialect the serial is read from two parts, prefix and number, which the
		// controller joins into one string.
		onu.dialect("x460");
		onu.set("pondbg", "snprefix", "HWTC");
		onu.set("pondbg", "sn", "00000042");
		onu.set("pondbg", "snpwd", "pw2");
		onu.set("pondbg_getitmsinfo", "ModelName", "HG8010");
		OnuController device = open(false);
		assertEquals("onu.command.impl.OnuCommandImpl", device.getClass().getName());
		assertEquals("HWTC00000042", device.getDeviceInfo().getSn());
		// The WAN seeded in setUp is still read with VLAN 46 through this dialect.
		assertEquals(46, device.getWanList().get(0).getVlanID());
		Wan voip = new Wan();
		voip.setServiceModel(Wan.ServiceModel.VOIP);
		voip.setNetModel(Wan.NetModel.DHCP);
		voip.setVlanModel(Wan.VlanModel.UNTAG);
		assertEquals(Wan.WanResult.SUCCESS, device.configureWan(voip));
		assertEquals("VOIP", onu.wans().get(1).get("ServiceList"));
	}

	@Test
	public void refusedCommandIsAFailure() throws Exception {
		OnuController device = open(false);
		onu.refuse("tcapi set GPON_ONU SerialNumber");
		assertFalse(device.configureDeviceInfo(new GponAuthInfo("EFGH87654321", "pw")));
		assertEquals("ABCD12345678", onu.get("GPON_ONU", "SerialNumber"));
		// The password is still written.
		assertEquals("pw", onu.get("GPON_ONU", "Password"));
	}

	@Test
	public void profileStoreRestoresOnInit_andWipes() throws Exception {
		OnuController device = open(false);
		assertTrue(device.configureLoid(new LoidAuthInfo("loid77", "pw77")));
		helper.destroyChannel();
		onu.set("GPON_LOIDAuth", "LOID", "");

		open(true);
		assertEquals("loid77", onu.get("GPON_LOIDAuth", "LOID"));
		// After saveToDatabase, the next restore writes 10000100 rather than loid77, which the
		// last assertion checks.
		assertTrue(((OnuController) helper.getOnuDevice()).saveToDatabase());
		helper.destroyChannel();

		open(true);
		assertEquals("10000100", onu.get("GPON_LOIDAuth", "LOID"));
	}

	@Test
	public void areaProfileWrittenOnRestore() throws Exception {
		OnuController device = open(false);
		AreaCodeInfo area = new AreaCodeInfo();
		area.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
		area.setOperator(AreaCodeInfo.Operator.CTCC);
		assertTrue(device.setAreaCode(area));
		helper.destroyChannel();
		// The finally block resets the area to a fresh AreaCodeInfo so the stored area profile
		// does not carry into later tests, even when the assertion fails.
		try {
			// Restoring writes the ACS URL of the stored area profile into the Cwmp_Entry table.
			open(true);
			assertEquals("http://acs.operator-b.example:9090/ACS-server/ACS", onu.get("Cwmp_Entry", "acsUrl"));
		} finally {
			((OnuController) helper.getOnuDevice()).setAreaCode(new AreaCodeInfo());
		}
	}

	@Test
	public void noOnu_channelFails() throws Exception {
		// A port below the ephemeral range, where nothing listens.
		System.setProperty("watermelon.onu.port", "1");
		// With no listener, createChannel fails; tearDown still calls destroyChannel on this
		// helper.
		helper = OnuHelper.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(helper.createChannel());
	}
}
