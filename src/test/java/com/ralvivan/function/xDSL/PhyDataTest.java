package com.ralvivan.function.xDSL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.function.util.XmlReportWriter;
import com.ralvivan.function.xDSL.adapter.BandParamAdapter;
import com.ralvivan.function.xDSL.service.XdslServiceRun;
import com.ralvivan.watermelon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.chart.config.ChartConfig;
import app.chart.config.LineStyle;
import app.chart.data.ChartData;
import app.chart.renderer.BarRenderer;
import app.config.StorageConfig;

/** ADSL and VDSL physical layer screens on the line values of the stand-in modem, their chart legend; a saved record opened again, a VDSL record written. */
@RunWith(RobolectricTestRunner.class)
public class PhyDataTest extends XdslTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The value of a column in the row of a list whose name column is name; null without such a row. */
	static String cell(Activity screen, int list, String nameKey, String name, String column) {
		Adapter rows = ((ListView) screen.findViewById(list)).getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
			if (name.equals(row.get(nameKey))) {
				return (String) row.get(column);
			}
		}
		return null;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	ActivityPhyData adslTest() throws Exception {
		run.modem.banner = "BCM96338 ADSL Router";
		run.modem.values.put("snrDown", "7.5");
		run.modem.values.put("crcDown", "42");
		XdslServiceRun.session();
		final ActivityPhyData phy = open(Robolectric.buildActivity(ActivityPhyData.class));
		await(() -> "7.5".equals(cell(phy, R.id.phydata_list, "phy_name", "SNR margin (dB)", "phy_down")));
		return phy;
	}

	@Test
	public void adslScreenShowsTheLineValuesOfTheModem() throws Exception {
		ActivityPhyData phy = adslTest();
		assertEquals("Showtime", text(phy, R.id.xDSl_PhyCurrentState));
		assertEquals("Fair", cell(phy, R.id.phydata_list, "phy_name", "Service quality", "phy_up"));
		await(() -> "42".equals(cell(phy, R.id.cntrs_list, "phy_name", "CRC errors", "phy_down")));
	}

	@Test
	public void vdslScreenShowsBandsAndDslam() throws Exception {
		XdslServiceRun.session();
		final VDActivityPhyData phy = open(Robolectric.buildActivity(VDActivityPhyData.class));
		await(() -> "12.3".equals(cell(phy, R.id.VDphydata_list2, "name", "U0", "BandSNR")));
		assertEquals("BDCM:0xa1b2", text(phy, R.id.pbparam_DsLamInfo).trim());
		await(() -> "10.5".equals(cell(phy, R.id.VDphydata_list1, "phy_name", "SNR margin (dB)", "phy_down")));
		assertEquals(4, VDActivityPhyData.tabHost.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, phy.findViewById(R.id.LinearLayout1).getVisibility());
		assertEquals(View.GONE, phy.findViewById(R.id.LinearLayout2).getVisibility());
	}

	@Test
	public void vdslBandRowNotReadYetShowsEmpty() {
		View row = new BandParamAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(new HashMap<>()))
				.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
		assertEquals("", ((TextView) row.findViewById(R.id.band_power)).getText().toString());
	}

	@Test
	public void chartLegendDrawsEntriesThatFitOnTheirRow() {
		final ChartConfig config = new ChartConfig();
		config.addSeries(new LineStyle());
		config.addSeries(new LineStyle());
		final List<String> drawn = new ArrayList<>();
		final Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
		// a bar chart of the physical layer screens that draws its legend, both entries on one 400 wide row
		new BarRenderer(new ChartData(), config, BarRenderer.BarStyle.DEFAULT) {
			{
				drawLabels(canvas, config, new String[]{"Up", "Down"}, 0, 400, 0, 400, 0, 0, new Paint(), false);
			}
		};
		assertEquals(Arrays.asList("Up", "Down"), drawn);
	}

	@Test
	public void vdslRecordKeepsTheSnrWhenNoDslamIsReported() throws Exception {
		Map<String, Object> tone = new HashMap<>();
		tone.put("name", "0");
		tone.put("Frequnce", "0");
		tone.put("Value", "40.0");
		List<Map<String, Object>> none = Collections.emptyList();
		File record = tmp.newFile("line.phy");
		XmlReportWriter.writeXmlFile(none, none, none, none, none, Collections.singletonList(tone), none, none,
				new String[0], record.getPath());
		assertTrue(new String(Files.readAllBytes(record.toPath()), "gb2312").contains("<snr name=\"0\">0~40.0</snr>"));
	}

	@Test
	public void savedRecordOpensAgain() throws Exception {
		StorageConfig.RECORDS_PATH = tmp.getRoot() + "/Records";
		StorageConfig.RECORDS_PATH_BACKUP = StorageConfig.RECORDS_PATH;
		ActivityPhyData phy = adslTest();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		phy.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		phy.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult toSave = Shadows.shadowOf(phy).getNextStartedActivityForResult();
		ActivitySaveXDSL save = open(Robolectric.buildActivity(ActivitySaveXDSL.class, toSave.intent));
		save.findViewById(R.id.buttonok).performClick();
		Intent saved = Shadows.shadowOf(save).getResultIntent();
		Shadows.shadowOf(phy).receiveResult(toSave.intent, Activity.RESULT_OK, saved);
		String path = saved.getExtras().getString("pathurl");
		assertTrue(path.endsWith(".phy") && new File(path).isFile());

		final ActivityPhyData record = open(Robolectric.buildActivity(ActivityPhyData.class, new Intent().putExtra("file", path)));
		await(() -> "7.5".equals(cell(record, R.id.phydata_list, "phy_name", "SNR margin (dB)", "phy_down")));
		assertEquals("Showtime", text(record, R.id.xDSl_PhyCurrentState));
	}
}
