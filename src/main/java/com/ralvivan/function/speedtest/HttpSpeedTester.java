/*
 * Measures HTTP download throughput by running several parallel connections that read a URL and
 * throw the bytes away, counting only how many arrive. runTest gives each pool thread one puller,
 * and all of them add to a shared atomic counter through one callback. It waits through a warm-up,
 * zeroes the counter, then samples the counter at a fixed interval until the test window ends,
 * calling the listener as onStart, onTestStarted, zero or more onSample, then onFinish. The first
 * puller I/O error interrupts the calling thread and becomes the IOException runTest throws.
 * However the run ends, the pool is shut down, each puller is disconnected, and runTest waits for
 * the pool before it returns.
 */
package com.ralvivan.function.speedtest;

import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @comment HTTP download test tool
 */
public class HttpSpeedTester {

	private static final String LOG_TAG = "HttpDownloadTester";

	/**
	 * HTTP download test progress callback
	 * 
	 */
	public abstract static class SpeedTestListener {
        /**
         * Called once all pullers are submitted, before the warm-up sleep.
         */
        public abstract void onStart();

        /**
         * Called only when the run ends normally, never when runTest throws; the peak passed here
         * also takes in the final average.
         */
        public abstract void onFinish(long averageSpeed, long peakSpeed);

        /**
         * All speeds are bytes per second. Current covers the last interval, average covers
         * everything since onTestStarted, and peak and min are running extremes of the interval
         * speeds.
         */
        public abstract void onSample(long currentSpeed, long averageSpeed, long peakSpeed, long minSpeed);
        /**
         * Called after the warm-up, once the byte counter is zeroed, so it marks the start of the
         * measured window.
         */
        public abstract void onTestStarted();
	}
	
	/**
	 * Test result data structure of HTTP download
	 * 
	 */
	public static final class SpeedResult {
		public long peakSpeed;
		public long total;

		public SpeedResult() {
		};

        public SpeedResult(final long peakSpeed, final long total) {
            this.peakSpeed = peakSpeed;
            this.total = total;
        }
    }

	/**
	 * Abstract class for connecting to the server and receiving data, and subclasses compatible with different Http client libraries
	 * 
	 */
	private static abstract class Puller {
        /**
         * One buffer shared by every puller thread; only the count each read returns is used,
         * never the contents.
         */
        private static final byte[] BUFFER = new byte[1024 * 1024];

        public static interface PullCallback {

            public void onError(IOException ex);

            public void onBytes(long numBytes);
        }

        protected final PullCallback callback;

        public Puller(final PullCallback callback) {
            this.callback = callback;
        }

		public abstract void pull();//Run the Http client

        //Stop the Http operation so that the Http client runs pull() to break out actively
        public void cancel() {
        }

        private static final class HttpPuller extends Puller {
            /**
             * Set to null by whichever exit path in pull disconnects first, so pull disconnects at
             * most once; cancel reads this field from another thread.
             */
            private HttpURLConnection connection;

            public HttpPuller(final URL url, final PullCallback callback) throws IOException {
                super(callback);
                // openConnection does not connect; the request is made by getInputStream in pull.
                this.connection = (HttpURLConnection) url.openConnection();
            }

