/*
 * Checks the record browser. Every file in the folder named by StorageConfig.RECORDS_PATH must
 * appear in the list, and clicking an entry must open the viewer matched to its kind. The map
 * pairs each file name with the expected activity class, or with ACTION_VIEW for the spreadsheet
 * that is handed to another app. The loop clicks every row in list order and compares the intent
 * it starts. An empty folder must give an empty list.
 */
package com.ralvivan.function.recordmanager;

import android.content.Intent;
import android.widget.ListView;

import app.config.StorageConfig;

import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.watermelon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The record browser lists the records folder and opens each kind in its viewer. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecordManageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityRecordManage open(File dir) {
		// Sets the shared records path before the activity is built, because the list is already
		// filled by the time setup returns.
		StorageConfig.RECORDS_PATH = dir.getPath();
		return Robolectric.buildActivity(ActivityRecordManage.class).setup().get();
	}

	@Test
	public void opensEachKindInItsViewer() throws Exception {
		File dir = tmp.newFolder("records");
		Map<String, String> viewers = new HashMap<String, String>();
		String f = "com.ralvivan.function.";
		viewers.put("a.pon", f + "pontest.ActivityPonRecordShow");
		viewers.put("b.ponopm", f + "newpon.RecordNewPonActivity");
		viewers.put("c.ins", f + "pontest.ActivityInspection");
		viewers.put("d.lan", f + "eNet.ActivityEnetShow");
		viewers.put("e.dmm", f + "dmm.DmmRecordActivity");
		viewers.put("f.ping", f + "netlayerTest.ActivityNetlayerResult");
		viewers.put("g.tracert", f + "netlayerTest.ActivityTestResult");
		viewers.put("h.route", f + "netlayerTest.ActivityTestResult");
		viewers.put("i.ftp", f + "netlayerTest.ActivityTestResult");
		// The same .phy extension leads to two viewers, chosen by content: j.phy carries a
		// configInfo entry with the value VD2, and k.phy does not.
		viewers.put("j.phy", f + "xDSL.VDActivityPhyData");
		viewers.put("k.phy", f + "xDSL.ActivityPhyData");
		viewers.put("l.xls", Intent.ACTION_VIEW);
		for (String name : viewers.keySet()) {
			FileWriter w = new FileWriter(new File(dir, name));
			w.write(name.equals("j.phy") ? "<r><configInfo><i n=\"\u5b58\u50a8\u7248\u672c\">VD2</i></configInfo></r>" : "<r/>");
			w.close();
		}
		ActivityRecordManage activity = open(dir);
		ListView list = activity.findViewById(R.id.list_recordmanager);
		assertEquals(viewers.size(), list.getAdapter().getCount());
		// List order need not match the map's order, so each row's expected viewer is looked up by
		// that row's own file name.
		for (int i = 0; i < viewers.size(); i++) {
			FileInfo file = (FileInfo) list.getAdapter().getItem(i);
			activity.itemClickListener.onDebouncedItemClick(list, null, i, i);
			Intent next = null;
			// The viewer may be started only after queued work, so this polls up to 100 times, 20
			// ms apart, draining the main looper until an intent appears.
			for (int t = 0; t < 100 && (next = shadowOf(activity).getNextStartedActivity()) == null; t++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			assertNotNull(file.name, next);
			String expected = viewers.get(file.name);
			// Explicit intents are compared by class name. The spreadsheet's intent has no
			// component, so its action is compared instead, and only explicit intents must carry
			// the file path in the file extra.
			assertEquals(file.name, expected, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
			if (next.getComponent() != null)
				assertEquals(file.path, next.getStringExtra("file"));
		}
	}

	@Test
	public void emptyFolderListsNothing() throws Exception {
		// A fresh empty folder must give zero rows.
		ListView list = open(tmp.newFolder("empty")).findViewById(R.id.list_recordmanager);
		assertEquals(0, list.getAdapter().getCount());
	}
}
