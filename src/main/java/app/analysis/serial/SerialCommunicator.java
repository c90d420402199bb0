/*
 * Owns the serial link for the cable tester: open powers the device, opens the port and starts a
 * reader thread, write sends raw bytes, and close tears everything down. The reader polls the
 * input stream every 50 ms and queues each read as a chunk in pendingBuffers. On the next pass it
 * splits the queued bytes into frames ending in 0x0D and posts each one to the handler as a
 * message carrying a 5-byte array. The running flag, the file descriptor and the pending queue are
 * shared between the calling thread and the reader.
 */
package app.analysis.serial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.device.DeviceInfo;

import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SerialCommunicator {

    /**
     * Shared instance; getInstance creates it on the first call and close resets it to null.
     */
    public static SerialCommunicator instance;
    public static final String TAG = "Communication";

    /**
     * 发送消息的handler
     */
    public Handler handler;

    /**
     * Loop condition of the reader thread; open sets it true and close sets it false to end the
     * loop.
     */
    public boolean running;

    private DeviceInfo devicePort;
    private Thread readerThread;
    private FileDescriptor fileDescriptor;
    private FileOutputStream outputStream;

    /**
     * Raw chunks read from the port, in arrival order, waiting to be split into frames.
     */
    public ArrayList<byte[]> pendingBuffers;

    public SerialCommunicator(Handler handler, boolean running) {
        this.handler = handler;
        pendingBuffers = new ArrayList<byte[]>();
        this.running = running;
    }

    /**
     * The arguments take effect only when no instance exists; later calls return the existing one
     * unchanged.
     */
    public static synchronized SerialCommunicator getInstance(Handler handler, boolean m) {
        if (instance == null)
            instance = new SerialCommunicator(handler, m);
        return instance;
    }

    /**
     * Setting running false first lets the reader loop exit at its next check. After that the port
     * is closed, the reader is interrupted, and the device is powered off with its CableTester
     * function stopped.
     */
    public synchronized void close() {
        running = false;
        SerialPort.close(fileDescriptor);
        fileDescriptor = null;
        //停止线程
        if (readerThread != null)
            readerThread.interrupt();
        if (devicePort != null)
            devicePort.powerOff();
        DeviceInfo.getInstance().stopFunction(DeviceInfo.DeviceType.CableTester);
        // Clearing the instance makes the next getInstance build a fresh communicator with
        // whatever handler it is given.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 供其他界面调用的接口，发送字节
     *
     */
    public void write(byte[] buffer) {
        try {
            // outputStream is set only by open, so write must follow a successful open; I/O errors
            // are printed and not reported to the caller.
            outputStream.write(buffer);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while a reader thread exists, is alive and has not been interrupted; the running
     * flag is not consulted.
     */
    public boolean isRunning() {
        synchronized (this) {
            Thread thread = readerThread;
            if (thread == null)
                return false;
            if (!thread.isAlive())
                return false;
            return !thread.isInterrupted();
        }
    }

    /**
     * 打开串口
     *
     * @throws InterruptedException
     */
    public synchronized boolean open() throws InterruptedException {
        //关闭线程
        if (readerThread != null) {
            // The earlier reader is interrupted before a new one is created, so two threads do not
            // keep reading the same port.
            readerThread.interrupt();
        }

        //电源初始化
        devicePort = DeviceInfo.getInstance();
        devicePort.powerOn();
        devicePort.startFunction(DeviceInfo.DeviceType.CableTester);
        // Waits 100 ms after powering the device before opening the port; an interrupt here leaves
        // open as InterruptedException.
        Thread.sleep(100);
        //串口初始化
        try {
            // A descriptor left from a previous open is closed before the port is opened again.
            if (fileDescriptor != null) {
                SerialPort.close(fileDescriptor);
                fileDescriptor = null;
            }

            // O_RDWR | O_NOCTTY
            fileDescriptor = SerialPort.open(devicePort.getSerialPath(), 115200, 258);
            outputStream = new FileOutputStream(fileDescriptor);
            running = true;

            readerThread = new Thread() {

                @Override
                public void run() {
                    String ss = "begain Thread run  id:" + readerThread.getId();
                    //获得数据输入流
                    FileInputStream s = new FileInputStream(fileDescriptor);
                    byte[] sent;
                    // Frame buffer of 5 bytes. index is the next write position, and overlong
                    // marks a frame that overflowed, whose bytes are dropped until the next 0x0D.
                    byte[] sendBuffer = new byte[5];
                    int index = 0;
                    boolean overlong = false;
                    // Each pass first frames at most one queued chunk, then polls for new input,
                    // so bytes read in one pass are framed in the next.
                    while (running) {
                        int n = pendingBuffers.size();
                        if (n > 0) {
                            sent = pendingBuffers.get(0);
                            pendingBuffers.remove(0);
                            // Assembly carries over between chunks, so a frame split across two
                            // reads is completed by the next chunk.
                            //遇到0D发送数据
                            for (int i = 0; i < sent.length; i++) {
                                //超长帧丢弃至下一个0D
                                if (overlong) {
                                    if (sent[i] == 0x0D)
                                        overlong = false;
                                    continue;
                                }
                                // Buffer full without a terminator: the partial frame is dropped
                                // and this byte is skipped. For 55 01 02 03 04 05 0D, index
                                // reaches 5 after 04, then 05 sets overlong, 0D clears it, and no
                                // message is sent.
                                if (index >= sendBuffer.length) {
                                    overlong = sent[i] != 0x0D;
                                    sendBuffer = new byte[5];
                                    index = 0;
                                    continue;
                                }
                                sendBuffer[index++] = sent[i];
                                // On 0x0D the buffer is posted with the terminator included. A
                                // frame 55 00 DC 0D is sent as 55 00 DC 0D 00.
                                if (sent[i] == 0x0D) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    // arg1 carries the buffer's capacity of 5; the receiving
                                    // handler reads only the bundle.
                                    msg.arg1 = sendBuffer.length;
                                    Bundle bl = new Bundle();
                                    bl.putByteArray("bufferdata", sendBuffer);
                                    msg.setData(bl);
                                    handler.sendMessage(msg);
                                    // A new array is made for each frame, so the posted array is
                                    // not overwritten while the handler still reads it.
                                    sendBuffer = new byte[5];
                                    index = 0;
                                }
                            }
                        }

                        try {
                            //线程被打断返回
                            if (Thread.currentThread().isInterrupted()) {
                                String ss1 = "reading interrupted,over  id:" + readerThread.getId();
                                return;
                            }
                            int available = s.available();
                            //如果流可用数据小于0，返回
                            if (available < 0) {
                                String ss1 = "available <0,over id:" + readerThread.getId();
                                return;
                            }
                            //如果没有数据，延迟后跳入下一个循环
                            if (available == 0) {
                                // With nothing to read, waits 50 ms and loops back, skipping the
                                // trailing sleep.
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            //如果有数据，获取数据长度，开辟空间存数据，放入pendingBuffers
                            available = s.available();
                            byte[] readBuffer = new byte[available];
                            s.read(readBuffer, 0, available);
                            // The chunk is framed on the next loop pass, not now.
                            pendingBuffers.add(readBuffer);

                            //输出接收到的原始数据
                            String str1 = "接收到的原始数据";
                            String str2 = "";
                            int[] bl = new int[readBuffer.length];
                            for (int i = 0; i < readBuffer.length; i++) {
                                bl[i] = (int) readBuffer[i];
                                // Java bytes are signed, so negatives get 256 added to print as 0
                                // to ff; the byte 0xDC is -36 and prints as dc.
                                if (bl[i] < 0)
                                    bl[i] = 256 + bl[i];
                                str2 = str2 + Integer.toHexString(bl[i]) + ";";
                            }
                            str1 = str1 + str2;

                        } catch (IOException e) {
                            // An I/O error on the input stream ends the reader thread.
                            String ss1 = "IOException ,over id:" + readerThread.getId();
                            return;
                        }
                        try {
                            //延迟后循环
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            readerThread.start();
            String ss = "init thread  id:" + readerThread.getId();

            // Returns true as soon as the thread has started, before any data has been read.
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // A failure to open the port or create its stream makes open return false.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