            //执行Http请求
            @Override
            public void pull() {
                final HttpURLConnection conn = this.connection;
                if (conn == null) {
                    throw new IllegalStateException();
                }
                // Bypasses caches so each run really downloads from the server.
                conn.setUseCaches(false);

                try {
                    final InputStream inputStream = conn.getInputStream();
                    while (true) {
                        final int r = inputStream.read(BUFFER);
                        if (r == -1) {
                            break;
                        } else if (r != 0) {
                            // A read that returns zero bytes is not reported.
                            this.callback.onBytes(r);
                        }
                        // Checked after each read, so an interrupt that arrives while read blocks
                        // takes effect only once read returns or fails.
                        if (Thread.currentThread().isInterrupted()) {
                            Logger.info(LOG_TAG, "download收到线程中止的信号");
                            if (this.connection != null) {
                                connection = null;
                                try {
                                    conn.disconnect();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Logger.info(LOG_TAG, "download收到线程中止的信号后终止");
                            }
                            return;
                        }
                    }
                } catch (final IOException ex) {
                    ex.printStackTrace();
                    // An interrupt here means the failure came from shutdown, such as cancel
                    // disconnecting during a read, so it returns without calling onError, and the
                    // shutdown is not reported as a download failure.
                    if (Thread.currentThread().isInterrupted()) {
                        if (this.connection != null) {
                            connection = null;
                            try {
                                conn.disconnect();
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            Logger.info(LOG_TAG, "download收到线程中止的信号后终止");
                        }
                        return;
                    }

                    this.callback.onError(ex);
                }  finally {
                    // Runs on every exit, including a normal end of stream, and disconnects only
                    // if neither branch above has already done so.
                    if (this.connection != null) {
                        connection = null;
                        try {
                            conn.disconnect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Logger.info(LOG_TAG, "download收到线程中止的信号后终止");
                    }
                }
            }

            @Override
            public void cancel() {
                // The field is copied first because pull may set it to null at the same time;
                // disconnecting makes a blocked connect or read fail.
                final HttpURLConnection conn = this.connection;
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

	/**
	 * Runs the download test
	 * @param url test URL
	 * @param numThreads Number of threads used
	 * @param connectionTimeout Time to wait for the connections before measuring starts
	 * @param testDuration Test duration
	 * @param sampleInterval Download speed display interval
	 * @param mode Uniform mode
	 * @param callback Data Callback
	 * @return download test result
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static final SpeedResult runTest(
			String url,
            int numThreads,
            final int connectionTimeout,
            int testDuration,
            int sampleInterval,
            TestMode mode,
            final SpeedTestListener callback
    ) throws InterruptedException, IOException {

		Logger.info(LOG_TAG, "HTTP下载测试服务器：" + url);
		long timeBegin;
        // Bytes received by all pullers together; reset to zero after the warm-up.
        final AtomicLong COUNT = new AtomicLong();
        final AtomicLong PeakBps = new AtomicLong();
        // Starts at Long.MAX_VALUE so the first sample always becomes the minimum.
        final AtomicLong MinBps = new AtomicLong(Long.MAX_VALUE);
        final ExecutorService pool = Executors.newFixedThreadPool(numThreads);
        // The thread running runTest; the first puller error interrupts it to cut its sleeps
        // short.
        final Thread callerThread = Thread.currentThread();

        final AtomicReference<IOException> ioEx = new AtomicReference<IOException>(null);
        final List<Puller> pullers = new ArrayList<Puller>();

        final Puller.PullCallback pullCallback = new Puller.PullCallback() {
            @Override
            public void onError(final IOException ex) {
                // Only the first error is stored and interrupts the caller; later errors are
                // dropped.
                if (ioEx.compareAndSet(null, ex)) {
                    callerThread.interrupt();
                }
            }

            @Override
            public void onBytes(final long numRead) {
                COUNT.addAndGet(numRead);
            }
        };

		try {
			final URL u = new URL(url);
			for (int i = 0; i < numThreads; i++) {
				final Puller puller;
				puller = new Puller.HttpPuller(u, pullCallback);
				pullers.add(puller);
                pool.submit(new Runnable() {
					public void run() {
						Logger.info("Puller.pull", "开始运行");
						puller.pull();
					}
				});
			}

			callback.onStart();

			// Warm-up: connections open and start reading, but the bytes counted here are thrown
			// away by the reset below.
			Thread.sleep(connectionTimeout);

			timeBegin = System.currentTimeMillis();
			final long testEndTime = timeBegin + testDuration;

			COUNT.set(0);

			callback.onTestStarted();

            while (true) {
                final long currentTime = System.currentTimeMillis();
                final long total = COUNT.get();

                final long timeToSleep = testEndTime - currentTime;
                if (timeToSleep <= 0) {
                    break;
                }

				// Sleeps a full interval or only the time left, so the last sleep ends at the
				// window's end.
				Thread.sleep(Math.min(timeToSleep, sampleInterval));

				final long thisTotal = COUNT.get();
				final long thisTime = System.currentTimeMillis();

				// A sample whose end passes the window is not reported; the final average below
				// covers those bytes.
				if (thisTime >= testEndTime) {
					break;
				}

				// Example: 2,500,000 bytes in 1,250 ms gives 2,500,000 * 1000 / 1250 = 2,000,000
				// bytes per second.
				final long bps = (thisTotal - total) * 1000 / (thisTime - currentTime);

				PeakBps.set(Math.max(bps, PeakBps.get()));
				MinBps.set(Math.min(bps, MinBps.get()));

				callback.onSample(bps, (thisTotal) * 1000 / (thisTime - timeBegin), PeakBps.get(), MinBps.get());
			}


            final long currentTime = System.currentTimeMillis();
			// Average over the whole measured window, e.g. 30,000,000 bytes over 15,000 ms gives
			// 2,000,000 bytes per second.
			final long finalBps = COUNT.get() * 1000 / (currentTime - timeBegin);

            // The overall average can be above every reported sample, or there may be no samples
            // at all, so the peak is raised to at least the average.
            PeakBps.set(Math.max(PeakBps.get(), finalBps));

			callback.onFinish(finalBps, PeakBps.get());

			return new SpeedResult(PeakBps.get(), COUNT.get() / 10);
		} catch (final InterruptedException ex) {
			ex.printStackTrace();
			// A stored error means the interrupt came from onError, so that IOException is thrown
			// in place of the interrupt.
			final IOException error = ioEx.get();
			if (error == null) {
				Logger.info(LOG_TAG, "下载测速  收到线程中止的消息，清理资源");
				throw ex;
			}
			throw error;
		} catch (final IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			Logger.info(LOG_TAG, "下载测速 准 清理资源");
			// shutdownNow interrupts the pullers, and cancel disconnects them, which an interrupt
			// alone does not do for one blocked in connect or read. The wait below lasts until all
			// of them have exited.
			pool.shutdownNow();//发送线程中止信号
			// Interrupting before disconnecting means each puller already has its interrupt flag
			// set when the disconnect makes its read fail, so it exits without reporting an error.
			for (final Puller puller : pullers) {
				puller.cancel();
			}
			// Clears the caller's own interrupt flag first, which a puller error may have set, so
			// awaitTermination does not throw at once; the flag is restored below.
			boolean interrupted = Thread.interrupted();
			while (true) {
				try {
					// An interrupt during the wait is recorded and the wait retried, so the wait
					// is not abandoned on interrupt.
					pool.awaitTermination(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);//直到所有线程退出
					break;
				} catch (final Exception ex) {
					ex.printStackTrace();
					interrupted = true;
				}
			}
			if (interrupted) {
				// 恢复中止信号
				callerThread.interrupt();
			}
			Logger.info(LOG_TAG, "下载测速  资源清理完毕");
		}
	}


    public static enum TestMode {
        BasedOnUrlConnection,
    }

}
