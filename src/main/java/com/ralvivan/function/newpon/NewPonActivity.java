/*
 * Picks the wavelength set from whether the device supports Pon2, builds the screen and starts a
 * test at once. Readings arrive through onDeviceSelected, are kept per wavelength and are redrawn
 * as text. Each line is checked against the meter's low limit and, while a threshold set is
 * chosen, against that set's three values. The threshold dialog, the menu and Save all read or
 * change the same threshold and readings state, while the presenter holds whether the meter is on.
 */
package com.ralvivan.function.newpon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.config.StorageConfig;

import com.ralvivan.support.newpon.PonFileUtils;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.support.openapi.WavelengthDevice;
import com.ralvivan.support.openapi.WavelengthDevice.Wavelength;
import com.ralvivan.support.openapi.WavelengthDevice.WavelengthReading;
import com.ralvivan.watermelon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Dual-wavelength PON meter screen (written from PonPresenter and Contract): start/stop, a reading
 * per wavelength judged against the threshold set in use, calibration menu, save as .ponopm text.
 */
public final class NewPonActivity extends AppCompatActivity implements Contract.View {
    /**
     * These are the wavelengths listed, in order, on a Pon1 device; PON2 is the set for Pon2
     * devices.
     */
    private static final Wavelength[] PON1 = {Wavelength.Wave1310, Wavelength.Wave1490, Wavelength.Wave1550};
    private static final Wavelength[] PON2 = {Wavelength.Wave1270, Wavelength.Wave1310, Wavelength.Wave1490, Wavelength.Wave1577};

    private PonPresenter presenter;
    private final ThresholdDialog thresholdDialog = new ThresholdDialog();
    private DeviceFactory.Device.DeviceFeature feature;
    /**
     * Either PON1 or PON2, fixed in onCreate; only these wavelengths are drawn, whatever readings
     * arrive.
     */
    private Wavelength[] shown;
    /**
     * Null until a threshold set is confirmed, and null again after the dialog is cancelled; while
     * it is null, readings show no verdict.
     */
    private ThresholdBean threshold;
    /**
     * Which threshold button (1 to 3) the current set came from, or 0 when there is none; it is
     * passed back to the dialog as the current choice.
     */
    private int thresholdUsed = 0;
    /**
     * Holds the latest reading per wavelength; a new reading replaces the previous one for its
     * wavelength. It is only touched on the main thread.
     */
    private final Map<Wavelength, WavelengthReading> readings = new EnumMap<Wavelength, WavelengthReading>(Wavelength.class);
    /**
     * The wavelength of the most recent reading; the calibrate menu acts on it and does nothing
     * while it is null.
     */
    private Wavelength lastWave;
    private TextView readingText, thresholdText, statusText;
    private Button startButton;

