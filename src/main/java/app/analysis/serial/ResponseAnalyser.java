/*
 * Turns framed replies from the serial port into listener events. The constructor starts a
 * dedicated handler thread and binds the shared SerialCommunicator to that thread's handler. start
 * opens the port and launches the reader, sendProbe writes the fixed probe frame, and stop closes
 * the port. Each complete frame arrives as a message whose bundle holds a 5-byte array.
 * handleMessage picks a case from the first byte and reports either a device type or a
 * light-control result through onEvent.
 */
package app.analysis.serial;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.support.openapi.ServiceController;
import com.ralvivan.support.util.Logger;

public class ResponseAnalyser {

    public String TAG = "Analys";

    public SerialCommunicator communicator;//串口通信

    public ServiceController.ServiceEventListener listener;

    /**
     * Runs on the constructor's handler thread, so listener callbacks happen there and not on the
     * serial reader thread.
     */
    public ResponseHandler handler;

    //发射探针
    private byte[] probeCommand = {(byte) 0xAA, (byte) 0xDD, (byte) 0xDC, (byte) 0xAA,
            (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
            (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xBB};

    //发送消息函数
    public void send(byte[] buffer) {
        //执行发送
        communicator.write(buffer);

    }

    class ResponseHandler extends Handler {
        ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // The key must match the one the reader thread puts in the bundle. The array is always
            // 5 bytes, zero-padded after the terminating 0x0D when the frame is shorter.
            byte[] data = msg.getData().getByteArray("bufferdata");

            // Masking with 0xFF reads the first byte as unsigned, so the byte 0xDC gives 220 and
            // can match case 0xDC; without the mask it would be -36.
            int m = data[0] & 0xFF;
            int orderType;
            orderType = (int) m;
            Logger.info(TAG, "返回数据种类" + orderType);
            int controlLight = -1;
            int devicetype;
            // Frames whose first byte is neither 0x55 nor 0xDC are logged and otherwise ignored.
            switch (orderType) {
                case 0x55:                    //功能识别命令0x55
                    // The device type is in the third byte. The cases are cast to byte so they
                    // compare against the signed value, and any other value reports -1.
                    switch (data[2]) {
                        case (byte) 0xDC:
                            devicetype = 0xDC;
                            break;
                        case (byte) 0xDE:
                            devicetype = 0xDE;
                            break;
                        case (byte) 0xEE:
                            devicetype = 0xEE;
                            break;
                        default:
                            devicetype = -1;
                            break;
                    }
                    listener.onEvent(CommandListener.CMD_FUNCTION_RESULT, devicetype, -1, null);
                    String resultStr = "功能识别返回" + CommandListener.CMD_FUNCTION_RESULT + " arg1"
                            + "" + devicetype + " arg2" + "-1" + "";
                    Logger.info(TAG, resultStr);
                    break;
                case 0xDC:
                    int msg_arg1, msg_arg2;
                    // The third byte is taken signed, so only raw values 1 to 8 keep their number;
                    // a raw 0xF0 becomes -16, falls to the default and leaves controlLight at -1.
                    // The second byte goes to arg2 unchanged and also signed.
                    msg_arg1 = (int) data[2];
                    msg_arg2 = (int) data[1];

                    switch (msg_arg1) {
                        case 1:
                            controlLight = 1;
                            break;
                        case 2:
                            controlLight = 2;
                            break;
                        case 3:
                            controlLight = 3;
                            break;
                        case 4:
                            controlLight = 4;
                            break;
                        case 5:
                            controlLight = 5;
                            break;
                        case 6:
                            controlLight = 6;
                            break;
                        case 7:
                            controlLight = 7;
                            break;
                        case 8:
                            controlLight = 8;
                            break;
                        default:
                            break;
                    }
                    // Sent even when the light type is unrecognised, with -1 as arg1.
                    listener.onEvent(CommandListener.CMD_CONTROL_LIGHT_RESULT, controlLight, msg_arg2, null);
                    String resultStr1 = "控制灯"
                            + CommandListener.CMD_CONTROL_LIGHT_RESULT
                            + " arg1＝" + controlLight
                            + " arg2＝" + msg_arg2;
                    break;
            }
        }
    }

    public boolean start() {
        //打开串口
        boolean flag;
        try {
            // Returns false if open is interrupted during its power-up wait or cannot open the
            // port. It must succeed before send or sendProbe, because writing uses the output
            // stream that open creates.
            flag = communicator.open();
        } catch (InterruptedException e) {
            e.printStackTrace();
            flag = false;

        }
        return flag;
    }

    public void sendProbe() {
        send(probeCommand);

    }

    public void stop() {
        //关闭串口
        communicator.close();
    }

    //创建一个ResponseAnalyser类的构造函数
    public ResponseAnalyser(ServiceController.ServiceEventListener listener) {
        //创建串口监听输出线程
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        // getLooper waits until the new thread has prepared its looper, which is why the thread is
        // started first.
        handler = new ResponseHandler(handlerThread.getLooper());
        //创建串口对象
        communicator = SerialCommunicator.getInstance(handler, true);
        this.listener = listener;
    }


}
