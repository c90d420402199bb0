/*
 * Receives raw serial buffers on a background handler thread, splits them into frames, checks each
 * frame's tail and checksum, and hands the frame to the parser chosen by its type byte. Every
 * result is then reported through ResultCallback.onResult. One shared instance comes from
 * getInstance. Its constructor starts the thread, builds a FrameHandler on that thread's looper,
 * passes it to SerialCommunication.getInstance and opens the link, and incoming buffers arrive as
 * messages to that handler. Outgoing commands go through sendBytes, and release closes the link
 * and clears the shared instance.
 */
package com.ralvivan.function.fsm.analysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.function.fsm.util.ResultCallback;
import com.ralvivan.function.fsm.util.SerialCommunication;
import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.Map;

public class FrameAnalyzer {
    /**
     * Holds the single instance that getInstance creates and release clears.
     */
    private static FrameAnalyzer tool;
    private static final String TAG = "AnalysisBase";
    private SerialCommunication deviceLink;
    private ResultCallback callback;

    /**
     * Its looper belongs to the started HandlerThread, so handleMessage and every callback run on
     * that thread, not on the caller's thread.
     */
    public FrameHandler mainHandler;
    public FrameHandler spareHandler;
    private DetailListParser sensorParser; private LevelListParser seriesParser; private SignalReportParser byteUtils; private  PowerParser powerParser;
    private ChannelListParser statusParser; private  QualityReportParser   coordinateParser; private ChannelParser channelParser;

    /**
     * The parsers are built first, so they exist before the link is opened.
     */
    public FrameAnalyzer() {
        byteUtils = new SignalReportParser();
        powerParser = new PowerParser();
        statusParser = new ChannelListParser();
        coordinateParser = new QualityReportParser();
        channelParser = new ChannelParser();
        sensorParser = new DetailListParser();
        seriesParser = new LevelListParser();

        HandlerThread handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        mainHandler = new FrameHandler(handlerThread.getLooper());
        deviceLink = SerialCommunication.getInstance(mainHandler,true);
        deviceLink.open();
    }

    /**
     * A null listener keeps the previously set callback, and a non-null one replaces it for every
     * holder of the instance.
     */
    public static synchronized FrameAnalyzer getInstance(ResultCallback listener) {
        if (tool == null) {
            tool = new FrameAnalyzer();
        }
        tool.setCallback(listener);
        return tool;
    }

    private void setCallback(ResultCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }

    /**
     * The instance is cleared only when a link exists, so the next getInstance builds a new
     * analyzer with a new thread and link.
     */
    public void release(){
        if(deviceLink != null){
            deviceLink.close();
            if(tool != null)
                tool = null;
        }
    }

    /**
     * Every frame handled by the handler is read in full from the one message that carries it.
     */
    class FrameHandler extends Handler {
        public FrameHandler() {
            super();
        }
        public FrameHandler(Looper looper) {
            super(looper);
        }

