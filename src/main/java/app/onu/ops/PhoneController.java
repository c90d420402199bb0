/*
 * Drives a telephone module over a serial port: a lazily created singleton maps each operation of
 * OnuExtendedOperations to one fixed request frame, sends it through the nested Commander and
 * checks the matching acknowledgement. Commander owns the SerialLink, registers one reusable task
 * per request code and installs a decoder that cuts 5-byte reply frames out of the receive buffer.
 * readSignal opens a fresh Commander and selfTest closes and drops it. Every operation that talks
 * to the module throws IllegalStateException until readSignal has succeeded. Ringing start and end
 * frames reach the caller through a RingingListener set with setListener.
 */
package app.onu.ops;

import app.device.DeviceInfo;

import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.SerialLink;
import com.ralvivan.support.util.SerialLink.Bytes;
import com.ralvivan.support.util.Tasks;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Holds two pieces of state: the device settings, read once in the private constructor, and the
 * current Commander, which is null before readSignal, after selfTest, and after a failed open.
 */
public final class PhoneController implements OnuExtendedOperations {
    private static String TAG = "b.d.u.n.c";
    /**
     * Number of attempts per command, including the first, used by the one-argument retryCall.
     */
    private static final int RETRY_COUNT = 3;
    private DeviceInfo settings;
    /**
     * Replaced by readSignal and set to null by selfTest; every command method checks it before
     * use.
     */
    private Commander commander;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static PhoneController getInstance() {
        if (instance == null) {
            instance = new PhoneController();
        }
        return instance;
    }

    private static PhoneController instance;

    /**
     * Installs the listener on the ringing task and starts that task's listening; it needs an open
     * Commander.
     */
    @Override
    public void setListener(RingingListener listener) {
        Logger.error(TAG, "sendRingingHookAck");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        commander.listenRinging(listener);
    }