    /**
     * Both outcomes redraw the readings at once, so verdicts appear or disappear together with the
     * threshold.
     */
    private final ThresholdDialog.DialogCallback thresholdCallback = new ThresholdDialog.DialogCallback() {
        @Override
        public void onCancelled() {
            threshold = null;
            thresholdUsed = 0;
            thresholdText.setText("");
            showReadings();
        }

        @Override
        public void onConfirmed(ThresholdBean bean, int which) {
            threshold = bean;
            thresholdUsed = which;
            thresholdText.setText(bean.buildSummary(NewPonActivity.this, which, feature, bean));
            showReadings();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pon);
        setTitle(R.string.key_newpon_ponpowermeter);
        feature = DeviceFactory.create().supports(DeviceFactory.Device.DeviceFeature.Pon2)
                ? DeviceFactory.Device.DeviceFeature.Pon2 : DeviceFactory.Device.DeviceFeature.Pon1;
        shown = feature == DeviceFactory.Device.DeviceFeature.Pon2 ? PON2 : PON1;
        presenter = new PonPresenter(this, this);
        readingText = (TextView) findViewById(R.id.newpon_readings);
        thresholdText = (TextView) findViewById(R.id.newpon_threshold);
        statusText = (TextView) findViewById(R.id.newpon_status);
        startButton = (Button) findViewById(R.id.newpon_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRunning(!presenter.isPoweron());
            }
        });
        findViewById(R.id.newpon_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        int[] thresholdButtons = {R.id.newpon_threshold1, R.id.newpon_threshold2, R.id.newpon_threshold3};
        for (int i = 0; i < thresholdButtons.length; i++) {
            // The buttons map to sets 1, 2 and 3; which is made final per button so each listener
            // keeps its own number.
            final int which = i + 1;
            findViewById(thresholdButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thresholdDialog.showThresholdDialog(NewPonActivity.this, which, thresholdCallback, thresholdUsed);
                }
            });
        }
        showReadings();
        setRunning(true);
    }

    private void setRunning(boolean on) {
        if (on) {
            // Starting can fail: on then becomes false, the failure text is shown, and the
            // presenter and button are left in the stopped state.
            on = presenter.startTest();
            statusText.setText(on ? "" : getString(R.string.key_newpon_openfail));
        } else {
            presenter.stopTest();
        }
        // The presenter's flag records the real outcome, which both the start button and onDestroy
        // read.
        presenter.setPoweron(on);
        startButton.setText(on ? R.string.idStopTesting : R.string.idStartToTest);
    }

    @Override
    public void onDeviceSelected(final WavelengthReading reading) {
        // The reading may come from a worker thread; posting it keeps the map and the views on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reading without a wavelength cannot be filed, so it is dropped.
                if (reading == null || reading.wavelength == null) {
                    return;
                }
                readings.put(reading.wavelength, reading);
                lastWave = reading.wavelength;
                showReadings();
            }
        });
    }

    @Override
    public void showResult(final String message, final boolean ok) {
        // Also posted to the main thread so that any thread can call it; the message goes to both
        // the status line and a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(message);
                Toast.makeText(NewPonActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showReadings() {
        StringBuilder sb = new StringBuilder();
        for (Wavelength wave : shown) {
            // The prefix "Wave" is cut from the enum name, so Wave1490 prints as "1490nm" followed
            // by its reading text.
            sb.append(wave.name().substring(4)).append("nm   ").append(describe(wave, readings.get(wave))).append('\n');
        }
        readingText.setText(sb.toString().trim());
    }

    /** Reading text with its verdict; below the meter's limit it reads low. */
    private String describe(Wavelength wave, WavelengthReading reading) {
        if (reading == null) {
            return "--";
        }
        // 1270 and 1310 share one lower limit, and 1490, 1550 and 1577 share the other; both come
        // from the presenter.
        int limit = wave == Wavelength.Wave1270 || wave == Wavelength.Wave1310
                ? presenter.getLIMIT12701310() : presenter.getLIMIT149015501577();
        if (reading.dbmValue < limit) {
            return getString(R.string.optical_low);
        }
        String text = String.format(Locale.ENGLISH, "%.2f dBm   %.2f %s", reading.dbmValue, reading.mwValue, reading.unit);
        // Example: -18.456 dBm, above the limit, prints as "-18.46 dBm" followed by the mW value
        // to two decimals and the unit. The verdict is added only while a threshold set is chosen.
        return threshold == null ? text : text + "   " + getString(verdict(wave, reading.dbmValue));
    }

    /** First < Second < Third: below First fails, below Second warns, above Third warns (overload). */
    private int verdict(Wavelength wave, double dbm) {
        double[] t;
        // Any wavelength not named above uses the 1577 values.
        switch (wave) {
        case Wave1270:
            t = new double[] {threshold.getWave1270First(), threshold.getWave1270Second(), threshold.getWave1270Third()};
            break;
        case Wave1310:
            t = new double[] {threshold.getWave1310First(), threshold.getWave1310Second(), threshold.getWave1310Third()};
            break;
        case Wave1490:
            t = new double[] {threshold.getWave1490First(), threshold.getWave1490Second(), threshold.getWave1490Third()};
            break;
        case Wave1550:
            t = new double[] {threshold.getWave1550First(), threshold.getWave1550Second(), threshold.getWave1550Third()};
            break;
        default:
            t = new double[] {threshold.getWave1577First(), threshold.getWave1577Second(), threshold.getWave1577Third()};
            break;
        }
        // With thresholds -27, -25 and -8, a reading of -28 fails, -26 and -5 warn, and -20
        // passes. A value equal to a threshold is neither below nor above it, so -27 warns and -8
        // passes.
        if (dbm < t[0]) {
            return R.string.key_newpon_fail;
        }
        return dbm < t[1] || dbm > t[2] ? R.string.key_newpon_warning : R.string.key_newpon_pass;
    }

    private void save() {
        // The saved text is the title, the time, the screen's reading lines and the threshold
        // summary, exactly as displayed.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        String text = getString(R.string.key_newpon_ponpowermeter) + "\n" + time + "\n" + readingText.getText()
                + "\n" + thresholdText.getText();
        // The file name is the current time as twelve digits, from a two-digit year down to
        // seconds, placed under the records folder.
        String path = StorageConfig.RECORDS_PATH + "/" + new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".ponopm";
        // Success or failure is shown only as a toast, and the path appears only on success.
        boolean saved = PonFileUtils.writeTextToPath(path, text);
        Toast.makeText(this, saved ? getString(R.string.idFileSaveSucceeded) + ": " + path
                : getString(R.string.idFileSaveFailed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.newpon_menu_dark, 0, R.string.key_newpon_dark);
        menu.add(0, R.id.newpon_menu_calibrate, 0, R.string.key_newpon_calibrate);
        menu.add(0, R.id.newpon_menu_reset, 0, R.string.key_newpon_resetcalib);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.newpon_menu_dark) {
            presenter.darkPonValue();
        } else if (id == R.id.newpon_menu_reset) {
            // Reset reports through showResult, reusing the save-failed text when the presenter
            // cannot delete the calibration.
            showResult(getString(presenter.deleteCalibraParam() ? R.string.key_newpon_resetok : R.string.idFileSaveFailed), true);
        } else if (id == R.id.newpon_menu_calibrate && lastWave != null) {
            // The wavelength is captured now, so a reading that arrives while the dialog is open
            // does not change which wavelength is calibrated.
            final Wavelength wave = lastWave;
            final EditText value = new EditText(this);
            new AlertDialog.Builder(this).setTitle(getString(R.string.key_newpon_calibrate) + " " + wave.name().substring(4) + "nm (dBm)")
                    .setView(value).setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Non-numeric input is ignored without a message; otherwise the value
                            // is parsed as a float in dBm.
                            if (new PonTool().isNumeric(value.getText().toString().trim())) {
                                presenter.adjustPonValue(wave, Float.parseFloat(value.getText().toString().trim()));
                            }
                        }
                    }).setNegativeButton(R.string.idCancel, null).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The threshold dialog is released before the activity ends, and the meter is stopped only
        // if it is still running.
        thresholdDialog.destroyDialog();
        if (presenter.isPoweron()) {
            presenter.stopTest();
        }
        super.onDestroy();
    }
}