        /**
         * Scans the buffer for frames that start with 0x7E 0x01. Each frame is copied out and
         * checked for its 0x0D 0x0A tail and checksum, then dispatched by type. The scan continues
         * after the frame until fewer than four bytes remain.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int origin = msg.what;
            // arg1 is the number of valid bytes, and the byte array is read from the bundle key
            // "bufferdata".
            int len = msg.arg1;
            Bundle bnd = msg.getData();
            byte[] analysisArray = new byte[len];
            byte[] tempBuffer = bnd.getByteArray("bufferdata");

            int[] intArray = new int[tempBuffer.length];
            String tempStr = "";
            for (int i = 0; i < tempBuffer.length; i++) {
                intArray[i] = tempBuffer[i];
                if (intArray[i] < 0)
                    intArray[i] = intArray[i] & 0xff;
                tempStr += Integer.toHexString(intArray[i]) + ";";
            }

            // 帧格式: 0x7E 0x01 长度(2字节) 类型 子类型 ... 校验和(2字节) 0x0D 0x0A
            int ii = 0;
            int it = 0;
            // ii is the scan position. Each pass either moves ii to a header, skips a frame, or
            // ends the method.
            while (ii < len - 3) {
                // A buffer shorter than 9 bytes is dropped as a whole.
                if (len < 9) {
                    return;
                } else {
                    it++;
                }
                // When ii is not on a 0x7E 0x01 header, ii moves to the next such pair. If no pair
                // is found, ii stops at len - 1, which ends the outer loop and drops the trailing
                // bytes.
                if (tempBuffer[ii] != 0x7E) {
                    for (; ii < len - 1; ii++) {
                        if (tempBuffer[ii] == 0x7E && tempBuffer[ii + 1] == 0x01)
                            break;
                    }
                } else if (tempBuffer[ii + 1] != 1) {
                    for (; ii < len - 1; ii++) {
                        if (tempBuffer[ii] == 0x7E && tempBuffer[ii + 1] == 0x01)
                            break;
                    }
                } else {
                    // The two bytes after the header are taken as the frame length and passed to
                    // AppConfig.bytesToInt behind two zero bytes. The copy and tail check treat
                    // this length as the whole frame from 0x7E through 0x0A. For example, a length
                    // of 10 puts the checksum at offsets 6 and 7 and 0x0D 0x0A at 8 and 9.
                    int analy_len = AppConfig.bytesToInt(new byte[]{0, 0, tempBuffer[ii + 2], tempBuffer[ii + 3]});

                    analysisArray = new byte[analy_len];
                    // If fewer than analy_len bytes remain, the frame is cut off and handling of
                    // the whole message ends. The partial bytes are not kept for a later message.
                    if (len - ii >= analy_len) {
                        for (int pos = 0; pos < analy_len; pos++) {
                            analysisArray[pos] = tempBuffer[ii + pos];
                        }

                        // A missing tail means the length byte or the header was a false match.
                        // The search therefore resumes one byte past this header instead of
                        // skipping analy_len bytes. The analy_len < 2 test keeps the tail indexes
                        // from going negative.
                        if (analy_len < 2 || analysisArray[analy_len - 2] != 0x0D || analysisArray[analy_len - 1] != 0x0A) {
                            // 从当前帧头之后查找下一个帧头
                            for (ii++; ii < len - 1; ii++) {
                                if (tempBuffer[ii] == 0x7E && tempBuffer[ii + 1] == 0x01)
                                    break;
                            }
                        } else { //数据头和数据尾正常
                            // A frame that fails the checksum gets no callback, but it is still
                            // skipped whole by the step at the end.
                            if (verifyChecksum(analysisArray)){
                                // Byte 4 selects the parser and byte 5 the subtype. onResult
                                // receives a result code, a state, a flag and the parsed list.
                                byte frameType = analysisArray[4];
                                byte operate = analysisArray[5];
                                ArrayList<Map<String, Object>> signalDetail;
                                StringBuffer sb = new StringBuffer();
                                for(int i=0;i<analysisArray.length;i++){
                                    sb.append(String.format("%02x ", analysisArray[i]));
                                }

                                signalDetail = new ArrayList<Map<String, Object>>();
                                switch (frameType){
                                    case 3:
                                        signalDetail = byteUtils.parse(analysisArray);
                                        // Subtypes 33, 34 and 16 map to codes 30, 31 and 32. Any
                                        // other subtype is reported with msg.what unchanged.
                                        if(operate == 33){
                                            origin = 30;
                                        }else if(operate == 34){
                                            origin = 31;
                                        }else if(operate == 16) {
                                            origin = 32;
                                        }
                                        callback.onResult(origin,0, 0, signalDetail);
                                        break;
                                    case 2:
                                        signalDetail = powerParser.parse(analysisArray);
                                        callback.onResult(20,0, 0, signalDetail);
                                        break;
                                    case 7:
                                        signalDetail = statusParser.parseChannels(analysisArray);
                                        // Subtypes 1, 2 and 3 map to codes 72, 71 and 70, in
                                        // reverse order. Other subtypes keep msg.what.
                                        if(operate == 1){
                                            origin = 72;
                                        }else if(operate == 2){
                                            origin = 71;
                                        }else if(operate == 3) {
                                            origin = 70;
                                        }

                                        // When byte 6 is zero, the frame is reported with 4444 as
                                        // the flag argument. Types 4 and 5 do the same.
                                        if(analysisArray[6] == 0)
                                            callback.onResult(origin,0, 4444, signalDetail);
                                        else
                                            callback.onResult(origin,0, 0, signalDetail);
                                        break;
                                    case 8:
                                        origin = 80;
                                        int state = 0;
                                        // Byte 9 values 1 to 6 map to states 10, 20, 32, 40, 50
                                        // and 60. Any other value reports state 0, and no list is
                                        // passed.
                                        if(analysisArray[9] == 1)
                                            state = 10;
                                        else if(analysisArray[9] == 2)
                                            state = 20;
                                        else if(analysisArray[9] == 3)
                                            state = 32;
                                        else if(analysisArray[9] == 4)
                                            state = 40;
                                        else if(analysisArray[9] == 5)
                                            state = 50;
                                        else if(analysisArray[9] == 6)
                                            state = 60;
                                        callback.onResult(origin,state, 0, null);
                                        break;
                                    case 1:
                                        signalDetail = channelParser.parse(analysisArray);
                                        callback.onResult(10,0, 0, signalDetail);
                                        break;
                                    case 6:
                                        // Byte 5 is read again here. Values 1 and 16 use
                                        // parseMetrics with states 6001 and 6010, and 2 uses
                                        // parseEntries with state 6002. Any other value sends no
                                        // callback.
                                        int coordinateType = analysisArray[5];
                                        int coordinateState = 0;
                                        ArrayList<?> coordinateDetail;
                                        if(coordinateType == 1){
                                            coordinateState = 6001;
                                            coordinateDetail = coordinateParser.parseMetrics(analysisArray);
                                            callback.onResult(60,coordinateState, 0, coordinateDetail);
                                        }else if(coordinateType == 16){
                                            coordinateState = 6010;
                                            coordinateDetail = coordinateParser.parseMetrics(analysisArray);
                                            callback.onResult(60,coordinateState, 0, coordinateDetail);
                                        }else if(coordinateType == 2){
                                            coordinateState = 6002;
                                            coordinateDetail = new ArrayList<Map<String, Object>>();
                                            coordinateDetail = coordinateParser.parseEntries(analysisArray);
                                            callback.onResult(60,coordinateState, 0, coordinateDetail);
                                        }
                                        origin = 60;
                                        break;
                                    case 4:
                                        int[] sensor = new int[analy_len];
                                        signalDetail = sensorParser.parseDetails(analysisArray);
                                        if(analysisArray[6] == 0) {
                                            callback.onResult(40, 0, 4444, signalDetail);
                                        }else
                                            callback.onResult(40,0, 0, signalDetail);
                                        origin = 40;
                                        break;
                                    case 5:
                                        signalDetail = seriesParser.parseLevels(analysisArray);
                                        if(analysisArray[6] == 0) {
                                            callback.onResult(50, 0, 4444, signalDetail);
                                        }else
                                            callback.onResult(50,0, 0, signalDetail);
                                        origin = 50;
                                        break;
                                    default:break;
                                }
                            }
                            // After a frame with a good tail, ii jumps past its full length
                            // whether or not the checksum held or the type was known. The next
                            // pass then starts on the byte right after 0x0A.
                            ii += analy_len;
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    // 校验和: 除最后4字节外所有字节之和的补码,位于帧尾0x0D 0x0A之前
    public boolean verifyChecksum(byte[] dataBytes) {
        // Adds every byte except the last four as an unsigned value, keeps the low 16 bits and
        // takes the two's complement. Its high and low bytes are then compared with the two bytes
        // just before the 0x0D 0x0A tail. The array must hold at least four bytes.
        int leng = dataBytes.length;
        int sum = 0;
        int standard = 0xffff;
        int checkNum = 0x0000;
        int i = 0;

        while (i < leng - 4) {
            int temp = dataBytes[i];
            if (temp < 0) {
                temp = temp & 0xff;
            }
            sum += temp;
            i++;
        }
        sum = sum % 65536;
        // For example, the bytes 7E 01 00 0A 02 01 sum to 140 (0x008C). 0x008C ^ 0xFFFF is 0xFF73,
        // and adding 1 gives 0xFF74, so the frame must carry FF 74. A sum of 0 gives 0x10000,
        // whose two low bytes are 00 00.
        checkNum = (sum ^ standard) + 1;
        byte[] temp2 = new byte[2];
        temp2[0] = (byte) (checkNum >> 8);
        temp2[1] = (byte) checkNum;
        if (temp2[0] == dataBytes[leng - 4] && temp2[1] == dataBytes[leng - 3]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the bytes to deviceLink.write as given. Nothing here adds a header, length, checksum
     * or tail, so the caller supplies the whole frame.
     */
    public void sendBytes(byte[] bytes) {
        deviceLink.write(bytes);
        String tempStr = null;
        int[] intArray;
        intArray = new int[bytes.length];
        for (int si = 0; si < bytes.length; si++) {
            intArray[si] = bytes[si];
            if (intArray[si] < 0)
                intArray[si] = intArray[si] & 0xff;
            tempStr += Integer.toHexString(intArray[si]) + ";";
        }
    }
}
