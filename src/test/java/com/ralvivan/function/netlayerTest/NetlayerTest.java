/*
 * Drives the network layer screen's ping, route and traceroute buttons and the result screens they
 * open, and checks PingStatistic's loss count. Each button builds a command into an intent extra,
 * and the result screen runs it and fills its text as output arrives, so the tests poll with
 * Wait.until for up to 30 seconds. Bad or empty addresses are refused with a toast before any
 * screen is started.
 */
package com.ralvivan.function.netlayerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivan.function.util.Wait;
import com.ralvivan.watermelon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetlayerTest {
	/**
	 * Gives each test its own folder for the saved result file, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pingOfLoopbackShowsItsReplies() {
		ActivityNetlayer screen = Robolectric.buildActivity(ActivityNetlayer.class).setup().get();
		((EditText) screen.findViewById(R.id.etPingAddr)).setText(" 127.0.0.1 ");
		screen.findViewById(R.id.btnPing).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The command travels in the Command extra; the result screen runs it, which is why the
		// wait below allows up to 30 seconds.
		assertEquals("ping -c 4 -s 32 -i 1 127.0.0.1", started.getStringExtra("Command"));

		ActivityNetlayerResult result = Robolectric.buildActivity(ActivityNetlayerResult.class, started).setup().get();
		final TextView output = result.findViewById(R.id.etTestResult);
		Wait.until(() -> output.getText().toString().contains("packets transmitted"), 30000);
		// Four packets (-c 4) mean the last reply shows seq=4, and the assert message prints the
		// whole output on failure.
		assertTrue(output.getText().toString(), output.getText().toString().contains("seq=4"));
		// The ping summary field must stay empty after this run.
		assertEquals("", ((TextView) result.findViewById(R.id.tvPingRes)).getText().toString());
	}

	@Test
	public void routeTableAndSavedResultAreShown() throws Exception {
		ActivityNetlayer screen = Robolectric.buildActivity(ActivityNetlayer.class).setup().get();
		screen.findViewById(R.id.btnRoute).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The route table is shown by ActivityTestResult and polled until its header appears.
		final ActivityTestResult route = Robolectric.buildActivity(ActivityTestResult.class, started).setup().get();
		final TextView table = route.findViewById(R.id.etTestResult);
		Wait.until(() -> table.getText().toString().contains("Kernel IP routing table"), 30000);

		File saved = tmp.newFile("a.ftp");
		Files.write(saved.toPath(), "File name: a.bin".getBytes("UTF-8"));
		// A file with type .ftp opens as a saved result: the title is set and the file's text is
		// loaded.
		ActivityTestResult record = Robolectric.buildActivity(ActivityTestResult.class,
				new Intent().putExtra("file", saved.getPath()).putExtra("type", ".ftp")).setup().get();
		assertEquals("Saved result", record.getTitle().toString());
		assertTrue(((TextView) record.findViewById(R.id.etTestResult)).getText().toString().startsWith("File name: a.bin"));
	}

	@Test
	public void emptyOrUnparsableAddressIsRefused() {
		ActivityNetlayer screen = Robolectric.buildActivity(ActivityNetlayer.class).setup().get();
		// An empty address gives a toast and starts nothing.
		screen.findViewById(R.id.btnPing).performClick();
		assertEquals("Please enter an address to test.", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.etPingAddr)).setText("-f;reboot");
		screen.findViewById(R.id.btnPing).performClick();
		assertEquals("Cannot resolve the address.", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.etTracerouteAddr)).setText("host.example");
		screen.findViewById(R.id.btnTraceroute).performClick();
		assertEquals("Cannot resolve the address.", ShadowToast.getTextOfLatestToast());
		// None of the three refusals left a started intent.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void lossCountsGapsAndRepliesWithoutTime() {
		// Replies for seq 1 and 4 leave 2 and 3 missing, so loss is 2; a line with icmp_seq=5 and
		// no time counts as lost, which raises loss to 3.
		PingStatistic stats = new PingStatistic();
		stats.parse("64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.03 ms");
		stats.parse("64 bytes from 127.0.0.1: icmp_seq=4 ttl=64 time=0.03 ms");
		assertEquals(2, stats.getLoss());
		stats.parse("From 10.0.0.1 icmp_seq=5 Destination Host Unreachable");
		assertEquals(3, stats.getLoss());
	}
}
