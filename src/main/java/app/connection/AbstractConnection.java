/*
 * Runs a telnet session over the streams and queue inherited from BaseConnection. connect builds
 * the TelnetClient once, opens the socket, hands its streams to the base class and starts an
 * IdleWatchdog; send writes commands and receive gathers replies from dataQueue. send, receive and
 * connect stamp lastActivityMs, which the watchdog thread reads to decide when to call onIdle.
 * disconnect stops the watchdog and closes the socket but keeps the client for a later connect.
 */
package app.connection;

import static java.lang.System.currentTimeMillis;

import app.core.support.connection.BaseConnection;
import app.core.support.connection.Connection;

import com.ralvivan.support.util.Logger;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

abstract class AbstractConnection extends BaseConnection implements Connection {
    private static String TAG = "b.d.u.r.g.a";
    private TelnetClient telnet;

    private boolean checkIdle = true;
    private long idleTimeoutMs = 20000L;
    private long lastActivityMs = 0L;
    private IdleWatchdog watchdog;

    /**
     * Returns as soon as any terminator appears anywhere in the accumulated text; chunks are
     * decoded with the platform charset. The timeout is checked only after a 500 ms poll comes
     * back empty, so with timeout 3000 and a silent peer it returns on the first empty poll at or
     * after 3000 ms, and with no terminators given only the timeout ends it.
     */
    private void readUntil(StringBuilder sb, long timeout, String... ends) throws InterruptedException {
        long time = currentTimeMillis();
        do {
            byte[] buffera = this.dataQueue.poll(500, TimeUnit.MILLISECONDS);
            if (buffera != null) {
                sb.append(new String(buffera));
                String ssb = sb.toString();
                for (String end : ends) {
                    if (ssb.contains(end)) {
                        return;
                    }
                }
            } else if (currentTimeMillis() - time >= timeout) {
                return;
            }
        } while (true);
    }

    /**
     * Offers VT100 and a 256x1024 window when the peer asks, and requests echo and
     * suppress-go-ahead; on an option or buffer error it calls onError and returns null.
     */
    private TelnetClient createTelnetClient() {
        TelnetClient telnet = new TelnetClient();
        telnet.setConnectTimeout(5000);
        TerminalTypeOptionHandler ttm = new TerminalTypeOptionHandler("VT100", false, false, true, false);
        WindowSizeOptionHandler ttto = new WindowSizeOptionHandler(256, 1024, false, false, true, false);
        EchoOptionHandler sm = new EchoOptionHandler(true, true, true, false);
        SuppressGAOptionHandler gm = new SuppressGAOptionHandler(true, true, true, true);
        try {
            telnet.setReceiveBufferSize(131072);
            telnet.setSendBufferSize(65536);
            telnet.addOptionHandler(ttm);
            telnet.addOptionHandler(ttto);
            telnet.addOptionHandler(sm);
            telnet.addOptionHandler(gm);
        } catch (InvalidTelnetOptionException | IOException e) {
            Logger.info(TAG, "建立链接失败", e);
            onError(e);
            return null;
        }
        return telnet;
    }

    @Override
    public final String receive(long timeout, String... ends) throws IOException, InterruptedException {
        if (closed) {
            throw new IOException();
        }
        StringBuilder sb = new StringBuilder();
        readUntil(sb, timeout, ends);
        // Even a timed-out, empty read counts as activity for the watchdog.
        lastActivityMs = currentTimeMillis();
        String msg = sb.toString();
        Logger.info(TAG, "收到命令-->" + msg);
        return msg;
    }

    @Override
    public final void send(String msg) throws IOException {
        Logger.info(TAG, "发送命令-->" + msg);
        clearCache();
        if (!isNetworkReady()) {
            throw new IOException("no connection");
        }
        // Each command ends with the platform line separator and is encoded with the platform
        // charset; onCommandSent sees it with the separator attached.
        msg += System.getProperty("line.separator");
        outputStream.write(msg.getBytes());
        outputStream.flush();
        lastActivityMs = currentTimeMillis();
        onCommandSent(msg);
    }

    @Override
    public void setIdleTimeout(TimeUnit unit, long timeout) {
        long timeoutMs = unit.toMillis(timeout);
        // Shorter values are ignored and the old timeout stays: 10 s gives 10000 and is dropped, 1
        // min gives 60000 and is kept.
        if (timeoutMs < 20000L) {
            return;
        }
        this.idleTimeoutMs = timeoutMs;
    }

    @Override
    public void setCheckIdle(boolean checkIdle) {
        this.checkIdle = checkIdle;
    }

    @Override
    public final boolean isConnected() {
        return telnet != null && telnet.isConnected() && telnet.isAvailable();
    }

    @Override
    public final synchronized void disconnect() {
        if (checkIdle && watchdog != null) {
            watchdog.cancel();
            watchdog.interrupt();
            watchdog = null;
        }
        // This is BaseConnection's release, not a subclass override, so the LanConnection and
        // WifiConnection network teardown doesn't run here.
        super.release();
        if (telnet != null && telnet.isConnected()) {
            try {
                telnet.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void connect() throws IOException {
        if (telnet == null) {
            telnet = createTelnetClient();
            onClientCreated();
        }
        telnet.connect(System.getProperty("watermelon.onu.host", "192.168.2.1"), Integer.getInteger("watermelon.onu.port", 23));
        // Reads block without limit; receive bounds its waiting with its own poll loop.
        telnet.setSoTimeout(0);
        inputStream = telnet.getInputStream();
        outputStream = telnet.getOutputStream();
        if (checkIdle && watchdog == null) {
            watchdog = new IdleWatchdog();
            watchdog.start();
        }
        // Resetting the stamp keeps a reused watchdog from firing at once on a stale time.
        lastActivityMs = currentTimeMillis();
        super.onStreamsOpened();
        onConnected();
    }

    @Override
    public void setup() throws IOException {}

    private class IdleWatchdog extends Thread {
        boolean running = true;

        public void cancel() {
            running = false;
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            Logger.verbose(TAG, "开始检查空闲状态");
            while (checkIdle && !isInterrupted() && running) {
                long now = currentTimeMillis();
                // Moving the stamp to now spaces the repeats: with 20000 ms and no traffic, the
                // first 2 s check that sees more than 20000 ms is at 22000 ms, so onIdle fires
                // about every 22 s.
                if (now - lastActivityMs > idleTimeoutMs) {
                    onIdle();
                    lastActivityMs = now;
                }
                try {
                    Thread.sleep(2 * 1000L);
                } catch (InterruptedException e) {
                    break;
                }
            }
            Logger.verbose(TAG, "结束检查空闲状态");
        }
    }
}
