/*
 * Polls an xDSL modem over telnet and turns its text output into lists of Bundles. startServer
 * starts a Worker thread that logs in, publishes the session, then about every three seconds sends
 * a fixed command set, parses each reply with the static parsers, stores the lists by DataKind and
 * posts them to the handler. setParams uses the same session from the caller's thread; both sides
 * lock the session object, so their commands never interleave. stopServer clears the running flag,
 * interrupts the sleep and drops the session, while getReport serves the stored lists.
 */
package app.modem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;

import app.modem.ModemCommands.DataKind;
import app.modem.ModemCommands.ModemKeys.ParamLabels;
import app.modem.ModemCommands.Operation;
import app.modem.ModemCommands.PvcField;
import app.modem.ModemCommands.ReportKind;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PHY server of the xDSL service: logs in to the modem over telnet, polls its line data with the
 * ModemCommands, keeps the last rows of each DataKind and pushes them to the registered handler
 * (what = android.R.attr.cacheColorHint, arg1 = DataKind, arg2 = ReportKind or time in ms,
 * obj = List&lt;Bundle&gt;). setParams turns an operation Bundle into modem commands.
 */
public class PhyHelper {
    private static final String TAG = "PhyHelper";
    /**
     * Messages of every kind share this what value; arg1 tells the kinds apart.
     */
    public static final int EVENT_DATA = android.R.attr.cacheColorHint;
    /**
     * Pause after one poll ends, so polls start at least three seconds apart.
     */
    private static final long POLL_MS = 3000;
    /**
     * Both groups are whole Kbps, upstream first: "Upstream rate = 1024 Kbps, Downstream rate =
     * 8192 Kbps" gives 1024 and 8192.
     */
    private static final Pattern RATES = Pattern.compile("Upstream rate = (\\d+) Kbps, Downstream rate = (\\d+) Kbps");
    /**
     * Matched against a whole token, such as aal5-1, pppoa0 or ptm0, to pick PVC rows out of the
     * listing.
     */
    private static final Pattern PVC_NAME = Pattern.compile("(aal5|pppoa|ipoe|ptm)-?\\d+");
    /**
     * Counter labels looked up in the statistics output; each becomes one row of the error report.
     */
    private static final String[] ERROR_KEYS = {"CRC", "FEC", "HEC", "OCD", "NCD", "SFERR", "INP", "UAS", "ES", "SES", "LOS", "LOF", "LCD"};

    private Handler handler;
    /**
     * Set by the worker only after a successful login; setParams returns false while it is null.
     */
    private TelnetSession session;
    private Worker worker;
    /**
     * Latest parsed lists per kind; always used under its own lock, since the worker writes while
     * other threads read.
     */
    private final Map<DataKind, List<Bundle>> reports = new EnumMap<DataKind, List<Bundle>>(DataKind.class);

    PhyHelper(Handler handler) {
        this.handler = handler;
    }

    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void startServer() {
        // Stops any previous worker first, so at most one poller runs.
        stopServer();
        worker = new Worker();
        worker.start();
    }

    public synchronized void stopServer() {
        if (worker != null) {
            // Once running is false, the worker's send returns null and its pushes stop; interrupt
            // ends a sleep early.
            worker.running = false;
            worker.interrupt();
            worker = null;
        }
        // Cleared before the disconnect, so setParams cannot pick up a session that is being
        // closed.
        TelnetSession s = session;
        session = null;
        if (s != null) {
            s.disconnect();
        }
    }

    /** The last rows read of a kind; a single empty Bundle when none were read yet. */
    public List<Bundle> getReport(DataKind kind) {
        synchronized (reports) {
            List<Bundle> list = reports.get(kind);
            if (list == null) {
                list = new ArrayList<Bundle>();
                // The placeholder makes element 0 always present; Delete6Pvc skips it because it
                // is empty.
                list.add(new Bundle());
            }
            // A copy, so callers cannot change the stored list; the Bundles inside are shared.
            return new ArrayList<Bundle>(list);
        }
    }

