/*
 * Reads and writes the channel-table database (ChannelTabTable, UserChannelTable and
 * BaseChannelTable) through a FieldStrengthDbHelper, mapping rows into ProbeConfig, ReportRecord
 * and MeasureResult objects and back. Every read method first checks the static dbReady flag
 * through isReady and returns an empty list or default object when it is false, while the write
 * methods call the helper directly, so the database field must be assigned before any of them
 * runs. Table IDs below 10 are handled as system tables and IDs of 10 or more as custom tables.
 * The static channelTables, calibratorBeans and dbReady fields are shared by all instances, and
 * loadThresholds fills static AppConfig limits from preferences. It also groups measurement lists
 * into label runs and computes a 16-bit checksum over int buffers.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralvivan.function.fsm.calibrator.calibratorDb.CalibratorBean;
import com.ralvivan.function.fsm.calibrator.calibratorDb.CalibratorDao;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract with only a protected no-argument constructor, so it is used through subclasses, which
 * inherit the helper field and all the queries and writes below.
 */
public abstract class BaseLogic {
    public static String TAG = "BaseLogic";
    /**
     * System channel tables shared by every instance; loadSystemChannelTables replaces it with a
     * new list on each call, so a reference taken earlier keeps the old content.
     */
    public static List<ProbeConfig> channelTables;
    /**
     * Calibrator list shared by every instance; loadCalibrators replaces it with whatever the
     * DAO's findAll returns.
     */
    public static List<CalibratorBean> calibratorBeans;
    /**
     * Read by isReady; while false, every query method skips the database and returns an empty
     * list or a default object. It is not set anywhere in this class.
     */
    public static boolean dbReady;
    /**
     * Helper that every query and write here goes through; the constructor leaves it unset, so it
     * must be assigned before any method that touches it is called.
     */
    public FieldStrengthDbHelper database;

    protected BaseLogic() {}

    /**
     * Writes a record's fields back to UserChannelTable using the same field-to-column mapping
     * that listUserChannels reads, so a record read there and changed can be saved here; the
     * result is whatever updateRows reports.
     */
    public int updateUserChannel(final int tableId, final ReportRecord record) {
        final ContentValues values = new ContentValues();
        values.put("RadioFre", record.stdDev);
        values.put("ChannelNo", record.state);
        values.put("ChannelType", record.dataType);
        values.put("ChannelZifu", record.label);
        values.put("BandWidth", record.result);
        values.put("Centerfre", record.peak);
        values.put("MaLv", record.threshold);
        values.put("ModemType", record.unit);
        values.put("IfValid", record.rating);
        values.put("ImageFre", record.mean);
        values.put("ChannelName", record.comment);
        // The row is chosen by the record's label (channel string) and its sequence (the table ID
        // it was read with), so a record whose label was changed will not match its old row.
        return database.updateRows("UserChannelTable", values, "ChannelZifu = ? and ChannelTableID = ?", new String[]{record.label, String.valueOf(record.sequence)});
    }

