/*
 * Drives the meter on the serial port named by DeviceInfo with fixed 8-byte command and reply
 * frames. Each public read method goes through request and requestWithRetry to the CommandTask
 * registered for that RequestType. That task sends RequestBuilder bytes, and FrameSplitter cuts
 * the incoming bytes into ResponseFrames, which toResult turns into a DmmResult holding a status
 * byte and a scaled reading as text. The constructor, reached through newInstance, opens the port
 * and registers every task. disconnect and release stop the commander, while close shuts the port
 * and then blocks for 500 ms.
 */
package com.ralvivan.function.dmm;

import android.os.SystemClock;

import app.device.DeviceInfo;

import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.Protocol;
import com.ralvivan.support.util.SerialCommander;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class DmmCommander {

    private static final String TAG = DmmCommander.class.getSimpleName();

    // Immutable reply: the response type, the raw status byte from the frame, and the reading
    // formatted as text, which is null for replies that carry no reading.
    public static class DmmResult {
        private final ResponseType responseType;
        private final byte code;
        private final String text;

        public DmmResult(ResponseType responseType, byte code, String text) {
            super();
            this.responseType = responseType;
            this.code = code;
            this.text = text;
        }

        ResponseType getResponseType() {
            return responseType;
        }

        /**
         * Maps the raw status byte to a StatusCode; a byte with no matching constant, for example
         * 0x03, makes fromCmdId throw IllegalArgumentException rather than yield Unknown.
         */
        public StatusCode getStatus() {
            return StatusCode.fromCmdId(code);
        }

        public byte getCode() {
            return code;
        }

        public String getText() {
            return text;
        }

        @SuppressWarnings("unused")
        public enum StatusCode {
            /**
             * 正常
             */
            Normal((byte) 0x00),
            AlternatingCurrent((byte) 0x06),
            Negtive((byte) 0x07),
            Positive((byte) 0x08),
            /**
             * 超过量程
             */
            OutRange((byte) 0x09),
            HighPower((byte) 0x01),
            Safety((byte) 0x02),
            /**
             * 未知
             */
            Unknown((byte) 0x55);

            private byte mCmdId;


            private byte getCmdId() {
                return this.mCmdId;
            }

            /**
             * Linear search over the constants; only an exact byte match returns, so Unknown comes
             * back only for 0x55 itself.
             */
            public static StatusCode fromCmdId(byte cmdId) {
                for (int i = 0, limit = StatusCode.values().length; i < limit; i++) {
                    if (cmdId == StatusCode.values()[i].getCmdId()) {
                        return StatusCode.values()[i];
                    }
                }
                throw new IllegalArgumentException();
            }

            StatusCode(byte cmd) {
                this.mCmdId = cmd;
            }
        }
    }

    // Shared serial channel; tasks are looked up by RequestType, and each one is registered
    // exactly once in the constructor.
    private SerialCommander<RequestType, ResponseType, ResponseFrame> commander;

    // Reads port and baud rate from the DeviceInfo singleton, opens the port, then registers one
    // task per RequestType constant, all nine. Each task lists its matching reply type plus NoFuc
    // and ChkErr, so those error replies reach requestWithRetry as results.
    private DmmCommander() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String string = deviceInfo.getDmmSerialPort();
        int baudRate = deviceInfo.getDmmBaudRate();
        Logger.log("DMM", "open DMM, serial->" + string + ", baud rate->" + baudRate);
        this.commander = SerialCommander.open(string, baudRate);
        this.commander.register(RequestType.Active, new CommandTask(RequestType.Active, ResponseType.Active, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.Dc, new CommandTask(RequestType.Dc, ResponseType.Dc, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.Ac, new CommandTask(RequestType.Ac, ResponseType.Ac, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.EndAc, new CommandTask(RequestType.EndAc, ResponseType.EndAc, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.Lr, new CommandTask(RequestType.Lr, ResponseType.Lr, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.EndLr, new CommandTask(RequestType.EndLr, ResponseType.EndLr, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.Cp, new CommandTask(RequestType.Cp, ResponseType.Cp, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.Is, new CommandTask(RequestType.Is, ResponseType.Is, ResponseType.NoFuc, ResponseType.ChkErr));
        this.commander.register(RequestType.IfCanExit, new CommandTask(RequestType.IfCanExit, ResponseType.IfCanExit, ResponseType.NoFuc, ResponseType.ChkErr));
        // Without this parser, incoming bytes would not be grouped into 8-byte ResponseFrames.
        this.commander.setFrameParser(new FrameSplitter());
    }

    // Turns an IOException into a printed stack trace and a null result; callers such as
    // checkActive read null as failure. The IllegalAccessError thrown for NoFuc is not caught here
    // and reaches the caller of the read method.
    private DmmResult request(RequestType aRequestType) {
        try {
            return requestWithRetry(aRequestType);
        } catch (IOException aE) {
            aE.printStackTrace();
        }
        return null;
    }

    // Sends the command once, and a second time only if the first reply is ChkErr. A second
    // ChkErr, a null result, or a reply with no type all end in null; a NoFuc reply on either
    // attempt throws IllegalAccessError.
    private DmmResult requestWithRetry(RequestType aRequestType) throws IOException {

        DmmCommander.DmmResult r = ((CommandTask) this.commander.getTask(aRequestType)).execute(SerialCommander.RequestSource.NULL);

        if (r == null)
            return null;
        else if (r.getResponseType() == null)
            new Exception().printStackTrace();
        else if (r.getResponseType() == ResponseType.NoFuc)
            throw new IllegalAccessError();
        else if (r.getResponseType() == ResponseType.ChkErr) {
            // Retry with the same registered task; the reply is checked by the same rules, except
            // that ChkErr now gives up instead of retrying.
            r = ((CommandTask) this.commander.getTask(aRequestType)).execute(SerialCommander.RequestSource.NULL);
            if (r == null) return null;
            else if (r.getResponseType() == null)
                new Exception().printStackTrace();
            else if (r.getResponseType() == ResponseType.NoFuc)
                throw new IllegalAccessError();
            else if (r.getResponseType() == ResponseType.ChkErr)
                return null;
            else
                return r;
        } else
            return r;

        return null;
    }


    // Reply layout, 8 bytes in total: constant 0xFF, one mode byte naming the ResponseType, one
    // status byte, three value bytes with the least significant first, and two trailing bytes.
    // 1+1+1+3+2 = 8 matches getLength.
    private static final class ResponseFrame extends Protocol.Frame<ResponseType> {
        Protocol.Frame.ConstantField header = new Protocol.Frame.ConstantField((byte) 0xFF);

        Protocol.Frame.BytesField mode = new Protocol.Frame.BytesField(1);

        ByteField valueA = new ByteField();

        ValueField valueB = new ValueField();

        Protocol.Frame.BytesField footer = new Protocol.Frame.BytesField(2);

        public ResponseFrame() {
            setFields(header, mode, valueA, valueB, footer);
        }

        @Override
        public ResponseType getType() {
            // Throws IllegalArgumentException for a mode byte not in ResponseType; FrameSplitter
            // relies on this to drop such frames.
            return ResponseType.fromCmdId(mode.getValue()[0]);
        }

        @Override
        public int getLength() {
            return 8;
        }

        protected byte[] encode() {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                buffer.write(header.toBytes());
                buffer.write(mode.toBytes());
                buffer.write(valueA.toBytes());
                buffer.write(valueB.toBytes());
                buffer.write(footer.toBytes());
                return buffer.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return "UUUUUUUUUUUUUUU".getBytes();
            }
        }


        /**
         * Chooses the scaling from the reply type. Dc and Ac divide by 1000, Lr by 100, and Cp and
         * Is by 1000, each rounded half-up to one decimal. Any other type, such as Active, the End
         * replies, IfCanExit, NoFuc or ChkErr, leaves the text null.
         */
        public DmmResult toResult() {

            ResponseType responseType = getType();
            String errMessage = null;
            switch (responseType) {
                case Lr:
                    errMessage = valueB.getLrValue() + "";
                    break;
                case Cp:
                    errMessage = valueB.getCpValue() + "";
                    break;
                case Dc:
                    errMessage = valueB.getAcValue() + "";
                    break;
                case Ac:
                    errMessage = valueB.getDcValue() + "";
                    break;
                case Is:
                    errMessage = valueB.getIsValue() + "";
                    break;
            }
            // The status byte in valueA becomes the result's code, later mapped by getStatus.
            return new DmmResult(getType(), valueA.getValue(), errMessage);
        }

        public static class ByteField extends Protocol.Frame.Field<Byte> {

            Byte value;

            @Override
            public byte[] toBytes() {
                return new byte[]{value};
            }

            @Override
            public int getLength() {
                return 1;
            }

            @Override
            public boolean parse(List<Byte> aNumeralBytes) {
                if (aNumeralBytes.size() >= 1) {
                    value = aNumeralBytes.get(0);
                    return true;
                } else
                    return false;
            }

            @Override
            public Byte getValue() {
                return value;
            }
        }

        /**
         * Three raw bytes held as received; getValue reassembles them with byte0 as the least
         * significant byte.
         */
        public static class ValueField extends Protocol.Frame.Field<Integer> {

            byte byte0;
            byte byte1;
            byte byte2;

            /**
             * Accumulates the bytes in big-endian order. Masking with 0xff keeps bytes of 0x80 and
             * above from sign-extending, and three bytes peak at 0xFFFFFF = 16777215, which fits
             * an int.
             */
            private int toInt(byte[] b) {
                int i = 0;
                for (int ii = 0; ii < b.length; ii++) {
                    i += (b[ii] & 0xff) << (8 * (b.length - 1 - ii));
                }
                return i;
            }

            @Override
            public byte[] toBytes() {
                return new byte[]{byte0, byte1, byte2};
            }

            @Override
            public int getLength() {
                return 3;
            }

            @Override
            public boolean parse(List<Byte> aNumeralBytes) {
                if (aNumeralBytes.size() >= 3) {
                    byte0 = aNumeralBytes.get(0);
                    byte1 = aNumeralBytes.get(1);
                    byte2 = aNumeralBytes.get(2);
                    return true;
                } else
                    return false;
            }

            @Override
            public Integer getValue() {
                // Reverses the received order before toInt. For example, bytes received as 0x10
                // 0x27 0x00 become 0x002710 = 10000.
                return toInt(new byte[]{byte2, byte1, byte0});
            }

            /**
             * Example: a raw 12345 gives 12.345, which rounds to 12.3. BigDecimal(double) works on
             * the exact binary value, so a tie such as x.x5 may round either way.
             */
            public double getDcValue() {
                return new BigDecimal((double) getValue()/ 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }

            public double getAcValue() {
                return new BigDecimal((double) getValue()/ 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
            }

            /**
             * Example: a raw 1234 becomes the float 12.34, which gives 12.3. The float is widened
             * to its exact binary value before rounding.
             */
            public float getLrValue() {
                float someValue = (float) getValue() / 100;
                return new BigDecimal(someValue).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
            }

            public float getCpValue() {
                float someValue = (float) getValue() / 1000;
                return new BigDecimal(someValue).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
            }

            public float getIsValue() {
                float someValue = (float) getValue() / 1000;
                return new BigDecimal(someValue).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
            }
        }
    }

    // Builds the 8-byte command: 0xFF, the command id, five zero bytes, then the id XOR 0xFF. For
    // Dc this is FF 01 00 00 00 00 00 FE; for Active (0xFD) the last byte is 0x02.
    private static final class RequestBuilder extends SerialCommander.Request {

        private final RequestType requestType;

        RequestBuilder(RequestType aRequestType) {
            // Rejects null at construction, so toBytes can always read a command id.
            if (aRequestType == null)
                throw new NullPointerException();
            this.requestType = aRequestType;
        }

        @Override
        public byte[] toBytes() {
            return new byte[]{(byte) 0xff, requestType.getCmdId(), 0x00, 0x00, 0x00, 0x00, 0x00,
                    (byte) (requestType.getCmdId() ^ 0xff)};
        }

    }

    // Each task is built with 5000L and the Unabort/Unabortable settings plus the accepted reply
    // types, and it sends the same fixed bytes on every execution.
    private static final class CommandTask extends Protocol.Task<ResponseType, ResponseFrame, SerialCommander.RequestSource, DmmResult> {
        RequestBuilder command;

        public CommandTask(RequestType aRequestType, ResponseType... expectedResponseTypes) {
            super(5000L, Protocol.TaskConfig.AbortMode.Unabort, Protocol.TaskConfig.Abortability.Unabortable, expectedResponseTypes);
            this.command = new RequestBuilder(aRequestType);
        }

        @Override
        protected DmmResult parseResponse(ResponseFrame frame) {
            // A missing frame yields a null result, which requestWithRetry passes on as null.
            return frame == null ? null : frame.toResult();
        }

        @Override
        protected byte[] buildRequest(SerialCommander.RequestSource aRequestSource) {
            return command.toBytes();
        }
    }

    // Resynchronises on the byte stream. Whenever at least 8 bytes are buffered, it tries to parse
    // a frame at the front. A frame that parses is consumed as 8 bytes, but it is kept only if its
    // mode byte maps to a ResponseType. A frame that fails to parse costs one byte, and the scan
    // retries from the next byte.
    private static final class FrameSplitter extends SerialCommander.FrameParser<ResponseFrame> {
        @Override
        public void splitFrames(List<Byte> aBuffer, List<ResponseFrame> aFrames) {
            while (0 < aBuffer.size()) {
                // Fewer than 8 bytes stay in aBuffer for the next call, once more data has
                // arrived.
                if (0 >= aBuffer.size() || aBuffer.size() < 8)
                    break;
                else {
                    final ResponseFrame frame = new ResponseFrame();
                    List<Byte> toBeDeported;
                    if (frame.parse(aBuffer.subList(0, aBuffer.size()))) {
                        try {
                            // Called only for its exception: an unknown mode byte throws before
                            // the frame is added, so the frame is skipped.
                            frame.getType();
                            aFrames.add(frame);
                            String msg = "整理出一个合法的帧：" + SerialCommander.ByteFormat.formatBytes(frame.encode());
                        } catch (Exception e) {
                            String msg = "发现一个不合法的帧：" + SerialCommander.ByteFormat.formatBytes(frame.encode());
                        }
                        // A parsed frame's 8 bytes are removed whether or not its type was valid.
                        toBeDeported = aBuffer.subList(0, 0 + frame.getLength());
                    } else {
                        String msg = "舍弃一个不成帧的字节：" + SerialCommander.ByteFormat.formatByte(aBuffer.get(0));
                        toBeDeported = aBuffer.subList(0, 1);
                    }

                    // Clearing a subList view removes those bytes from aBuffer itself, which is
                    // what advances the loop.
                    toBeDeported.clear();
                }
            }
        }

    }

    // One-byte command ids sent in RequestBuilder. The matching reply ids differ for some
    // commands, for example Dc 0x01 gets 0x11 and Ac 0x31 gets 0x41, while EndAc, EndLr and Active
    // reuse the same byte.
    @SuppressWarnings("unused")
    private enum RequestType {

        Dc((byte) 0x01),
        Lr((byte) 0x02),
        Cp((byte) 0x03),
        Is((byte) 0x04),
        IfCanExit((byte) 0x05),
        EndAc((byte) 0x21),
        EndLr((byte) 0x22),
        Ac((byte) 0x31),
        Active((byte) 0xFD);

        private byte cmdId;

        public byte getCmdId() {
            return this.cmdId;
        }

        RequestType(byte cmd) {
            this.cmdId = cmd;
        }
    }

    // Mode bytes of replies; NoFuc and ChkErr are the two error replies that requestWithRetry
    // handles specially.
    private enum ResponseType {

        Dc((byte) 0x11),
        Lr((byte) 0x12),
        Cp((byte) 0x13),
        Is((byte) 0x14),
        IfCanExit((byte) 0x15),

        EndAc((byte) 0x21),
        EndLr((byte) 0x22),

        Ac((byte) 0x41),
        Active((byte) 0xFD),

        NoFuc((byte) 0xFB),
        ChkErr((byte) 0xFC);

        private byte cmdId;

        public static ResponseType fromCmdId(byte cmdId) {
            for (ResponseType aValue : ResponseType.values()) {
                if (cmdId == aValue.getCmdId()) {
                    return aValue;
                }
            }
            throw new IllegalArgumentException();
        }

        public byte getCmdId() {
            return this.cmdId;
        }

        ResponseType(byte cmd) {
            this.cmdId = cmd;
        }
    }

    // True when the Active command returns any non-null result, whatever its status byte.
    public Boolean checkActive() {
        DmmResult mRes = request(RequestType.Active);
        if (mRes != null)
            return true;
        return false;
    }


    public DmmResult readDc() {
        return request(RequestType.Dc);
    }

    public DmmResult readAc() {
        return request(RequestType.Ac);
    }

    public DmmResult readLr() {
        return request(RequestType.Lr);
    }

    public DmmResult readCp() {
        return request(RequestType.Cp);
    }

    public DmmResult readIs() {
        return request(RequestType.Is);
    }

    public DmmResult readIfCanExit() {
        return request(RequestType.IfCanExit);
    }

    public DmmResult readEndAc() {
        return request(RequestType.EndAc);
    }

    public DmmResult readEndLr() {
        return request(RequestType.EndLr);
    }


    // Each call runs the constructor, so it opens the serial port and registers the tasks again.
    public static final DmmCommander newInstance() {
        return new DmmCommander();
    }

    public void disconnect() {
        this.commander.stop();
    }

    // Stops the commander like disconnect, then also lets DeviceInfo release the device.
    public void release() {
        this.commander.stop();
        DeviceInfo.getInstance().releaseDmm();
    }

    // An IOException from closing is only printed; DeviceInfo.closeDmm still runs, and the calling
    // thread then sleeps 500 ms.
    public void close() {
        try {
            this.commander.close();
        } catch (IOException aE) {
            aE.printStackTrace();
        }
        DeviceInfo.getInstance().closeDmm();
        SystemClock.sleep(500);
    }

}
