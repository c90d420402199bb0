/*
 * Turns raw serial-port bytes into frames posted to a Handler. open() starts a read thread that
 * checks the port every 50 ms and pushes each chunk onto rawQueue. It also starts FrameThread,
 * whose readFrame splits that data into frames running from a 0x7E header to a 0x0D 0x0A tail and
 * queues on frameQueue those that pass ByteUtil.isValidFrame. FrameThread then sends at most one
 * frame per loop to the static handler. The queues, pendingFrame, frameThread and handler are
 * static and shared by all instances. close() stops both threads and clears the singleton.
 */
package com.ralvivan.function.fsm.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.device.DeviceInfo;
import io.text.util.bytes.ByteUtil;

import com.ralvivan.support.util.HexUtil;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class SerialCommunication {

    public static final String LOG_TAG = "Communication";
    /**
     * Static, yet assigned by every constructor call, so the latest instance's handler receives
     * the frames of all of them.
     */
    public static Handler handler;


    /**
     * Unbounded, so the read thread's add never blocks, and chunks wait here until readFrame polls
     * them.
     */
    private static final BlockingQueue<byte[]> rawQueue = new LinkedBlockingDeque<byte[]>();
    private static final BlockingQueue<byte[]> frameQueue = new LinkedBlockingDeque<byte[]>();
    private static FrameThread frameThread;
    /**
     * Only readFrame reads and writes this; it carries a header-started but untailed fragment from
     * one call to the next.
     */
    private static byte[] pendingFrame = new byte[0];

    public byte[] buffer = new byte[5555];
    public ArrayList<byte[]> frames;
    public ArrayList<Byte> pendingBytes;
    public static SerialCommunication instance;
    private FileDescriptor serialFd;
    private FileOutputStream outputStream;
    private DeviceInfo controller;

    public boolean running;
    private Thread readThread;


    private Thread workerThread;


    /**
     * hand and run take effect only when no instance exists; later calls return the existing one
     * and ignore both arguments.
     */
    public static synchronized SerialCommunication getInstance(Handler hand, boolean run) {
        if (null == instance) {
            instance = new SerialCommunication(hand, run);
        }
        return instance;
    }

    /**
     * Being public, this can create instances besides the singleton, and each one replaces the
     * static handler.
     */
    public SerialCommunication(Handler hand, boolean run) {
        this.handler = hand;
        frames = new ArrayList();
        pendingBytes = new ArrayList();
        this.running = run;
    }

    /**
     * Does nothing while a frame thread already exists, so a second call with a different ms keeps
     * the first timeout.
     */
    public static void startFrameThread(long ms) {
        if (frameThread == null) {
            frameThread = new FrameThread(ms);
            frameThread.start();
        }
    }

    /**
     * running must be cleared as well as the interrupt sent. If the interrupt lands in the
     * rawQueue poll, the caught InterruptedException resets the interrupt status, and only running
     * = false then ends FrameThread's loop.
     */
    private static void cancelFrameThread() {
        if (frameThread != null) {
            frameThread.setRunning(false);
            frameThread.interrupt();
            frameThread = null;
        }
    }

    public static void stopFrameThread() {
        cancelFrameThread();
    }


    /**
     * 从rawQueue中取出原始数据，按帧头帧尾切分，把有效帧放入frameQueue。
     * 超时为0时只取一次；否则直到frameQueue达到frameCount或超时为止。
     */
    private static void readFrame(long timeoutMs, byte[] headerMark, byte[] tailMark, int frameCount) throws InterruptedException {
        long sleep = 200;
        // A negative timeout is treated as 0, which makes the loop poll once and return.
        timeoutMs = (timeoutMs >= 0) ? timeoutMs : 0;
        Logger.info(LOG_TAG, "timeout-->" + timeoutMs);
        long start = System.currentTimeMillis();

        // Holds bytes from a frame that has its header but not its tail yet. It is kept in
        // pendingFrame between calls, so a partial frame is joined with chunks of later calls.
        byte[] data = pendingFrame;
        int head, tail;
        do {
            //如果rawQueue中无数据，则线程会阻塞 sleep毫秒
            byte[] polledData = rawQueue.poll(sleep, TimeUnit.MILLISECONDS);
            if (polledData != null) {

                //当上次有未完成的数据时，合并上次的数据和本次的数据
                if (data.length != 0)
                    polledData = ByteUtil.concat(data, polledData);
                // Worked case with header 7E and tail 0D 0A: from chunk 7E 01 0D 0A 7E 02 the
                // frame 7E 01 0D 0A is cut and queued, and 7E 02 is left with no tail and saved.
                // When a later chunk 0D 0A arrives, it is joined to that fragment and yields 7E 02
                // 0D 0A.
                while (true) {
                    //获取对象的头
                    head = HexUtil.indexOf(polledData, headerMark);

                    // Bytes that come before any header are dropped here.
                    if (head == -1) {
                        //本次数组中，没有开头对象，清空data里的其他数据，并跳出内层循环
                        data = new byte[0];
                        break;
                    }

                    //获取对象的尾
                    tail = HexUtil.indexOf(polledData, tailMark);

                    if (tail == -1) {
                        //如果尾==-1.也就是说还没结束,那么截取出本轮的未完成对象的头到数据结束的数据覆盖data
                        data = HexUtil.slice(polledData, head, polledData.length);

                        //结束内层循环
                        break;
                    }

                    if (tail > head) {
                        //有头有尾,对象完整。切割polledData。加入到阻塞式的frame队列。图示：[.......头。。。。。。尾......]
                        byte[] frame = HexUtil.slice(polledData, head, tail + tailMark.length);
                        if (ByteUtil.isValidFrame(frame)) {
                            frameQueue.put(frame);
                            Logger.info(LOG_TAG, "得到一个有效数据-->" + HexUtil.toHex(frame));
                        } else {
                            Logger.warnInvalid(LOG_TAG, "得到一个无效数据帧-->" + HexUtil.toHex(frame));
                        }
                        //切割polledData，重新赋值polledData。图示：[尾。。。剩下的数据。。。]
                        polledData = HexUtil.slice(polledData, tail + tailMark.length, polledData.length);
                        Logger.error(LOG_TAG, "解析完第一帧后的数据-->" + HexUtil.toHex(polledData));
                    } else if (tail < head) {
                        //扔掉上一帧结尾后剩的东西
                        polledData = HexUtil.slice(polledData, head, polledData.length);
                        Logger.error(LOG_TAG, "扔掉上一帧结尾后的数据-->" + HexUtil.toHex(polledData));
                    } else {
                        //tail == head
                        throw new RuntimeException("帧头尾的标识不能相同");
                    }
                }
            }
            // Saved after every poll, even an empty one, so the next call starts from the current
            // fragment.
            pendingFrame = data;
            // FrameThread passes a timeout of 0, so the frameCount of 1000 only matters for
            // positive timeouts.
            if (timeoutMs == 0 || frameQueue.size() >= frameCount) {
                return;
            }
        } while (System.currentTimeMillis() - start < timeoutMs);
        Logger.warning(LOG_TAG, "timeout");
    }



    public synchronized void close() {
        this.running = false;
        SerialPort.close(serialFd);
        serialFd = null;

        stopFrameThread();
        if (readThread != null) {
            readThread.interrupt();
        }
        // controller is only set in open, so close needs open to have run first.
        controller.release();

        if (instance != null){
            // Clearing the singleton lets the next getInstance build a new instance with a new
            // handler and run flag.
            instance = null;
        }
    }

    /**
     * outputStream is only set in open. An IOException is printed and swallowed, so the caller
     * gets no sign that the write failed.
     */
    public void write(byte[] buffer) {
        try {
            outputStream.write(buffer);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while the read thread exists, is alive and has not been flagged as interrupted.
     */
    public synchronized boolean isReading() {
        if (readThread == null) return false;
        if (readThread.isAlive()) {
            return !readThread.isInterrupted();
        } else {
            return false;
        }
    }

    /**
     * 打开串口并启动读线程。
     * interrupt方法只会给线程打一个停止的标记，并不是真正的停止线程
     */
    public synchronized boolean open() {
        if (readThread != null) {
            readThread.interrupt();
        }

        controller = DeviceInfo.get();
        controller.reset();

        try {
            // Any previously open descriptor is closed before the port is opened again.
            if (serialFd != null) {
                SerialPort.close(serialFd);
                serialFd = null;
            }

            serialFd = SerialPort.open(DeviceInfo.serialPath("module", "/dev/ttyHSL1"), 115200, 0x0102);
            outputStream = new FileOutputStream(serialFd);
            // pendingBytes is emptied on each open.
            pendingBytes.clear();
            readThread = new Thread() {
                @Override
                public void run() {
                    String logStr;

                    logStr = "begain Thread run  id:" + readThread.getId();

                    FileInputStream tempStream = new FileInputStream(serialFd);

                    // The loop ends when running is false, when an interrupt is seen at the top,
                    // when available() is negative, or on an IOException.
                    while (running) {
                        if (Thread.currentThread().isInterrupted()) {
                            logStr = "reading interrupted,over  id:" + readThread.getId();

                            return;
                        }
                        int size;
                        try {
                            size = tempStream.available();
                            if (size < 0) {
                                logStr = "available <0,over id:" + readThread.getId();

                                return;
                            } else if (size == 0) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }

                            // available() is called again so that bytes that arrived after the
                            // first check go into the same chunk.
                            int available = tempStream.available();
                            byte[] bytes = new byte[available];
                            tempStream.read(bytes, 0, available);
                            rawQueue.add(bytes);

                            logStr = "接收到的原始数据" + HexUtil.toHex(bytes);

                        } catch (IOException e) {
                            logStr = "IOException ,over id:" + readThread.getId();

                            return;
                        }

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            readThread.start();
            // Passing -1 makes each readFrame call a single 200 ms poll; if a frame thread already
            // exists, this call does nothing.
            startFrameThread(-1);

            String logStr = "init thread  id:" + readThread.getId();

            // Returns false when the port cannot be opened, with IllegalStateException or
            // IOException printed.
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private static class FrameThread extends Thread {
        final long timeoutMillis;
        boolean running = true;

        FrameThread(long timeout) {
            timeoutMillis = timeout;
        }

        void setRunning(boolean flag) {
            running = flag;
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            byte[] frame;
            long startMs = System.currentTimeMillis();
            Message message;

            while (!isInterrupted() && running) {

                long loopStartMs = System.currentTimeMillis();
                byte[] header = new byte[]{0x7E};
                byte[] tailer = new byte[]{0x0D, 0x0A};
                try {
                    // Header and tail marks are rebuilt on each pass and must match the frame
                    // layout that ByteUtil.isValidFrame accepts.
                    readFrame(timeoutMillis, header, tailer, 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Takes at most one queued frame per loop without blocking; further frames wait
                // for later passes.
                frame = frameQueue.poll();

                if (frame != null) {
                    // Each message has what = 1, the frame length in arg1, and the frame bytes
                    // under the "bufferdata" key.
                    message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = frame.length;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("bufferdata", frame);
                    message.setData(bundle);

                    handler.sendMessage(message);
                }
            }
        }
    }

}