    /** Sends the commands of the operation named under Operation.KEY; true when the modem answered each. */
    public boolean setParams(Bundle args) {
        TelnetSession s = session;
        if (s == null || args == null) {
            return false;
        }
        List<String> cmds = buildCommands(args, ModemCommands.MODEM_CONEXANT.equals(s.getModemType()));
        if (cmds.isEmpty()) {
            return false;
        }
        // Holding the session lock across all commands keeps a poll from slipping between them;
        // the first command without a reply stops the rest.
        synchronized (s) {
            for (String cmd : cmds) {
                if (s.sendCommand(cmd) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    List<String> buildCommands(Bundle args, boolean conexant) {
        List<String> cmds = new ArrayList<String>();
        Operation op;
        try {
            // A missing or unknown operation name throws here and yields an empty list.
            op = Operation.valueOf(args.getString(Operation.KEY));
        } catch (Exception e) {
            return cmds;
        }
        String name = args.getString(PvcField.Name.name());
        // the screens pad the PVC name with blanks (" aal5-2 ")
        name = name == null ? null : name.trim();
        String vpi = args.getString(PvcField.Vpi.name());
        String vci = args.getString(PvcField.Vci.name());
        switch (op) {
            case ChangeModemMode:
                // An int "order" mask takes precedence over the AimMode string.
                if (args.containsKey("order")) {
                    cmds.addAll(modeCommands(args.getInt("order")));
                } else {
                    String mode = args.getString(ModemCommands.AdslMode.KeyAimMode.name());
                    cmds.add(ModemCommands.CMD_ADSL_CONFIGURE_MOD
                            + (ModemCommands.AdslMode.Multimode.name().equals(mode) ? "a" : "p"));
                }
                // The profile is saved after either form of mode change.
                cmds.add(ModemCommands.CMD_ADSL_PROFILE_SAVE);
                break;
            case ChangeModemPvc:
                cmds.add(ModemCommands.CMD_MODIFY_ATM_VC_IFNAME + name + " vpi " + vpi + " vci " + vci);
                break;
            case ChangeModemPtm:
                cmds.add(ModemCommands.CMD_DELETE_PTM_SERVICE);
                cmds.add(ModemCommands.CMD_DELETE_PTM_INTERFACE);
                cmds.add(ModemCommands.CMD_ADD_PTM_INTERFACE + ModemCommands.PTM_VLAN_MUX_SUFFIX);
                // The vpi field is appended after VLAN_SUFFIX here.
                cmds.add(ModemCommands.CMD_ADD_PTM_BRIDGE_SERVICE + ModemCommands.VLAN_SUFFIX + vpi);
                break;
            case Delete6Pvc:
                // Uses the last polled PVC list; before the first poll only the empty placeholder
                // comes back, so no command is built and setParams returns false.
                List<Bundle> pvcs = getReport(DataKind.Pvc);
                for (int i = 0; i < pvcs.size(); i++) {
                    Bundle p = pvcs.get(i);
                    if (p.isEmpty()) {
                        continue;
                    }
                    // id is "vpi.vci": vpi 0 and vci 35 give "0.35", and the service delete
                    // prefixes "0." to make "0.0.35".
                    String id = p.getString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_VPI) + "."
                            + p.getString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_VCI);
                    cmds.add(ModemCommands.CMD_DELETE_ATM_SERVICE + "0." + id);
                    cmds.add(ModemCommands.CMD_DELETE_ATM_INTERFACE + id);
                }
                break;
            case ChangeModemPvcHaveRouteModeSwitch:
            case ChangePvcIpoe:
                String id = vpi + "." + vci;
                // The name prefix picks the encapsulation: pppoa gets a PPPoA interface and a
                // service with username and password, ipoe or ChangePvcIpoe an EoA interface with
                // IPoE service, anything else the alternate interface and service commands with
                // the bridge protocol.
                if (name != null && name.startsWith("pppoa")) {
                    cmds.add(ModemCommands.CMD_ADD_PPPOA_INTERFACE + id + ModemCommands.PPPOA_LINKTYPE);
                    cmds.add(ModemCommands.CMD_ADD_ATM_SERVICE + "0." + id + ModemCommands.PPPOA_USERNAME_OPTION
                            + args.getString(PvcField.Username.name()) + ModemCommands.PPPOA_PASSWORD_OPTION
                            + args.getString(PvcField.Password.name()) + ModemCommands.PPPOA_OPTIONS);
                } else if (op == Operation.ChangePvcIpoe || (name != null && name.startsWith("ipoe"))) {
                    cmds.add(ModemCommands.CMD_ADD_ATM_INTERFACE + id + ModemCommands.ATM_EOA_SUFFIX);
                    cmds.add(ModemCommands.CMD_ADD_ATM_SERVICE + "0." + id + ModemCommands.IPOE_SUFFIX);
                } else {
                    cmds.add(ModemCommands.CMD_ADD_ATM_INTERFACE_ALT + id + ModemCommands.EOA_LINKTYPE);
                    cmds.add(ModemCommands.CMD_ADD_ATM_SERVICE_ALT + "0." + id + ModemCommands.BRIDGE_PROTOCOL);
                }
                break;
            case Restorede:
                // The two modem types take different factory-reset commands.
                cmds.add(conexant ? "set factory defaults" : "restoredefault");
                break;
            default:
                break;
        }
        return cmds;
    }

    /** The --mod letters and --profile list of a DslStandard mask. */
    private static List<String> modeCommands(int order) {
        String[] letters = {"d", "l", "t", "2", "p", "e", "m", "v"};
        ModemCommands.DslStandard[] modes = {ModemCommands.DslStandard.G_Dmt, ModemCommands.DslStandard.G_lite,
                ModemCommands.DslStandard.T_one_lite, ModemCommands.DslStandard.ADSL2, ModemCommands.DslStandard.ADSL2Add,
                ModemCommands.DslStandard.AnnexL, ModemCommands.DslStandard.AnnexM, ModemCommands.DslStandard.VDSL2};
        String[] profiles = {"8a", "8b", "8c", "8d", "12a", "12b", "17a", "30a"};
        StringBuilder mod = new StringBuilder();
        // letters[i] belongs to modes[i]; a standard counts when the mask shares a bit with its
        // getIdentify value.
        for (int i = 0; i < modes.length; i++) {
            if ((order & modes[i].getIdentify()) != 0) {
                mod.append(letters[i]);
            }
        }
        StringBuilder profile = new StringBuilder();
        for (int i = 0; i < profiles.length; i++) {
            // Profile bits are 1 << i of the same mask, independent of getIdentify, so bits 0 and
            // 4 give "8a 12a".
            if ((order & (1 << i)) != 0) {
                profile.append(profile.length() > 0 ? " " : "").append(profiles[i]);
            }
        }
        List<String> cmds = new ArrayList<String>();
        // The mode command is always built, even when no standard matched; the profile command
        // only when some profile bit is set.
        cmds.add(ModemCommands.CMD_ADSL_CONFIGURE_MOD + mod);
        if (profile.length() > 0) {
            cmds.add(ModemCommands.CMD_ADSL_CONFIGURE_PROFILE + profile);
        }
        return cmds;
    }

    private void push(DataKind kind, long arg2, List<Bundle> list) {
        // Read once, so a concurrent registerHandler cannot change it between the null check and
        // the send.
        Handler h = handler;
        if (h != null) {
            // arg2 is cast to int, so an elapsed time above Integer.MAX_VALUE ms, about 24.8 days,
            // wraps.
            h.sendMessage(h.obtainMessage(EVENT_DATA, (int) kind.getIdentify(), (int) arg2, list));
        }
    }

    /**
     * Builds the one-Bundle list carrying an error report's subject and reason.
     */
    private static List<Bundle> note(String name, String value) {
        Bundle b = new Bundle();
        b.putString(name, value);
        List<Bundle> list = new ArrayList<Bundle>();
        list.add(b);
        return list;
    }

    private class Worker extends Thread {
        /**
         * Cleared by stopServer; checked before every command and before every push.
         */
        volatile boolean running = true;

        Worker() {
            super("PhyHelper");
            // A daemon thread does not keep the process alive if stopServer is never called.
            setDaemon(true);
        }

        @Override
        public void run() {
            // Sent before the login, so listeners know initialisation began while the connect may
            // still take time.
            push(DataKind.Report, ReportKind.InitJustStart.getIdentify(), new ArrayList<Bundle>());
            // Host and port come from system properties, falling back to the ModemCommands
            // defaults.
            String host = System.getProperty("watermelon.modem.host", ModemCommands.DEFAULT_MODEM_IP);
            String port = System.getProperty("watermelon.modem.port", String.valueOf(ModemCommands.DEFAULT_TELNET_PORT));
            TelnetSession s = new TelnetSession(host, port, ModemCommands.DEFAULT_USER, ModemCommands.DEFAULT_PASSWORD);
            // A session that logs in but reports no modem type counts as a failed login.
            if (!s.connect() || s.getModemType() == null) {
                s.disconnect();
                // After stopServer no error is reported, as the failure may come from the stop
                // itself.
                if (running) {
                    push(DataKind.Report, ReportKind.InitError.getIdentify(), note("Modem " + host + ":" + port, "no telnet login"));
                }
                return;
            }
            session = s;
            // Records the detected type in a system property for other readers.
            SystemProperties.set(ModemCommands.KEY_MODEM_TYPE, s.getModemType());
            long start = SystemClock.elapsedRealtime();
            boolean first = true;
            while (running) {
                if (!poll(s)) {
                    if (running) {
                        push(DataKind.Report, ReportKind.RunningError.getIdentify(), note("Modem telnet session", "no answer"));
                    }
                    break;
                }
                // InitSuccess goes out once, after the first complete poll and before its Time
                // message.
                if (first) {
                    push(DataKind.Report, ReportKind.InitSuccess.getIdentify(), new ArrayList<Bundle>());
                    first = false;
                }
                // arg2 carries milliseconds since the login.
                push(DataKind.Time, SystemClock.elapsedRealtime() - start, new ArrayList<Bundle>());
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    // An interrupt from stopServer ends the loop; the session is closed below.
                    break;
                }
            }
            s.disconnect();
        }

        private boolean poll(TelnetSession s) {
            boolean conexant = ModemCommands.MODEM_CONEXANT.equals(s.getModemType());
            Map<DataKind, List<Bundle>> read = new LinkedHashMap<DataKind, List<Bundle>>();
            // MODEM_CONEXANT modems use the get commands and a separate statistics command; other
            // types report counters in the same stats output, which is then parsed twice.
            List<String> stats = send(s, conexant ? ModemCommands.CMD_GET_DSL_PARAMS : ModemCommands.CMD_ADSL_STATS);
            List<String> counters = conexant ? send(s, ModemCommands.CMD_GET_DSL_STATS) : stats;
            List<String> pvc = send(s, conexant ? ModemCommands.CMD_GET_ATM_VC_INTF : ModemCommands.CMD_WAN_SHOW);
            List<String> modes = send(s, conexant ? ModemCommands.CMD_GET_DSL_CONFIG : ModemCommands.CMD_ADSL_PROFILE_SHOW);
            // Any unanswered command fails the whole poll, so nothing from a partial round is
            // stored or pushed.
            if (stats == null || counters == null || pvc == null || modes == null) {
                return false;
            }
            Map<String, String> fields = fields(stats);
            read.put(DataKind.Condtion, condition(fields));
            // Only MODEM_BROADCOM_VD adds the link-mode and VDSL2-profile rows.
            read.put(DataKind.Params, params(stats, fields, ModemCommands.MODEM_BROADCOM_VD.equals(s.getModemType())));
            read.put(DataKind.ErrorStatistics, errors(fields(counters)));
            read.put(DataKind.Pvc, pvcs(pvc));
            read.put(DataKind.ModemMode, switches(modes));
            if (!conexant) {
                // Order matters: outs.get(k) is parsed as the k-th listing below.
                String[] cmds = {ModemCommands.CMD_ADSL_BITS, ModemCommands.CMD_ADSL_SNR, ModemCommands.CMD_ADSL_HLOG,
                        ModemCommands.CMD_ADSL_QLN, ModemCommands.CMD_ADSL_PB_PARAMS, ModemCommands.CMD_ADSL_VENDOR};
                List<List<String>> outs = new ArrayList<List<String>>();
                for (String cmd : cmds) {
                    List<String> out = send(s, cmd);
                    if (out == null) {
                        return false;
                    }
                    outs.add(out);
                }
                read.put(DataKind.ChannelBits, tones(outs.get(0)));
                read.put(DataKind.SNRinfo, tones(outs.get(1)));
                read.put(DataKind.HLOGinfo, tones(outs.get(2)));
                read.put(DataKind.QLNinfo, tones(outs.get(3)));
                read.put(DataKind.PbParam, bands(outs.get(4)));
                read.put(DataKind.DsLAN, keyValues(fields(outs.get(5))));
            }
            // LinkedHashMap keeps insertion order, so kinds reach the handler in parse order; each
            // is stored even after a stop but pushed only while running.
            for (Map.Entry<DataKind, List<Bundle>> e : read.entrySet()) {
                synchronized (reports) {
                    reports.put(e.getKey(), e.getValue());
                }
                if (running) {
                    push(e.getKey(), 0, e.getValue());
                }
            }
            return true;
        }

        private List<String> send(TelnetSession s, String cmd) {
            // Shares the lock with setParams; after a stop it returns null without sending, which
            // makes poll fail at once.
            synchronized (s) {
                return running ? s.sendCommand(cmd) : null;
            }
        }
    }

    /** "Label: value" lines, the label trimmed, the value the rest of the line trimmed. */
    static Map<String, String> fields(List<String> lines) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String line : lines) {
            // Splits at the first colon, so values may contain colons; lines with no colon or
            // starting with one are skipped, and a repeated label keeps its last value.
            int i = line.indexOf(':');
            if (i > 0) {
                // "SNR (dB):  6.1   7.2" maps "SNR (dB)" to "6.1   7.2".
                map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return map;
    }

    static List<Bundle> condition(Map<String, String> fields) {
        Bundle b = new Bundle();
        // DISPLAY_LABELS and KEY_LABELS are parallel: a label found at index i is stored under key
        // i.
        for (int i = 0; i < ParamLabels.DISPLAY_LABELS.length; i++) {
            if (fields.containsKey(ParamLabels.DISPLAY_LABELS[i])) {
                b.putString(ParamLabels.KEY_LABELS[i], fields.get(ParamLabels.DISPLAY_LABELS[i]));
            }
        }
        // Broadcom names the state "Status" and the standard "Mode"
        String oper = ParamLabels.KEY_LABELS[ParamLabels.ParamId.idOperStatus.ordinal()];
        String conn = ParamLabels.KEY_LABELS[ParamLabels.ParamId.idConnStandard.ordinal()];
        String std = ParamLabels.KEY_LABELS[ParamLabels.ParamId.idStandard.ordinal()];
        // The fallbacks only fill keys the labelled lookup left unset; "Mode" fills both the
        // connection standard and the standard.
        if (!b.containsKey(oper) && fields.containsKey("Status")) {
            b.putString(oper, fields.get("Status"));
        }
        if (fields.containsKey("Mode")) {
            if (!b.containsKey(conn)) {
                b.putString(conn, fields.get("Mode"));
            }
            if (!b.containsKey(std)) {
                b.putString(std, fields.get("Mode"));
            }
        }
        String times = ParamLabels.ACTIVED_TIMES_LABELS[ParamLabels.ActivedTimesId.idActivedTimes.ordinal()];
        // Stored under its display label, not under a KEY_LABELS key.
        if (fields.containsKey(times)) {
            b.putString(times, fields.get(times));
        }
        List<Bundle> list = new ArrayList<Bundle>();
        // Always exactly one Bundle, empty when no label matched.
        list.add(b);
        return list;
    }

    /** Down and up columns of a two-column field; {"0","0"} when absent. */
    private static String[] columns(Map<String, String> fields, String label) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // The label match ignores case; a value with fewer than two tokens falls through to
            // the next entry and finally to zeros.
            if (e.getKey().equalsIgnoreCase(label)) {
                // "6.1 7.2" returns down 6.1 and up 7.2.
                String[] t = e.getValue().split("\\s+");
                if (t.length >= 2) {
                    return new String[]{t[0], t[1]};
                }
            }
        }
        return new String[]{"0", "0"};
    }

    private static Bundle row(String name, String up, String down) {
        Bundle b = new Bundle();
        b.putString(ModemCommands.ModemKeys.PhyKeys.PhyAlarmKeys.KEY_PHY_NAME, name);
        b.putString(ModemCommands.ModemKeys.PhyKeys.PhyAlarmKeys.KEY_PHY_UP, up);
        b.putString(ModemCommands.ModemKeys.PhyKeys.PhyAlarmKeys.KEY_PHY_DOWN, down);
        return b;
    }

    static List<Bundle> params(List<String> lines, Map<String, String> fields, boolean vdsl) {
        long[] fast = {0, 0}, intr = {0, 0}, max = {0, 0};
        for (String line : lines) {
            Matcher m = RATES.matcher(line);
            if (m.find()) {
                // A line starting with "Max" is the maximum rate, one containing INTR the
                // interleaved rate, any other the fast channel; a later match overwrites an
                // earlier one, and missing lines leave zeros.
                long[] r = line.startsWith("Max") ? max : line.contains("INTR") ? intr : fast;
                // r[0] is upstream and r[1] downstream, in the pattern's group order.
                r[0] = Long.parseLong(m.group(1));
                r[1] = Long.parseLong(m.group(2));
            }
        }
        String[] snr = columns(fields, "SNR (dB)");
        List<Bundle> list = new ArrayList<Bundle>();
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_FAST_CHANNEL_RATE, "" + fast[0], "" + fast[1]));
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_INTERLEAVED_RATE, "" + intr[0], "" + intr[1]));
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_MAX_SPEED, "" + max[0], "" + max[1]));
        // Share of the maximum in whole percent: fast 1000 plus interleaved 0 over max 2000 gives
        // "50%".
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_BI, ratio(fast[0] + intr[0], max[0]),
                ratio(fast[1] + intr[1], max[1])));
        // columns yields down first while row takes up first, hence the swapped indexes.
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_SNR_MARGIN, snr[1], snr[0]));
        String[] attn = columns(fields, "Attn(dB)");
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_LINE_ATTN, attn[1], attn[0]));
        String[] pwr = columns(fields, "Pwr(dBm)");
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_TX_POWER, pwr[1], pwr[0]));
        if (vdsl) {
            // link mode and profile are VDSL rows; ADSL records hold the other eight
            list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_LINK_MODE, text(fields, "Mode"), ""));
            list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_VDSL2_PROFILE, text(fields, "VDSL2 Profile"), ""));
        }
        // Quality is judged from the downstream margin only; the list has eight rows, ten for the
        // VDSL type.
        list.add(row(ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_YWZL, quality(snr[0]), ""));
        return list;
    }

    private static String text(Map<String, String> fields, String label) {
        String v = fields.get(label);
        return v == null ? "-" : v;
    }

    private static String ratio(long rate, long max) {
        // A zero or negative maximum gives "0", with no percent sign, instead of dividing by zero;
        // the quotient truncates, so 1999 of 2000 gives "99%".
        return max <= 0 ? "0" : (rate * 100 / max) + "%";
    }

    /** Service quality from the downstream SNR margin. */
    private static String quality(String snrDown) {
        double snr;
        try {
            snr = Double.parseDouble(snrDown);
        } catch (NumberFormatException e) {
            // Only a non-numeric margin is unknown; a missing column arrives as "0" and rates as
            // bad.
            return ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_UPSTREAM_QOS_UNKNOWN;
        }
        // Thresholds in dB: 10.5 is good, exactly 6 is normal, 5.9 is bad.
        if (snr >= 12) {
            return ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_UPSTREAM_QOS_PERFECT;
        } else if (snr >= 9) {
            return ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_UPSTREAM_QOS_GOOD;
        } else if (snr >= 6) {
            return ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_UPSTREAM_QOS_NORMAL;
        }
        return ModemCommands.ModemKeys.VdslLineKeys.VdslLineFields.KEY_UPSTREAM_QOS_BAD;
    }

    static List<Bundle> errors(Map<String, String> fields) {
        List<Bundle> list = new ArrayList<Bundle>();
        for (String key : ERROR_KEYS) {
            String[] c = columns(fields, key);
            // Row names are "NameVl_" plus the label, such as NameVl_CRC; absent counters give 0
            // both ways.
            list.add(row("NameVl_" + key, c[1], c[0]));
        }
        return list;
    }

    /** "tone value" rows of the Bits/SNR/Hlog/QLN listings; a tone is 4.3125 kHz wide. */
    static List<Bundle> tones(List<String> lines) {
        List<Bundle> list = new ArrayList<Bundle>();
        for (String line : lines) {
            String[] t = line.trim().split("\\s+");
            // Only lines of exactly two tokens, a whole tone index and a signed decimal value,
            // count; headers and blank lines drop out.
            if (t.length == 2 && t[0].matches("\\d+") && t[1].matches("-?[\\d.]+")) {
                Bundle b = new Bundle();
                b.putString(ModemCommands.ModemKeys.ChannelKeys.FrequencyKeys.KEY_NAME, t[0]);
                b.putString(ModemCommands.ModemKeys.ChannelKeys.FrequencyKeys.KEY_FREQUENCY,
                        String.valueOf(Integer.parseInt(t[0]) * 4.3125));
                b.putString(ModemCommands.ModemKeys.ChannelKeys.FrequencyKeys.KEY_VALUE, t[1]);
                list.add(b);
            }
        }
        return list;
    }

    /** The band table of "adsl info --pbParams": a "Band Status" header naming U0..D4, then one line a quantity. */
    static List<Bundle> bands(List<String> lines) {
        String[] names = null;
        Map<String, String[]> values = new HashMap<String, String[]>();
        for (String line : lines) {
            int i = line.indexOf(':');
            if (line.contains("Band Status")) {
                // Everything after the "Band Status" text, colons removed and split on whitespace,
                // names the columns.
                names = line.substring(line.indexOf("Band Status") + 11).trim().replace(":", "").split("\\s+");
            } else if (i > 0) {
                // Other labelled lines map a quantity to its per-band tokens; a header line is
                // never stored as values.
                values.put(line.substring(0, i).trim(), line.substring(i + 1).trim().split("\\s+"));
            }
        }
        List<Bundle> list = new ArrayList<Bundle>();
        // Without a header no rows are built, whatever values were read.
        if (names == null) {
            return list;
        }
        String[][] keys = {{"Line Attenuation(dB)", ModemCommands.ModemKeys.LineBandKeys.LineBandFields.KEY_BAND_ATTENUATION},
                {"SNR Margin(dB)", ModemCommands.ModemKeys.LineBandKeys.LineBandFields.KEY_BAND_SNR},
                {"TX Power(dBm)", ModemCommands.ModemKeys.LineBandKeys.LineBandFields.KEY_TX_POWER}};
        for (int n = 0; n < names.length; n++) {
            Bundle b = new Bundle();
            b.putString(ModemCommands.ModemKeys.LineBandKeys.LineBandFields.KEY_NAME, names[n]);
            for (String[] k : keys) {
                String[] v = values.get(k[0]);
                // Column n of each quantity, or "-" when that quantity is missing or has fewer
                // columns.
                b.putString(k[1], v != null && n < v.length ? v[n] : "-");
            }
            list.add(b);
        }
        return list;
    }

    static List<Bundle> keyValues(Map<String, String> fields) {
        List<Bundle> list = new ArrayList<Bundle>();
        // One row per field, in the order the lines were read.
        for (Map.Entry<String, String> e : fields.entrySet()) {
            Bundle b = new Bundle();
            b.putString(ModemCommands.ModemKeys.KeyValueKeys.KeyValueFields.KEY_NAME, e.getKey());
            b.putString(ModemCommands.ModemKeys.KeyValueKeys.KeyValueFields.KEY_VALUE, e.getValue());
            list.add(b);
        }
        return list;
    }

    /** "name Enabled|Disabled" lines of the profile listing. */
    static List<Bundle> switches(List<String> lines) {
        List<Bundle> list = new ArrayList<Bundle>();
        for (String line : lines) {
            String t = line.trim();
            // Splits at whichever of the last space or last tab comes later: "G.Dmt\tEnabled"
            // gives name G.Dmt and value Enabled.
            int i = t.lastIndexOf(' ') < t.lastIndexOf('\t') ? t.lastIndexOf('\t') : t.lastIndexOf(' ');
            // A line with no blank after trimming has no value and is skipped.
            String value = i > 0 ? t.substring(i + 1) : "";
            if (value.equals("Enabled") || value.equals("Disabled")) {
                Bundle b = new Bundle();
                b.putString(ModemCommands.ModemKeys.KeyValueKeys.KeyValueFields.KEY_NAME, t.substring(0, i).trim());
                b.putString(ModemCommands.ModemKeys.KeyValueKeys.KeyValueFields.KEY_VALUE, value);
                list.add(b);
            }
        }
        return list;
    }

    /** "name vpi vci state [ip]" rows of the PVC listing. */
    static List<Bundle> pvcs(List<String> lines) {
        List<Bundle> list = new ArrayList<Bundle>();
        for (String line : lines) {
            String[] t = line.trim().split("\\s+");
            // A row needs name, vpi, vci and state, with the name matching PVC_NAME in full;
            // "aal5-1 0 35 Up" gives an empty ip.
            if (t.length >= 4 && PVC_NAME.matcher(t[0]).matches()) {
                Bundle b = new Bundle();
                b.putString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_NAME, t[0]);
                b.putString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_VPI, t[1]);
                b.putString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_VCI, t[2]);
                b.putString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_STATE, t[3]);
                b.putString(ModemCommands.ModemKeys.PvcGroup.PvcKeys.KEY_IP, t.length > 4 ? t[4] : "");
                list.add(b);
            }
        }
        return list;
    }
}
