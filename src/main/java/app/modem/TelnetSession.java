package app.modem;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;

/**
 * This class is responsible of establishing a telnet connection with the modem.
 * Also sends commands to modem and returns responses.
 * Uses a PrintStream to write to the modem.
 */
public class TelnetSession {
    /**
     * Log tag.
     */
    private static final String TAG = "CONNECTOR";

    /**
     * Default port for telnet connection.
     */
    private static final int TELNET_PORT = 23;

    /**
     * Prompt of modem Broadcom.
     */
    private static final String PROMPT_BROADCOM = ">";

    /**
     * Prompt of modem Conexant.
     */
    private static final String PROMPT_CONEXANT = "$";

    /**
     * Default timeout for telnet commands.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Prompt to show in modem.
     */
    private static String prompt;

    /**
     * Telnet client.
     */
    private TelnetClient client;

    /**
     * Instance of {@link PrintStream} writer.
     */
    private PrintStream writer;

    /**
     * Instance of {@link InputStream} reader.
     */
    private InputStream reader;

    /**
     * Modem type, normally these values are detected in the login process on {@link #detectModemType(List)}.
     */
    private String modemType;

    /**
     * Host to connect to.
     */
    private String host;

    /**
     * Port to connect to.
     */
    private String port;

    private String user;

    /**
     * Password.
     */
    private String password;

    // ================== CONSTRUCTORS ===========================
    /**
     * Constructor with all parameters.
     *
     * @param host IP address or URL
     * @param port host port
     * @param user user for login
     * @param password password for login
     */
    public TelnetSession(String host, String port, String user, String password) {
        // The port is kept as text and parsed in connect. A non-numeric port makes connect return
        // false.
        client = new TelnetClient();
        modemType = null;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * Constructor using default port.
     *
     * @param host IP address or URL
     * @param user user for login
     * @param password password for login
     */
    public TelnetSession(String host, String user, String password) {
        client = new TelnetClient();
        modemType = null;
        this.host = host;
        port = String.valueOf(TELNET_PORT);
        this.user = user;
        this.password = password;
    }

    // ================== PRIVATE METHODS ===========================
    /**
     * When telnet is connected modem send an header indicating its type.<br />
     * This method will process this header and return the type.
     *
     * @param modemMesg All header that was sent from modem, one by String.
     * @return type of modem.
     * @see {@link ModemCommands#MODEM_BROADCOM}
     * @see {@link ModemCommands#MODEM_CONEXANT}
     */
    private String detectModemType(List<String> modemMesg) {
        // Scans from the last line backwards, so the latest matching header line wins. prompt is
        // static and is shared by every session. If no line matches, modemType stays null and
        // prompt keeps whatever an earlier session set.
        int index = modemMesg.size();
        while (index > 0) {
            index--;
            if (modemMesg.get(index).contains("BCM963268")
                || modemMesg.get(index).contains("BCM963381")
                || modemMesg.get(index).contains("BCM963136")) {
                modemType = ModemCommands.MODEM_BROADCOM_VD;
                prompt = PROMPT_BROADCOM;
                break;
            } else if (modemMesg.get(index).contains("Conexant")) {
                modemType = ModemCommands.MODEM_CONEXANT;
                prompt = PROMPT_CONEXANT;
                break;
            } else if (modemMesg.get(index).contains("BCM96338")) {
                modemType = ModemCommands.MODEM_BROADCOM;
                prompt = PROMPT_BROADCOM;
                break;
            }
        }
        return modemType;
    }

    /**
     * The purpose of this method is read the {@link #reader} until end string is detected.<br />
     * Reads only one character at time.
     *
     * @param end a {@link String} to search when to stop the search.
     * @return {@link List} list with each line of modem logs.
     */
    private List<String> readUntil(String end) {
        try {
            // An empty end throws here and the method returns null. The full endsWith test runs
            // only when the last character of end arrives. Reads block until end appears.
            char last = end.charAt(end.length() - 1);
            StringBuffer sb = new StringBuffer();
            char ch = 0;
            while (true) {
                int c = reader.read();
                if (c < 0) {
                    // the modem closed the session: end instead of reading EOF forever
                    throw new java.io.EOFException();
                }
                ch = (char) c;
                sb.append(ch);
                if (ch == last) {
                    if (sb.toString().endsWith(end)) {
                        break;
                    }
                }
            }
            String mesg = sb.toString();
            List<String> listmodemMesg = new ArrayList<String>();
            if (mesg.length() > 0) {
                // Runs of CR/LF collapse into one split, so blank lines are dropped. A leading
                // line break yields an empty first element.
                String[] temp_msg = mesg.split("[\r|\n]+");
                for (int i = 0; i < temp_msg.length; i++) {
                    XLog.debug(TAG, temp_msg[i]);
                    listmodemMesg.add(temp_msg[i]);
                }
            }
            return listmodemMesg;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error gives null, including a null end when no modem type was detected.
            return null;
        }
    }

    /**
     * Write a command in {@link #writer}}.
     *
     * @param cmd
     */
    private void writeLine(String cmd) {
        try {
            writer.println(cmd);
            writer.flush();
            XLog.debug(TAG, "Write:" + cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================== PUBLIC METHODS ===========================
    /**
     * Method to send a command to modem and return a list with each line returned by the modem.
     *
     * @param cmd telnet command to send to modem.
     * @return a {@link List} with each line returned by the modem.
     */
    public List<String> sendCommand(String cmd) {
        try {
            writeLine(cmd);
            // Depends on connect having detected the modem type first. Otherwise prompt may be
            // null, and the result is null.
            return readUntil(prompt);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Connect to modem with params defined in object creation.
     *
     * @return true if connection was established.
     */
    public boolean connect() {
        client.setDefaultTimeout(TIMEOUT_MS);
        client.setConnectTimeout(TIMEOUT_MS);
        try {
            client.connect(host, Integer.parseInt(port));

            reader = client.getInputStream();
            writer = new PrintStream(client.getOutputStream());

            // Login modem
            List<String> listmodemMesg = readUntil("ogin:");
            if (listmodemMesg == null) {
                return false;
            }
            detectModemType(listmodemMesg);
            writeLine(user);
            if (readUntil("assword:") == null) {
                return false;
            }
            writeLine(password);
            if (readUntil(prompt) == null) {
                return false;
            }
            // readUntil reports errors only by returning null. This returns true once every login
            // step has read its expected text.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This method is responsible of disconnect from modem.
     */
    public void disconnect() {
        try {
            client.disconnect();
            XLog.debug(TAG, "Disconnect---finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================== GETTERS MODEM ===========================
    /**
     * Method to know the type of modem connected.
     *
     * @return a string with values {@link ModemCommands#MODEM_BROADCOM}, {@link ModemCommands#MODEM_BROADCOM_VD}
     *         or {@link ModemCommands#MODEM_CONEXANT}, or null if not detected
     */
    public String getModemType() {
        return modemType;
    }

    /**
     * Check if telnet is connected.
     *
     * @return true if it's connected.
     */
    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Check if telnet socket is opened.
     *
     * @return true if it's opened.
     */
    public boolean isSocketOpen() {
        return client.isAvailable();
    }
}