    /**
     * Builds one ProbeConfig for the given table ID; if the helper is not ready or no row matches,
     * the returned object keeps ProbeConfig's default field values.
     */
    public ProbeConfig loadChannelTable(final Context context, final int channelTableId) {
        final ProbeConfig cabelTable = new ProbeConfig();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM ChannelTabTable WHERE ChannelTableID = " + channelTableId);
            // Each row overwrites the same object, so if several rows share the ID the last one
            // read wins.
            while (cursor.moveToNext()) {
                cabelTable.level = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                String s;
                // Tables 0 and 1 get localized titles from string resources instead of the stored
                // name, so their display follows the device language; every other ID uses
                // ChannelTableName as stored.
                if (cabelTable.level == 0) {
                    s = context.getString(R.string.fsm_china_channel_tabel);
                } else if (cabelTable.level == 1) {
                    s = context.getString(R.string.fsm_us_channel_table);
                } else {
                    s = cursor.getString(cursor.getColumnIndex("ChannelTableName"));
                }
                cabelTable.title = s;
                cabelTable.count = cursor.getInt(cursor.getColumnIndex("BaseChannelTableID"));
                // Only this single-table loader reads ImageRadioCha, into minimum; the list
                // methods below leave minimum unset.
                cabelTable.minimum = cursor.getDouble(cursor.getColumnIndex("ImageRadioCha"));
                cabelTable.maximum = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
            }
            cursor.close();
        }
        return cabelTable;
    }

    /**
     * Classifies a table's user channels by their ChannelType values: any "moni" row contributes 1
     * and any "shuzi" row contributes 2, however many rows there are. Example: rows moni, moni,
     * shuzi give 1 + 2 = 3, which returns "shumo"; only moni rows give 1 and return "moni".
     */
    public String getChannelTypeByTable(int channelTableId) {
        List records = new ArrayList();
        // 1 = analog channels only, 2 = digital channels only, anything else = mixed
        int value = 0;
        if (isReady()) {
            Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId);
            int shuziValue = 0;
            while (cursor.moveToNext()) {
                ReportRecord record = new ReportRecord();
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                if (record.dataType.equals("moni")) {
                    value = 1;
                } else if (record.dataType.equals("shuzi")) {
                    shuziValue = 2;
                }
            }
            cursor.close();
            // The digital part is added only after the loop so that repeated "shuzi" rows count
            // once. When the helper is not ready or the table has no rows of either type, value
            // stays 0 and the method still falls through to "shumo".
            value += shuziValue;
        }
        if (value == 1) {
            return "moni";
        }
        if (value == 2) {
            return "shuzi";
        }
        return "shumo";
    }

    /**
     * Collapses a list of measurements into runs whose minimum values step by a fixed amount,
     * recording the start and end of each run as integer strings in thousandths. The result is the
     * minimum list for "moni", the average list for "shuzi", and for any other type both lists
     * interleaved as average then minimum per entry.
     */
    public ArrayList<String> buildChannelLabels(int channelTableId, List<MeasureResult> measures, String channelType) {
        ArrayList<String> results = new ArrayList();
        try {
            // Step between neighbouring entries of one run, in the same units as getMinimum before
            // scaling; it is looked up per table ID.
            int offset = AppConfig.getDigitCount(channelTableId);
            int totalMeasures = measures.size();
            // Values are scaled by 1000 and truncated to int, so runs are detected by exact
            // integer equality and stored as whole-number strings; for example 474.25 becomes
            // 474250.
            int currentMinimum = (int) (measures.get(0).getMinimum() * 1000.0d);
            List<String> minimums = new ArrayList();
            List<String> averages = new ArrayList();
            minimums.add("" + ((int) (1000.0d * measures.get(0).getMinimum())));
            averages.add("" + ((int) (1000.0d * measures.get(0).getAverage())));
            int consecutiveCount = 1;
            int i = 1;
            while (i < totalMeasures) {
                int minimum = (int) (measures.get(i).getMinimum() * 1000.0d);
                // Measurement i continues the run when its minimum equals the run start plus
                // consecutiveCount steps. Example with offset 8: minimums 100, 108, 116, 200 scale
                // to 100000, 108000, 116000, 200000; i=1 matches 100000+8000, i=2 matches
                // 100000+16000, i=3 expects 124000 but sees 200000, so the run closes.
                if ((consecutiveCount * offset * 1000) + currentMinimum == minimum) {
                    consecutiveCount++;
                    // Reassigning minimum to the run start keeps currentMinimum fixed at the first
                    // value of the run, which the next comparison multiplies the step from.
                    minimum = currentMinimum;
                } else {
                    // On a break, the previous measurement closes the old run and the current one
                    // opens a new run, so both lists always grow in start/end pairs. In the
                    // example above the minimum list becomes 100000, 116000, then 200000 is added
                    // as the new start.
                    minimums.add("" + ((int) (1000.0d * measures.get(i - 1).getMinimum())));
                    averages.add("" + ((int) (1000.0d * measures.get(i - 1).getAverage())));
                    minimums.add("" + minimum);
                    averages.add("" + ((int) (1000.0d * measures.get(i).getAverage())));
                    consecutiveCount = 1;
                }
                i++;
                currentMinimum = minimum;
            }
            // Closes the final run with the last measurement; a single-entry run therefore appears
            // twice, as in 200000, 200000 for the example.
            minimums.add("" + ((int) (1000.0d * measures.get(totalMeasures - 1).getMinimum())));
            averages.add("" + ((int) (1000.0d * measures.get(totalMeasures - 1).getAverage())));
            if (channelType.equals("moni")) {
                return (ArrayList) minimums;
            }
            if (channelType.equals("shuzi")) {
                return (ArrayList) averages;
            }
            // Both lists always have the same length because every add above is paired, so j
            // indexes them together.
            for (int j = 0; j < minimums.size(); j++) {
                results.add(averages.get(j));
                results.add(minimums.get(j));
            }
            return results;
        } catch (Exception e) {
            return results;
        }
    }

    /**
     * Lists custom tables (IDs 10 and above) with their modem and rate columns; titles are always
     * the stored names, with no localized override.
     */
    public List<ProbeConfig> listCustomChannelTables() {
        final List<ProbeConfig> customTables = new ArrayList<ProbeConfig>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM ChannelTabTable WHERE ChannelTableID >= 10");
            while (cursor.moveToNext()) {
                final ProbeConfig cabelTable = new ProbeConfig();
                cabelTable.level = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                cabelTable.title = cursor.getString(cursor.getColumnIndex("ChannelTableName"));
                cabelTable.count = cursor.getInt(cursor.getColumnIndex("BaseChannelTableID"));
                cabelTable.maximum = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                cabelTable.description = cursor.getString(cursor.getColumnIndex("ChannelTableType"));
                cabelTable.average = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                cabelTable.status = cursor.getString(cursor.getColumnIndex("ModemType"));
                customTables.add(cabelTable);
            }
            cursor.close();
        }
        return customTables;
    }

    /**
     * Lists system tables (IDs below 10), applying the same localized titles for IDs 0 and 1 as
     * loadChannelTable, and stores the list in the static channelTables field before returning
     * that same list.
     */
    public List<ProbeConfig> loadSystemChannelTables(final Context context) {
        channelTables = new ArrayList<>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM ChannelTabTable WHERE ChannelTableID < 10");
            while (cursor.moveToNext()) {
                final ProbeConfig cabelTable = new ProbeConfig();
                cabelTable.level = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                String s;
                if (cabelTable.level == 0) {
                    s = context.getString(R.string.fsm_china_channel_tabel);
                } else if (cabelTable.level == 1) {
                    s = context.getString(R.string.fsm_us_channel_table);
                } else {
                    s = cursor.getString(cursor.getColumnIndex("ChannelTableName"));
                }
                cabelTable.title = s;
                cabelTable.count = cursor.getInt(cursor.getColumnIndex("BaseChannelTableID"));
                channelTables.add(cabelTable);
            }
            cursor.close();
        }
        return channelTables;
    }

    /**
     * Sets IsSloperSelect to 1 for one channel of one table, regardless of its previous value;
     * markSloperUnselected clears the flag for the whole table.
     */
    public void markSloperSelected(int channelNo, int channelTableId) {
        database.execSql("UPDATE UserChannelTable SET IsSloperSelect=1 WHERE ChannelNo=" + channelNo +" AND ChannelTableID= "+ channelTableId);
    }


    /**
     * Computes a validity flag from the threshold and the channel type and stores it together with
     * the type. Example: a "moni" channel with a threshold above ANALOG_THRESHOLD gets FLAG_ON;
     * equal to the limit gets FLAG_OFF. For any type other than "moni" or "shuzi", no update runs
     * at all.
     */
    public void updateIfValid(int channelNo, int channelTableId, double imageFre, double threshold, String channelType) {
        int ifValid = AppConfig.FLAG_OFF;
        if (channelType.equals("moni")) {
            ifValid = threshold > AppConfig.ANALOG_THRESHOLD ? AppConfig.FLAG_ON : AppConfig.FLAG_OFF;
        } else if (channelType.equals("shuzi")) {
            // channel 72 is always marked, other digital channels only above the threshold
            ifValid = (channelNo == 72 || threshold > AppConfig.DIGITAL_THRESHOLD) ? AppConfig.FLAG_ON : AppConfig.FLAG_OFF;
        }
        // Analog rows are matched on ImageFre and digital rows on CenterFre, both using the
        // imageFre argument, so callers pass the frequency that fits the type; matching is by
        // exact double equality and may touch several rows or none.
        if (channelType.equals("moni")){
            database.execSql("UPDATE UserChannelTable SET ChannelType='" + channelType +"',IfValid=" + ifValid + " WHERE ChannelTableID = " + channelTableId + " AND ImageFre =" + imageFre);
        }else if(channelType.equals("shuzi")){
            database.execSql("UPDATE UserChannelTable SET ChannelType='" + channelType +"',IfValid=" + ifValid + " WHERE ChannelTableID = " + channelTableId + " AND CenterFre =" + imageFre);
        }

    }
    /**
     * Sets IsAutoLevelSelect to the given value for one channel; listInvalidLevelChannels later
     * selects rows whose flag equals FLAG_ON.
     */
    public void updateAutoLevelSelect(final int channelNo, final int channelTableId, final int newValue) {
        database.execSql("UPDATE UserChannelTable SET IsAutoLevelSelect=" + newValue + " WHERE ChannelNo=" + channelNo +" AND ChannelTableID= "+ channelTableId);
    }

    /**
     * The new type is passed through String.valueOf and sqlEscapeString, so a null argument is
     * stored as the text "null" rather than as SQL NULL.
     */
    public void updateChannelTableType(final int channelTableId, final String newValue) {
        database.execSql("UPDATE ChannelTabTable SET ChannelTableType=" + DatabaseUtils.sqlEscapeString(String.valueOf(newValue)) + " WHERE ChannelTableID= " + channelTableId);
    }

    /**
     * Rewrites every editable column of one ChannelTabTable row; text values are escaped as in
     * updateChannelTableType, and numbers are inserted with their default Java string form.
     */
    public void updateChannelTable(int channelTableId, String channelTableName, int baseChannelTableId, String channelTableType, String modemType, double bandWidth, double maLv) {
        database.execSql("UPDATE ChannelTabTable SET ChannelTableName=" + DatabaseUtils.sqlEscapeString(String.valueOf(channelTableName)) +
                ",BaseChannelTableID=" + baseChannelTableId +
                " ,ChannelTableType=" + DatabaseUtils.sqlEscapeString(String.valueOf(channelTableType)) +
                ",ModemType=" + DatabaseUtils.sqlEscapeString(String.valueOf(modemType)) +
                ",BandWidth=" + bandWidth +
                " ,MaLv=" + maLv +
                " WHERE ChannelTableID = " + channelTableId);
    }

    /**
     * The positional VALUES list depends on the table's column order, which differs from the
     * parameter order: bandWidth goes fourth, before channelTableType, and imageRadioCha goes
     * last.
     */
    public void insertChannelTable(int channelTableId, String channelTableName, int baseChannelTableId, String channelTableType, String modemType, double bandWidth, double maLv, double imageRadioCha) {
        database.execInTransaction("INSERT INTO ChannelTabTable  VALUES(?,?,?,?,?,?,?,?) ", new Object[]{channelTableId, channelTableName, baseChannelTableId, bandWidth, channelTableType, modemType, maLv, imageRadioCha});
    }

    /**
     * Inserts one UserChannelTable row per measurement for the given table, each through its own
     * execInTransaction call; an empty list inserts nothing.
     */
    public void insertUserChannels(int channelTableId, List<MeasureResult> measureResults, int baseChannelTableId, String channelType, String modemType, double bandWidth, double maLv) {
        int measureResultsSize = measureResults.size();
        // Any type other than "shuzi", including "shumo", is stored as "moni", so every inserted
        // row is one of the two types that getChannelTypeByTable counts.
        if (!channelType.equals("shuzi")) {
            channelType = "moni";
        }
        for (int i = 0; i < measureResultsSize; i++) {
            MeasureResult measureResult = new MeasureResult();
            measureResult = measureResults.get(i);
            // Values are positional, so their order must match the table's column order; getUnit
            // fills two columns, and the last four values give every new row the same starting
            // flags.
            database.execInTransaction("INSERT INTO UserChannelTable  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", new Object[]{channelTableId, measureResult.getMode(), measureResult.getUnit(), measureResult.getUnit(), measureResult.getMinimum(), measureResult.getMaximum(), measureResult.getAverage(), modemType, maLv, channelType, measureResult.getVariance(), AppConfig.FLAG_OFF, 0, 0, 0});
        }
    }

    // 16-bit two's-complement checksum of the buffer, high byte first
    public byte[] computeChecksum(int[] buffer) {
        // Entries are added as ints, so positive values above 255 are summed as they are and only
        // negative ones are masked.
        int sum = 0;
        for (int i = 0; i < buffer.length; ++i) {
            // Negative entries, such as bytes widened with sign, are masked to 0..255 in the
            // caller's array itself, so the buffer is changed by this call; for example -1 becomes
            // 255.
            if (buffer[i] < 0) {
                final int[] array = buffer;
                final int n = i;
                array[n] &= 0xFF;
            }
            sum += buffer[i];
        }
        // Keeps only the low 16 bits of the total; a sum of 70000 becomes 4464.
        sum %= 65536;
        // Inverting the 16 bits and adding one gives the value that brings the sum to a multiple
        // of 65536. Example: buffer 1, 2 sums to 3, 3 ^ 0xFFFF = 0xFFFC, plus 1 is 0xFFFD. A sum
        // of 0 gives 0x10000, whose two low bytes are both 0.
        sum = (sum ^ 0xFFFF) + 1;
        // The byte casts take bits 8 to 15 and then bits 0 to 7, so 0xFFFD yields 0xFF, 0xFD.
        return new byte[]{(byte) (sum >> 8), (byte) sum};
    }

    /**
     * Lists custom tables whose ModemType contains "A" and whose ChannelTableType is not "moni";
     * unlike listCustomChannelTables it does not read ChannelTableType into description.
     */
    public List<ProbeConfig> listCustomTablesWithModem() {
        final List<ProbeConfig> tables = new ArrayList<>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM ChannelTabTable WHERE ChannelTableID >= 10 AND ModemType LIKE '%A%'AND ChannelTableType !='moni'");
            while (cursor.moveToNext()) {
                final ProbeConfig cabelTable = new ProbeConfig();
                cabelTable.level = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                cabelTable.title = cursor.getString(cursor.getColumnIndex("ChannelTableName"));
                cabelTable.count = cursor.getInt(cursor.getColumnIndex("BaseChannelTableID"));
                cabelTable.maximum = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                cabelTable.status = cursor.getString(cursor.getColumnIndex("ModemType"));
                cabelTable.average = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                tables.add(cabelTable);
            }
            cursor.close();
        }
        return tables;
    }
    /**
     * Uses the application context so the DAO does not hold the caller's context; the initial
     * empty list is replaced straight away by the DAO's result, which is both stored statically
     * and returned.
     */
    public List<CalibratorBean> loadCalibrators(final Context context) {
        calibratorBeans = new ArrayList<>();
        final CalibratorDao calibratorDao = new CalibratorDao(context.getApplicationContext());
        calibratorBeans = calibratorDao.findAll();
        return calibratorBeans;
    }

    /**
     * Clears IsSloperSelect for every channel of the table in one statement, the reset counterpart
     * to markSloperSelected and updateSloperSelect.
     */
    public void markSloperUnselected(int channelTableId) {
        database.execSql("UPDATE UserChannelTable SET IsSloperSelect=0 WHERE ChannelTableID=" + channelTableId);
    }

    /**
     * Sets IsAutoQamSelect for one channel; listInvalidQamChannels later selects digital rows
     * whose flag equals FLAG_ON.
     */
    public void updateAutoQamSelect(final int channelNo, final int channelTableId, final int newValue) {
        database.execSql("UPDATE UserChannelTable SET IsAutoQamSelect=" + newValue + " WHERE ChannelNo=" + channelNo + " AND ChannelTableID= " + channelTableId);
    }

    /**
     * Same as listCustomTablesWithModem but without the ModemType filter, so it returns every
     * custom table whose type is not "moni".
     */
    public List<ProbeConfig> listCustomTablesNotMoni() {
        final List<ProbeConfig> tables = new ArrayList<>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM ChannelTabTable WHERE ChannelTableID >= 10 AND ChannelTableType !='moni'");
            while (cursor.moveToNext()) {
                final ProbeConfig cabelTable = new ProbeConfig();
                cabelTable.level = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                cabelTable.title = cursor.getString(cursor.getColumnIndex("ChannelTableName"));
                cabelTable.count = cursor.getInt(cursor.getColumnIndex("BaseChannelTableID"));
                cabelTable.maximum = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                cabelTable.status = cursor.getString(cursor.getColumnIndex("ModemType"));
                cabelTable.average = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                tables.add(cabelTable);
            }
            cursor.close();
        }
        return tables;
    }


    /**
     * Removes all user channels of one table; ChannelTabTable and BaseChannelTable rows are left
     * untouched.
     */
    public void deleteUserChannels(int channelTableId) {
        database.execSql("DELETE  FROM UserChannelTable WHERE ChannelTableID =" + channelTableId);
    }

    /**
     * General form of markSloperSelected: writes any given value instead of 1.
     */
    public void updateSloperSelect(final int channelNo, final int channelTableId, final int newValue) {
        database.execSql("UPDATE UserChannelTable SET IsSloperSelect=" + newValue + " WHERE ChannelNo=" + channelNo + " AND ChannelTableID= " + channelTableId);
    }

    /**
     * Copies each stored preference into its static AppConfig limit by parsing it as a double. A
     * missing or non-numeric preference makes parseDouble throw, and the limits assigned before
     * that point keep their new values while the rest keep their old ones.
     */
    public void loadThresholds(final Context context) {
        AppConfig.minImage = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.minImageKey));
        AppConfig.maxImage = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxImageKey));
        AppConfig.minVa = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.minVaKey));
        AppConfig.maxVa = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxVaKey));
        AppConfig.minPower = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.minPowerKey));
        AppConfig.maxPower = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxPowerKey));
        AppConfig.maxSlope = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxSlopeKey));
        AppConfig.maxPingtandu = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxPingtanduKey));
        AppConfig.minMer = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.minMerKey));
        AppConfig.maxBer = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxBerKey));
        AppConfig.maxLinPinCha = Double.parseDouble(AppConfig.loadPreference(context, AppConfig.maxLinPinChaKey));
    }

    /**
     * Reads the reference channels of a table from BaseChannelTable; ImageFre goes to minimum,
     * CenterFre to average, RadioFre to maximum and BandWidth to variance, so these results carry
     * the frequencies that insertUserChannels stores.
     */
    public List<MeasureResult> listBaseChannels(final int channelTableId) {
        final List<MeasureResult> measureResults = new ArrayList<MeasureResult>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM BaseChannelTable WHERE ChannelTableID  =" + channelTableId);
            while (cursor.moveToNext()) {
                final MeasureResult measureResult = new MeasureResult();
                measureResult.channel = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                measureResult.mode = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                measureResult.unit = cursor.getString(cursor.getColumnIndex("ChannelZiFu"));
                measureResult.variance = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                measureResult.average = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                measureResult.minimum = cursor.getDouble(cursor.getColumnIndex("ImageFre"));
                measureResult.maximum = cursor.getDouble(cursor.getColumnIndex("RadioFre"));
                measureResults.add(measureResult);
            }
            cursor.close();
        }
        return measureResults;
    }

    /**
     * Only reads the shared static flag, so every instance reports the same readiness.
     */
    public boolean isReady() {
        return dbReady;
    }

    /**
     * Reads every column of the table's user channels, including the three selection flags, which
     * land in sampleCount (IsSloperSelect), retries (IsAutoQamSelect) and timeout
     * (IsAutoLevelSelect).
     */
    public List<ReportRecord> listUserChannels(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId);
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.label = cursor.getString(cursor.getColumnIndex("ChannelZiFu"));
                record.result = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.rating = cursor.getInt(cursor.getColumnIndex("IfValid"));
                record.mean = cursor.getDouble(cursor.getColumnIndex("ImageFre"));
                record.stdDev = cursor.getDouble(cursor.getColumnIndex("RadioFre"));
                record.threshold = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                record.unit = cursor.getString(cursor.getColumnIndex("ModemType"));
                record.comment = cursor.getString(cursor.getColumnIndex("ChannelName"));
                record.sampleCount = cursor.getInt(cursor.getColumnIndex("IsSloperSelect"));
                record.retries = cursor.getInt(cursor.getColumnIndex("IsAutoQamSelect"));
                record.timeout = cursor.getInt(cursor.getColumnIndex("IsAutoLevelSelect"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }

    /**
     * Digital channels of the table whose ModemType contains "A"; ImageFre, RadioFre and
     * IsSloperSelect are not read, so those record fields keep their defaults.
     */
    public List<ReportRecord> listShuziUserChannelsWithModem(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId + " AND ModemType LIKE '%A%' AND ChannelType ='shuzi'");
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.label = cursor.getString(cursor.getColumnIndex("ChannelZiFu"));
                record.result = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.threshold = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                record.unit = cursor.getString(cursor.getColumnIndex("ModemType"));
                record.rating = cursor.getInt(cursor.getColumnIndex("IfValid"));
                record.comment = cursor.getString(cursor.getColumnIndex("ChannelName"));
                record.retries = cursor.getInt(cursor.getColumnIndex("IsAutoQamSelect"));
                record.timeout = cursor.getInt(cursor.getColumnIndex("IsAutoLevelSelect"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }
    /**
     * Same columns as listShuziUserChannelsWithModem but without the ModemType filter, so every
     * "shuzi" row of the table is returned.
     */
    public List<ReportRecord> listShuziUserChannels(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId + " AND ChannelType ='shuzi'");
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.label = cursor.getString(cursor.getColumnIndex("ChannelZiFu"));
                record.result = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.threshold = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                record.unit = cursor.getString(cursor.getColumnIndex("ModemType"));
                record.rating = cursor.getInt(cursor.getColumnIndex("IfValid"));
                record.comment = cursor.getString(cursor.getColumnIndex("ChannelName"));
                record.retries = cursor.getInt(cursor.getColumnIndex("IsAutoQamSelect"));
                record.timeout = cursor.getInt(cursor.getColumnIndex("IsAutoLevelSelect"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }

    /**
     * Returns rows whose IfValid and IsAutoLevelSelect both equal FLAG_ON; the flags are compared
     * against quoted text, and ChannelName and the selection flags are not read.
     */
    public List<ReportRecord> listInvalidLevelChannels(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId + " AND IfValid ='" + AppConfig.FLAG_ON + "' AND IsAutoLevelSelect ='" + AppConfig.FLAG_ON + "' ");
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.label = cursor.getString(cursor.getColumnIndex("ChannelZiFu"));
                record.result = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.rating = cursor.getInt(cursor.getColumnIndex("IfValid"));
                record.mean = cursor.getDouble(cursor.getColumnIndex("ImageFre"));
                record.stdDev = cursor.getDouble(cursor.getColumnIndex("RadioFre"));
                record.threshold = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                record.unit = cursor.getString(cursor.getColumnIndex("ModemType"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }

    /**
     * Returns "shuzi" rows whose IfValid and IsAutoQamSelect both equal FLAG_ON; only the fields
     * needed for a QAM pass are filled, so label, mean and rating stay at their defaults.
     */
    public List<ReportRecord> listInvalidQamChannels(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId + " AND IfValid ='" + AppConfig.FLAG_ON + "' AND IsAutoQamSelect ='" + AppConfig.FLAG_ON + "' AND ChannelType ='shuzi'");
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.result = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.threshold = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                record.unit = cursor.getString(cursor.getColumnIndex("ModemType"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }

    /**
     * Returns rows whose IfValid and IsSloperSelect both equal FLAG_ON, filling only the table ID,
     * channel number, type and the two frequencies CenterFre and ImageFre.
     */
    public List<ReportRecord> listInvalidSloperChannels(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId + " AND IfValid ='" + AppConfig.FLAG_ON + "' AND IsSloperSelect ='"+ AppConfig.FLAG_ON +"'");
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.mean = cursor.getDouble(cursor.getColumnIndex("ImageFre"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }

    /**
     * Returns every row of the table whose IfValid equals FLAG_ON, with the same full column set
     * as listUserChannels, selection flags included.
     */
    public List<ReportRecord> listInvalidChannels(final int channelTableId) {
        final List<ReportRecord> recordList = new ArrayList<ReportRecord>();
        if (this.isReady()) {
            final Cursor cursor = this.database.rawQuery2("SELECT * FROM UserChannelTable WHERE ChannelTableID  =" + channelTableId + " AND IfValid ='" + AppConfig.FLAG_ON + "'");
            while (cursor.moveToNext()) {
                final ReportRecord record = new ReportRecord();
                record.sequence = cursor.getInt(cursor.getColumnIndex("ChannelTableID"));
                record.state = cursor.getInt(cursor.getColumnIndex("ChannelNo"));
                record.dataType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                record.label = cursor.getString(cursor.getColumnIndex("ChannelZiFu"));
                record.result = cursor.getDouble(cursor.getColumnIndex("BandWidth"));
                record.peak = cursor.getDouble(cursor.getColumnIndex("CenterFre"));
                record.rating = cursor.getInt(cursor.getColumnIndex("IfValid"));
                record.mean = cursor.getDouble(cursor.getColumnIndex("ImageFre"));
                record.stdDev = cursor.getDouble(cursor.getColumnIndex("RadioFre"));
                record.threshold = cursor.getDouble(cursor.getColumnIndex("MaLv"));
                record.unit = cursor.getString(cursor.getColumnIndex("ModemType"));
                record.comment = cursor.getString(cursor.getColumnIndex("ChannelName"));
                record.sampleCount = cursor.getInt(cursor.getColumnIndex("IsSloperSelect"));
                record.retries = cursor.getInt(cursor.getColumnIndex("IsAutoQamSelect"));
                record.timeout = cursor.getInt(cursor.getColumnIndex("IsAutoLevelSelect"));
                recordList.add(record);
            }
            cursor.close();
        }
        return recordList;
    }
}
