/*
 * Collects a diagnostic report as an ordered list of name/value lines. The list is built from the
 * key/value pairs of a list of Bundles, or from a Bundle written by toBundle. Checks then append
 * lines. toBundle flattens the list into two parallel string lists plus an optional warning, and
 * the Bundle constructor reads them back with the warning as the first line.
 */
package app.modem;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagnostic report of an xDSL session: the entries of a PHY server error report plus the notes
 * and errors the modem checks add. It travels in a Bundle (toBundle / XdslReport(Bundle)).
 */
public class XdslReport {
    private static final String KEY_WARNING = "XdslReport_Warning";
    private static final String KEY_NAMES = "XdslReport_Names";
    private static final String KEY_VALUES = "XdslReport_Values";

    /** One line of the report. */
    public static class Contract {
        final String name;
        final String value;

        Contract(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            // A line with a null or empty value prints the name alone: ("SNR", "6.5") gives SNR:
            // 6.5 and a newline, while ("Line up", "") gives Line up and a newline.
            return (value == null || value.length() == 0) ? name + "\n" : name + ": " + value + "\n";
        }
    }

    private final List<Contract> contracts = new ArrayList<Contract>();

    /** The entries of the bundles a PHY server report carries, in order. */
    public XdslReport(List<Bundle> reports) {
        if (reports == null) {
            return;
        }
        for (Bundle b : reports) {
            if (b == null) {
                continue;
            }
            for (String key : b.keySet()) {
                Object v = b.get(key);
                // A null value becomes an empty string, which prints as a name-only line.
                addEntry(key, v == null ? "" : String.valueOf(v));
            }
        }
    }

    /** A report made by toBundle. */
    public XdslReport(Bundle info) {
        ArrayList<String> names = info.getStringArrayList(KEY_NAMES);
        ArrayList<String> values = info.getStringArrayList(KEY_VALUES);
        String warning = info.getString(KEY_WARNING);
        if (warning != null) {
            addEntry(warning, "");
        }
        if (names != null && values != null) {
            // Stops at the shorter list, so three names with two values give two lines.
            for (int i = 0; i < names.size() && i < values.size(); i++) {
                addEntry(names.get(i), values.get(i));
            }
        }
    }

    public void addEntry(String name, String value) {
        contracts.add(new Contract(name, value));
    }

    public void addNote(String note) {
        addEntry(note, "");
    }

    public void addError(String doing, Exception e) {
        // The exception's string form is the value, so a null exception gives the text null.
        addEntry("Error " + doing, String.valueOf(e));
    }

    public List<Contract> getContracts() {
        // Returns the live list, not a copy, so a caller's changes show in later toBundle output.
        return contracts;
    }

    public Bundle toBundle(String warning) {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        for (Contract c : contracts) {
            names.add(c.name);
            values.add(c.value);
        }
        Bundle b = new Bundle();
        // Each round trip with a non-null warning adds one more line, since the warning read back
        // becomes an ordinary entry.
        b.putString(KEY_WARNING, warning);
        b.putStringArrayList(KEY_NAMES, names);
        b.putStringArrayList(KEY_VALUES, values);
        return b;
    }
}