    /**
     * Sends the dial-3 request with up to RETRY_COUNT attempts on timeout. A reply whose code
     * differs from the dial-3 ack still returns true and only skips the log line; only a missing
     * reply counts as failure, surfacing as TimeoutException after the last attempt.
     */
    @Override
    public boolean connect() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial3");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        // The anonymous Call is re-run by retryCall after each TimeoutException and is never
        // re-run after any other exception.
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial32()) {
                    Logger.error("SDK", "sendDial3");
                }
                return true;
            }
        });
        return res;

    }

    /**
     * Same pattern as connect, with the dial-7 request and its ack.
     */
    @Override
    public boolean disconnect() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial7");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial72()) {
                    Logger.error("SDK", "sendDial7");
                }
                return true;
            }
        });
        return res;

    }

    /**
     * Same pattern as connect, with the star request and its ack.
     */
    @Override
    public boolean isConnected() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDialStar");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDialStar2()) {
                    Logger.error("SDK", "sendDialStar");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-4 request and its ack.
     */
    @Override
    public boolean isReady() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial4");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial42()) {
                    Logger.error("SDK", "sendDial4");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Opens the link. Any existing Commander is closed first, so a repeated call reopens the port
     * rather than opening it twice. powerUpPhone runs before the new link is created and opened.
     * On IOException, selfTest powers down and clears commander before the exception is rethrown,
     * so later command calls then fail with IllegalStateException.
     */
    @Override
    public boolean readSignal() throws IOException {
        Logger.error(TAG, "initPhone:in");
        if (commander != null) {
            Logger.error(TAG, "init:myCommander!=null");
            commander.close();
        }
        settings.powerUpPhone();
        commander = new Commander();
        try {
            commander.connect();
            Logger.error(TAG, "initPhone:success");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "initPhone:failed");
            selfTest();
            throw e;
        }
    }

    /**
     * Sends the disconnect-mode request. Unlike the dial methods, an ack that does not match
     * throws IllegalStateException, and that exception is not retried; only timeouts are.
     */
    @Override
    public boolean isSynced() throws IOException, TimeoutException {
        Logger.error(TAG, "setDisconnPhoneMode");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.setDisconnPhoneMode2()) {
                    Logger.error("SDK", "setDisconnPhoneMode");
                } else {
                    throw new IllegalStateException("setDisconnPhoneMode失败");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-0 request and its ack.
     */
    @Override
    public boolean isBusy() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial0");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial02()) {
                    Logger.error("SDK", "sendDial0");
                }
                return true;
            }
        });

        return res;

    }

    /**
     * Needs no Commander; it delegates to the settings object and returns true in every case.
     */
    @Override
    public boolean isAvailable() {
        settings.refreshPhone();
        return true;
    }

    /**
     * Closes and forgets the current Commander when there is one, then powers down. It can be
     * called with no Commander, and readSignal also calls it after a failed open.
     */
    @Override
    public boolean selfTest() {
        Logger.error(TAG, "uninitPhone:in");
        if (commander != null) {
            Logger.error(TAG, "uninit:myCommander!=null");
            commander.close();
            commander = null;
        }
        settings.powerDownPhone();
        Logger.error(TAG, "uninitPhone:uninit");
        return true;
    }

    /**
     * Same pattern as connect, with the dial-8 request and its ack.
     */
    @Override
    public boolean isEnabled() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial8");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial82()) {
                    Logger.error("SDK", "sendDial8");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-1 request and its ack.
     */
    @Override
    public boolean isFaulted() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial1");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial12()) {
                    Logger.error("SDK", "sendDial1");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Sends the ringing-hook-ack request, which is registered with no expected reply. It does not
     * wait for an answer, so it returns true and never times out.
     */
    @Override
    public boolean measurePower() throws IOException, TimeoutException {
        Logger.error(TAG, "sendRingingHookAck");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() {
                if (commander.sendRingingHookAck2()) {
                    Logger.error("SDK", "sendRingingHookAck");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-9 request and its ack.
     */
    @Override
    public boolean clearAlarms() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial9");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial92()) {
                    Logger.error("SDK", "sendDial9");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Sends the phone-mode request. A mismatched ack throws IllegalStateException at once; a
     * timeout is retried up to RETRY_COUNT attempts.
     */
    @Override
    public boolean fetchInventory() throws IOException, TimeoutException {
        Logger.error(TAG, "setPonMode");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }

        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.setPhoneMode2()) {
                    Logger.error("SDK", "setPhoneMode");
                } else {
                    throw new IllegalStateException("setPhoneMode失败");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-5 request and its ack.
     */
    @Override
    public boolean checkStatus() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial0");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial52()) {
                    Logger.error("SDK", "sendDial5");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-2 request and its ack.
     */
    @Override
    public boolean isLinkUp() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial2");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial22()) {
                    Logger.error("SDK", "sendDial2");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the pound request and its ack.
     */
    @Override
    public boolean isRegistered() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial0");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDialPound2()) {
                    Logger.error("SDK", "sendDialPound");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Same pattern as connect, with the dial-6 request and its ack.
     */
    @Override
    public boolean verifyLink() throws IOException, TimeoutException {
        Logger.error(TAG, "sendDial6");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.sendDial62()) {
                    Logger.error("SDK", "sendDial6");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Sends the on-hook request. A mismatched ack throws IllegalStateException; timeouts are
     * retried.
     */
    @Override
    public boolean isOnline() throws IOException, TimeoutException {
        Logger.error(TAG, "setOnHook");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.setOnHook2()) {
                    Logger.error("SDK", "setOnHook");
                } else {
                    throw new IllegalStateException("setOnHook失败");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * Sends the off-hook request. A mismatched ack throws IllegalStateException; timeouts are
     * retried.
     */
    @Override
    public boolean reboot() throws IOException, TimeoutException {
        Logger.error(TAG, "setOffHook");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        Boolean res = retryCall(new Call<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException {
                if (commander.setOffHook2()) {
                    Logger.error("SDK", "setOffHook");
                } else {
                    throw new IllegalStateException("setOffHook失败");
                }
                return true;
            }
        });
        return res;
    }

    /**
     * 私有构造
     */
    private PhoneController() {
        // No link is opened here; readSignal creates the Commander, so construction never touches
        // the serial port.
        this.settings = DeviceInfo.getInstance();
        commander = null;
    }

    /**
     * 和底板的串口通讯模块，把所有与串口通讯有关的都封装在这里
     */
    private final static class Commander {
        /**
         * One instance is registered per request code and executed again on each send. The request
         * bytes are built once in the constructor, so the argument passed to execute is ignored by
         * buildRequest; that is why sendRequest can pass null.
         */
        private static final class SendTask extends Tasks.CommandTask<ResponseCode, ResponseFrame, RequestCode, ResponseFrame> {
            RequestBuilder request;

            SendTask(RequestCode requestCode, byte param, ResponseCode... evidentResponse) {
                // The given acknowledgement codes are the replies this task waits for; an empty
                // list means no reply is expected.
                super(250L, Tasks.Task.AbortMode.Unabort, Tasks.Task.Abortability.Unabortable, evidentResponse);
                request = new RequestBuilder(requestCode, param);
            }

            @Override
            protected byte[] buildRequest(RequestCode uselessParam) {
                return request.toBytes();
            }

            @Override
            protected ResponseFrame parseResult(ResponseFrame result) {
                return result;
            }

            @Override
            protected void finish() {
                super.finish();
                // Resets the task after the base finish so the same registered instance can run
                // the next request for its code.
                reset();
            }

        }

        /**
         * Listens for the ringing start and end codes passed to its constructor; execute starts
         * listening and returns null immediately.
         */
        private static final class RingingTask extends Tasks.ListenTask<ResponseCode, ResponseFrame, SerialLink.Empty, SerialLink.Empty> {

            RingingTask(ResponseCode... evidentResponse) {
                super(evidentResponse);
            }

            @Override
            public SerialLink.Empty execute(SerialLink.Empty uselessParam) {
                listen();
                return null;
            }

        }

        /**
         * 发送的命令
         */
        private enum RequestCode {
            /**
             * Each constant holds the two code bytes placed between the start and end markers of a
             * request frame. Dial requests share the first byte and differ only in the second.
             */
            setPhoneMode(0xda, 0xca),
            setOffHook(0xdb, 0xcb),
            setOnHook(0xdc, 0xcc),
            setWait4Ringing(0xff, 0xff),
            setDisconnPhoneMode(0xdf, 0xcf),
            sendDial0(0xef, 0x30),//拨号0
            sendDial1(0xef, 0x31),
            sendDial2(0xef, 0x32),
            sendDial3(0xef, 0x33),
            sendDial4(0xef, 0x34),
            sendDial5(0xef, 0x35),
            sendDial6(0xef, 0x36),
            sendDial7(0xef, 0x37),
            sendDial8(0xef, 0x38),
            sendDial9(0xef, 0x39),
            sendDialStar(0xef, 0x2A),
            sendDialPound(0xef, 0x23),
            sendRingingHookAck(0xde, 0xae);

            /**
             * The constants are fixed at class load, and getBytes hands out the array itself, so
             * callers must not write to it.
             */
            private RequestCode(int b0, int b1) {
                bytes[0] = (byte) b0;
                bytes[1] = (byte) b1;
            }

            private final byte[] bytes = new byte[2];

            public byte[] getBytes() {
                return bytes;
            }
        }

        /**
         * 应答的命令
         */
        public enum ResponseCode {
            /**
             * Dial acks carry the same two bytes as their requests. The mode and hook acks keep
             * the request's first byte and share the second byte 0xae. The two ringing codes
             * differ only in the first byte.
             */
            recvPhoneModeAck(0xda, 0xae),
            recvOffHookAck(0xdb, 0xae),
            recvOnHookAck(0xdc, 0xae),
            recvDisconnPhoneMode(0xdf, 0xae),
            recvDial0Ack(0xef, 0x30),//拨号0
            recvDial1Ack(0xef, 0x31),
            recvDial2Ack(0xef, 0x32),
            recvDial3Ack(0xef, 0x33),
            recvDial4Ack(0xef, 0x34),
            recvDial5Ack(0xef, 0x35),
            recvDial6Ack(0xef, 0x36),
            recvDial7Ack(0xef, 0x37),
            recvDial8Ack(0xef, 0x38),
            recvDial9Ack(0xef, 0x39),
            recvDialStarAck(0xef, 0x2A),
            recvDialPoundAck(0xef, 0x23),
            recvRingingStart(0xdd, 0xad),
            recvRingingEnd(0xde, 0xad);

            /**
             * Linear search over all constants comparing both bytes; the result is null when
             * nothing matches. The array must hold at least two bytes. For example, {0xef, 0x33}
             * yields recvDial3Ack.
             */
            public static ResponseCode fromBytes(byte[] responseBytes) {
                for (ResponseCode b : values()) {
                    if (b.getBytes()[0] == responseBytes[0]
                            && b.getBytes()[1] == responseBytes[1])
                        return b;
                }
                return null;
            }

            /**
             * True when both code bytes are equal, so two different constants never compare equal.
             * Both arguments must be non-null.
             */
            public static boolean sameResponse(ResponseCode response1,
                                               ResponseCode response2) {
                return response1.response[0] == response2.response[0]
                        && response1.response[1] == response2.getBytes()[1];
            }

            private ResponseCode(int b0, int b1) {
                this.response[0] = (byte) b0;
                this.response[1] = (byte) b1;
            }

            private final byte[] response = new byte[2];

            public byte[] getBytes() {
                return response;
            }

        }

        /**
         * Consumes bytes from the shared receive buffer and appends complete frames. A frame is 5
         * bytes: 0x55, two code bytes, one byte that is not checked, then 0x0d.
         */
        private static final class FrameParser extends SerialLink.FrameDecoder<ResponseFrame> {
            private static final String TAG = "PhoneProtocol";

            @Override
            public void decode(List<Byte> buffList, List<ResponseFrame> frameList) {
                if (Logger.isDebug()) {
                    Logger.info(TAG, "当前缓冲区字节：" + Bytes.listToHex(buffList));
                }
                byte[] frame;
                // Loops until fewer than 5 bytes remain after a 0x55 start byte, or the buffer is
                // empty; unused bytes stay in the buffer for the next call.
                while (true) {
                    // An empty buffer also enters this branch and returns at the size check that
                    // follows.
                    if (buffList.size() <= 0 || buffList.get(0) == 0x55) {
                        if (buffList.size() < 5) {
                            return;
                        }
                        // A 0x55 byte whose code is unknown, or whose fifth byte is not 0x0d, is
                        // treated as noise, and the scan resynchronises one byte later. For
                        // example, buffer 12 55 ef 33 00 0d drops 12 in the else branch, then cuts
                        // 55 ef 33 00 0d as recvDial3Ack.
                        if (ResponseCode.fromBytes(new byte[]{buffList.get(1),
                                buffList.get(2)}) == null
                                || buffList.get(4) != 0x0d) {
                            buffList.remove(0);
                            continue;
                        }
                        frame = Bytes.toArray(buffList, 0, 5);

                        // The frame bytes are removed only after they are copied, so the buffer
                        // never loses bytes that were not turned into a frame.
                        buffList.subList(0, 5).clear();

                        // A frame that fails the ResponseFrame checks is logged and discarded
                        // instead of stopping decoding of the bytes after it.
                        try {
                            frameList.add(new ResponseFrame(frame));

                            if (Logger.isDebug()) {
                                Logger.info(TAG, "成帧：" + Bytes.toHex(frame));
                            }
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                            if (Logger.isDebug()) {
                                Logger.warn(TAG, "舍弃一个异常的帧：" + Bytes.toHex(frame));
                            }
                        }

                    } else {
                        if (Logger.isDebug()) {
                            Logger.warn(TAG, "舍弃一个不成帧的字节："
                                    + Bytes.toHex(buffList.get(0).byteValue()));
                        }
                        buffList.remove(0);
                    }
                }
            }
        }

        /**
         * Builds the 5-byte request: 0xaa, the two code bytes, the parameter byte, then 0xbb.
         * Every registered task passes parameter 0.
         */
        private static final class RequestBuilder extends SerialLink.Request {
            private final byte[] bytes;
            private final byte param;

            RequestBuilder(RequestCode requestCode, byte param) {
                bytes = requestCode.getBytes();
                this.param = param;
            }

            @Override
            public byte[] toBytes() {
                Bytes.Builder dcab = Bytes.builder();

                dcab.append((byte) 0xaa);
                dcab.append(bytes);
                dcab.append(param);
                dcab.append((byte) 0xbb);

                return dcab.build();
            }

        }

        /**
         * Rejects any array that is not exactly 5 bytes with 0x55 first and 13 last, then resolves
         * the code from bytes 1 and 2. The code can be null if those bytes match no constant.
         */
        private static final class ResponseFrame extends SerialLink.Frame<ResponseCode> {

            ResponseCode response;

            ResponseFrame(byte[] responseFrame) {
                if (responseFrame == null)
                    throw new NullPointerException();

                int length = responseFrame.length;
                if (length != 5)
                    throw new IllegalArgumentException();

                if (responseFrame[0] != 0x55)
                    throw new IllegalArgumentException();
                if (responseFrame[length - 1] != 13)
                    throw new IllegalArgumentException();

                response = ResponseCode.fromBytes(new byte[]{
                        responseFrame[1], responseFrame[2]});
            }

            @Override
            public ResponseCode getCode() {
                return response;
            }

        }

        /**
         * Created in the constructor with the port and baud rate from DeviceInfo, but opened only
         * by connect.
         */
        private final SerialLink<RequestCode, ResponseCode, ResponseFrame> link;

        /**
         * Registers one task per request code, so link.getTask later returns exactly the task type
         * each caller casts to. setWait4Ringing gets a RingingTask and every other code a
         * SendTask. The frame decoder is installed last, before the link is opened.
         */
        Commander() {
            super();
            DeviceInfo settings = DeviceInfo.getInstance();

            String serialPortLoc = settings.getPhoneSerialPort();
            int baudRate = settings.getPhoneBaudRate();

            Logger.info("Phone", "open telephone, serial->" + serialPortLoc + ", baud rate->" + baudRate);

            link = SerialLink.create(serialPortLoc,
                    baudRate);

            RequestCode requestCode;

            requestCode = RequestCode.setPhoneMode;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvPhoneModeAck));

            requestCode = RequestCode.setDisconnPhoneMode;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDisconnPhoneMode));

            requestCode = RequestCode.setOffHook;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvOffHookAck));

            link.register(RequestCode.setWait4Ringing,
                    new RingingTask(ResponseCode.recvRingingStart, ResponseCode.recvRingingEnd));
            requestCode = RequestCode.setOnHook;
            link.register(requestCode, new SendTask(requestCode, (byte) 0,
                    ResponseCode.recvOnHookAck));
            // No acknowledgement code is given, so this task waits for no reply; it is used only
            // through sendRequest.
            requestCode = RequestCode.sendRingingHookAck;
            link.register(requestCode, new SendTask(requestCode,
                    (byte) 0));
            requestCode = RequestCode.sendDial0;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial0Ack));

            requestCode = RequestCode.sendDial1;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial1Ack));

            requestCode = RequestCode.sendDial2;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial2Ack));

            requestCode = RequestCode.sendDial3;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial3Ack));

            requestCode = RequestCode.sendDial4;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial4Ack));

            requestCode = RequestCode.sendDial5;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial5Ack));

            requestCode = RequestCode.sendDial6;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial6Ack));

            requestCode = RequestCode.sendDial7;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial7Ack));

            requestCode = RequestCode.sendDial8;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial8Ack));

            requestCode = RequestCode.sendDial9;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDial9Ack));

            requestCode = RequestCode.sendDialStar;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDialStarAck));

            requestCode = RequestCode.sendDialPound;

            link.register(requestCode, new SendTask(requestCode, (byte) 0, ResponseCode.recvDialPoundAck));

            link.setFrameDecoder(new FrameParser());

        }

        /**
         * 发送命令并比对返回码；没有返回时超时，返回码无法比对时报错
         */
        private boolean sendAndCheck(RequestCode request, ResponseCode evidentResponse) throws TimeoutException {
            // The cast holds only for codes registered with a SendTask, which is every code except
            // setWait4Ringing.
            SendTask sendTask = (SendTask) link.getTask(request);

            ResponseFrame r = sendTask.execute(request);

            // A null result means no matching frame arrived in time; this is the exception
            // retryCall retries.
            if (r == null)
                throw new TimeoutException("命令没有返回");

            // A reply with a different code returns false rather than throwing, and callers decide
            // what false means.
            try {
                return ResponseCode.sameResponse(evidentResponse, r.getCode());
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException();
            }
        }

        /**
         * Fire-and-forget: the task result is ignored, so this always returns true when execute
         * returns normally.
         */
        private boolean sendRequest(RequestCode request) {
            SendTask sendTask = (SendTask) link.getTask(request);

            sendTask.execute(null);

            return true;
        }

        /**
         * 设置手机模式
         */
        boolean setPhoneMode2() throws TimeoutException {
            // The send helpers below each pair one request code with its expected ack through
            // sendAndCheck.
            return sendAndCheck(RequestCode.setPhoneMode, ResponseCode.recvPhoneModeAck);
        }

        /**
         * 设置忙播
         */
        boolean setDisconnPhoneMode2() throws TimeoutException {
            return sendAndCheck(RequestCode.setDisconnPhoneMode, ResponseCode.recvDisconnPhoneMode);
        }

        /**
         * 拨号0
         */
        boolean sendDial02() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial0, ResponseCode.recvDial0Ack);
        }

        /**
         * 拨号1
         */
        boolean sendDial12() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial1, ResponseCode.recvDial1Ack);
        }

        /**
         * 拨号2
         */
        boolean sendDial22() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial2, ResponseCode.recvDial2Ack);
        }

        /**
         * 拨号3
         */
        boolean sendDial32() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial3, ResponseCode.recvDial3Ack);
        }

        /**
         * 拨号4
         */
        boolean sendDial42() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial4, ResponseCode.recvDial4Ack);
        }

        /**
         * 拨号5
         */
        boolean sendDial52() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial5, ResponseCode.recvDial5Ack);
        }

        /**
         * 拨号6
         */
        boolean sendDial62() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial6, ResponseCode.recvDial6Ack);
        }

        /**
         * 拨号7
         */
        boolean sendDial72() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial7, ResponseCode.recvDial7Ack);
        }

        /**
         * 拨号8
         */
        boolean sendDial82() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial8, ResponseCode.recvDial8Ack);
        }

        /**
         * 拨号9
         */
        boolean sendDial92() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDial9, ResponseCode.recvDial9Ack);
        }

        /**
         * 拨#号
         */
        boolean sendDialPound2() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDialPound, ResponseCode.recvDialPoundAck);
        }

        /**
         * 拨*号
         */
        boolean sendDialStar2() throws TimeoutException {
            return sendAndCheck(RequestCode.sendDialStar, ResponseCode.recvDialStarAck);
        }

        /**
         * 监听响铃
         */
        void listenRinging(final RingingListener ringListener) {

            // Sets the callback before starting the task, so frames that arrive after listening
            // starts are delivered. Start maps to state 1 and end to state 0, following the
            // RingingListener contract; any other code is ignored.
            RingingTask ringTask = (RingingTask) link.getTask(RequestCode.setWait4Ringing);

            ringTask.setCallback(new Tasks.ListenTask.Callback<ResponseFrame>() {

                @Override
                protected void onReceive(ResponseFrame result) {
                    Logger.debug("SDK", "收到监听");
                    // With a null listener, received frames are only logged.
                    if (ringListener != null) {
                        if (Logger.isDebug()) {
                            Logger.debug("SDK", "收到监听：" + Bytes.toHex(result.getCode().getBytes()));
                        }
                        if (ResponseCode.sameResponse(result.getCode(),
                                ResponseCode.recvRingingStart)) {
                            ringListener.onStateChange(1);
                        } else if (ResponseCode.sameResponse(result.getCode(),
                                ResponseCode.recvRingingEnd)) {
                            ringListener.onStateChange(0);
                        }
                    } else {
                        Logger.debug("SDK", "setWite4Ringing-->监听到null");
                    }
                }
            });

            ringTask.execute(null);

        }

        /**
         * 手机摘机
         */
        boolean setOffHook2() throws TimeoutException {
            return sendAndCheck(RequestCode.setOffHook, ResponseCode.recvOffHookAck);
        }

        /**
         * 手机挂机
         */
        boolean setOnHook2() throws TimeoutException {
            return sendAndCheck(RequestCode.setOnHook, ResponseCode.recvOnHookAck);
        }

        /**
         * 振铃电话
         */
        boolean sendRingingHookAck2() {
            // Sends without waiting for a reply, so this method always returns true when the send
            // returns normally.
            return sendRequest(RequestCode.sendRingingHookAck);
        }

        public void connect() throws IOException {
            // Called once by readSignal right after construction; command methods are usable only
            // after it succeeds.
            link.open();
        }

        public void close() {
            // Used by readSignal before replacing a Commander and by selfTest; the instance is not
            // reopened afterwards.
            link.close();
        }

    }

    /**
     * A single command attempt; only its TimeoutException is treated as retryable.
     */
    interface Call<T> {
        T call() throws TimeoutException;
    }

    /**
     * Returns the first successful attempt. After a TimeoutException it tries again until retry
     * attempts are used, then rethrows the last timeout. With retry 3, timeouts on attempts 0 and
     * 1 continue, and a timeout on attempt 2 is thrown. Any other exception propagates
     * immediately.
     */
    private static <T> T retryCall(int retry, Call<T> call) throws IOException, TimeoutException {
        for (int i = 0; i < retry; i++) {
            try {
                return call.call();
            } catch (TimeoutException e) {
                if (i < (retry - 1)) {
                    continue;
                }
                throw e;
            }
        }
        return null;
    }

    /**
     * Applies RETRY_COUNT, so each public command makes at most three attempts.
     */
    private static <T> T retryCall(Call<T> call) throws IOException, TimeoutException {
        return retryCall(RETRY_COUNT, call);
    }
}
