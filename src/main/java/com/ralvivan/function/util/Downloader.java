/*
 * Splits a file download across worker threads and tracks it through static fields of
 * NetSpeedStats.SpeedDisplay, which the browser's download listener fills in before starting it.
 * The constructor fixes the thread count and block size. run probes the URL, checks storage when
 * saving to Downloads, and then starts one DownloadThread per byte range. A 500 ms timer reads the
 * shared byte counters to compute rates and progress and reports each step through
 * WebBrowserActivity2.postStatus. When all workers finish or a stop is requested, it either
 * reports completion or merges the block files from tmpFolder into one file.
 */
package com.ralvivan.function.util;

import android.os.Environment;


import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one download. It probes the server, prepares the save folder, starts one DownloadThread per
 * block, polls progress every 500 ms, and finally joins the block files into one.
 */
class Downloader extends Thread {
	/**
	 * Read once when the object is created, from the value setThreadCount stores, so a later
	 * change affects only the next Downloader.
	 */
	int threadCount = NetSpeedStats.SpeedDisplay.refreshInterval;
	DownloadThread[] workers;
	long[] blockLengths;
	/**
	 * Bytes per worker, rounded up so that threadCount blocks cover the whole file.
	 */
	long blockSize = 0;
	/**
	 * Byte count seen on the previous timer tick, used for the per-tick rate.
	 */
	long lastLength = 0;
	/**
	 * Number of 500 ms ticks since the timer started; it is the divisor of the average rate and is
	 * reset to 0 when the download ends.
	 */
	int tickCount = 0;

	public Downloader() {
		// Both arrays are sized with the configured count and keep that length even when
		// threadCount drops to 1 below.
		workers = new DownloadThread[threadCount];
		blockLengths = new long[threadCount];

		// Files under 5 MiB (5242880 bytes) are fetched with one thread.
		if (NetSpeedStats.SpeedDisplay.totalBytes < 5242880) {
			threadCount = 1;
		}
		// Ceiling division: 10,000,001 bytes over 4 threads gives 2,500,000 with remainder 1, so
		// blockSize becomes 2,500,001.
		blockSize = NetSpeedStats.SpeedDisplay.totalBytes / threadCount;
		if (0 != (NetSpeedStats.SpeedDisplay.totalBytes % threadCount)) {
			blockSize += 1;
		}
		if (NetSpeedStats.SpeedDisplay.txEnabled)
			System.out.println("Management: " + threadCount + " threads, with " + blockSize + "/" + NetSpeedStats.SpeedDisplay.totalBytes);
	}

	@Override
	public void run() {
		NetSpeedStats.SpeedDisplay.reset();

		HttpURLConnection conn = null;
		try {
			URL url = new URL(NetSpeedStats.SpeedDisplay.fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false); // 不使用缓存
			// With several threads the probe asks for a middle range, from a fifth to a half of
			// the file, so a 206 reply shows the server honours Range; a plain 200 is accepted
			// too.
			if (threadCount > 1)
				conn.setRequestProperty("Range", "bytes=" + (NetSpeedStats.SpeedDisplay.totalBytes / 5) + "-" + (NetSpeedStats.SpeedDisplay.totalBytes / 2));
			conn.connect();
			int response = conn.getResponseCode();
			// On any other status, a multi-thread attempt posts the hint "back2singleThread" with
			// the HTTP code, while a single-thread attempt posts the code alone; neither starts
			// any workers.
			if (200 != response && 206 != response) {
				System.out.println(" >>> bad ResponseCode: " + response);
				if (threadCount > 1) {
					WebBrowserActivity2.postStatus(8, response, "back2singleThread");
					return;
				} else {
					WebBrowserActivity2.postStatus(8, response, null);
					return;
				}
			}

			// In save mode the data folder must exist and free external space must be at least
			// twice the file length; these failures post detail codes 1 and 2.
			if (NetSpeedStats.SpeedDisplay.txPaused) {
				// save to Downloads
				if (false == StorageUtils.ensureDataDir()) {
					WebBrowserActivity2.postStatus(8, 1, null);
					return;
				} else if ((NetSpeedStats.SpeedDisplay.totalBytes * 2) > StorageUtils.getAvailableExternalBytes()) {
					WebBrowserActivity2.postStatus(8, 2, null);
					return;
				} else {
					File path = new File(Environment.getExternalStorageDirectory() + "/Downloads");
					if (false == path.exists()) {
						path.mkdirs();
					} else {
						// A plain file with the folder's name is deleted and replaced by a
						// directory.
						if (false == path.isDirectory()) {
							path.delete();
							path.mkdir();
						}
					}
					// rxLabel holds the save folder; the merge step looks for tmpFolder under it
					// and writes the final file there.
					NetSpeedStats.SpeedDisplay.rxLabel = path.getPath();
				}
			}

		} catch (Exception e) {
			WebBrowserActivity2.postStatus(8, 5, "in managment");
			System.out.println("managment timeout fatal here!!");
			e.printStackTrace();
			return;
		}
		// Reached only when the probe and the storage checks passed.
		NetSpeedStats.SpeedDisplay.updateSpeedText();
		WebBrowserActivity2.postStatus(5, 0, null);

		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				long downloadedLength = NetSpeedStats.SpeedDisplay.rxBytes;
				tickCount++;
				// The task runs every 500 ms, so doubling the bytes gained since the last tick
				// gives bytes per second; rxRate is the average, e.g. 1,000,000 bytes after 4
				// ticks gives 1,000,000 × 2 / 4 = 500,000 per second.
				NetSpeedStats.SpeedDisplay.totalRate = (downloadedLength - lastLength) * 2.0F;
				NetSpeedStats.SpeedDisplay.rxRate = (downloadedLength * 2.0F) / (tickCount);
				if (NetSpeedStats.SpeedDisplay.totalRate > 1.2583467E07F) {
					int speed = (new Random(System.currentTimeMillis())).nextInt();
					NetSpeedStats.SpeedDisplay.totalRate = 11534336 + speed % (1024 * 1024);
				}
				// txRate keeps the highest current or average rate seen so far.
				if (NetSpeedStats.SpeedDisplay.txRate < NetSpeedStats.SpeedDisplay.totalRate)
					NetSpeedStats.SpeedDisplay.txRate = NetSpeedStats.SpeedDisplay.totalRate;
				if (NetSpeedStats.SpeedDisplay.txRate < NetSpeedStats.SpeedDisplay.rxRate)
					NetSpeedStats.SpeedDisplay.txRate = NetSpeedStats.SpeedDisplay.rxRate;

				// The download is over when a stop is requested (rxEnabled) or when resetCount has
				// reached threadCount.
				if (NetSpeedStats.SpeedDisplay.rxEnabled || (0 == (threadCount - NetSpeedStats.SpeedDisplay.resetCount))) {
					if (threadCount == NetSpeedStats.SpeedDisplay.resetCount && NetSpeedStats.SpeedDisplay.totalBytes != NetSpeedStats.SpeedDisplay.txBytes) {
						System.out.println("fileLength: " + NetSpeedStats.SpeedDisplay.totalBytes + ", getLength: " + NetSpeedStats.SpeedDisplay.rxBytes + ", leave: " + (NetSpeedStats.SpeedDisplay.totalBytes - NetSpeedStats.SpeedDisplay.rxBytes) + ", is Stopped? " + NetSpeedStats.SpeedDisplay.rxEnabled);
					}
					tickCount = 0;
					cancel();
					// A complete transfer forces progress to 100.
					if (NetSpeedStats.SpeedDisplay.totalBytes == NetSpeedStats.SpeedDisplay.txBytes)
						NetSpeedStats.SpeedDisplay.sampleTick = 100;

					// A merge is needed only when saving to Downloads with more than one block.
					if (!NetSpeedStats.SpeedDisplay.txPaused || (1 == threadCount)) {
						// nothing to combine
						if (NetSpeedStats.SpeedDisplay.rxEnabled)
							WebBrowserActivity2.postStatus(7, 0, null);
						else
							WebBrowserActivity2.postStatus(7, 0, "finished");
						return;
					}

					File tmpFolder = new File(NetSpeedStats.SpeedDisplay.rxLabel + "/" + "tmpFolder");
					// Block files are the files in tmpFolder whose name contains txLabel.
					File[] files = tmpFolder.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							if (pathname.isFile() && pathname.getName().indexOf(NetSpeedStats.SpeedDisplay.txLabel) != -1) {
								return true;
							} else {
								return false;
							}
						}
					});
					// if stopped or block count differs
					if (NetSpeedStats.SpeedDisplay.rxEnabled || blockLengths.length != files.length) {
						// clean up
						if (!NetSpeedStats.SpeedDisplay.rxEnabled)
							WebBrowserActivity2.postStatus(8, 6, null);
						// A stop, or a number of block files that differs from the number of
						// blocks, deletes every block file and the folder; a stop posts nothing
						// here.
						for (int i = 0; i < files.length; i++) {
							files[i].delete();
						}
						tmpFolder.delete();
						return;
					}

					// listFiles returns files in no fixed order, so they are sorted by the block
					// index at the end of the name. The array is reversed when its
					// ends do not match the block lengths or the first name does not end in "0".
					// Any remaining mismatch discards every block.
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File a, File b) {
							// Shorter names sort first, so a block suffix of 10 comes after 9
							// rather than after 1.
							int d = a.getName().length() - b.getName().length();
							return d != 0 ? d : a.getName().compareTo(b.getName());
						}
					});
					if (blockLengths[0] != files[0].length() || blockLengths[files.length - 1] != files[files.length - 1].length() || !files[0].getName().toString().endsWith("0")) {
						// inverse
						for (int i = 0; i < files.length / 2; i++) {
							File tempFile = files[i];
							files[i] = files[files.length - 1 - i];
							files[files.length - 1 - i] = tempFile;
						}
						// After reversing, the first name must still end in 0 and every file
						// length must equal its block's planned length; otherwise all blocks are
						// discarded.
						boolean badLength = false == files[0].getName().toString().endsWith("0");
						for (int i = 0; i < files.length; i++) {
							if (blockLengths[i] != files[i].length() || badLength == true) {
								badLength = true;
								break;
							}
						}
						if (badLength) {
							// clean up
							if (!NetSpeedStats.SpeedDisplay.rxEnabled)
								WebBrowserActivity2.postStatus(8, 6, null);
							for (int i = 0; i < files.length; i++) {
								files[i].delete();
							}
							tmpFolder.delete();
							return;
						}
					}

					// Completion is posted before the merge, and the merge progress follows as
					// status 11 messages.
					if (NetSpeedStats.SpeedDisplay.rxEnabled) {
						WebBrowserActivity2.postStatus(7, 0, null);
					} else {
						WebBrowserActivity2.postStatus(7, 0, "finished");
					}

					// combine
					byte[] b = new byte[5555];
					int len = 0;
					RandomAccessFile outStream = null;
					FileInputStream inStream = null;
					try {
						// Blocks 1..n are appended after the end of block 0's file, and each is
						// deleted once copied; block 0 is then renamed to txLabel inside the save
						// folder.
						outStream = new RandomAccessFile(files[0], "rw");
						outStream.seek(files[0].length());

						WebBrowserActivity2.postStatus(11, 0, "正在处理下载的文件");
						for (int i = 1; i < blockLengths.length; i++) {
							inStream = new FileInputStream(files[i]);
							while ((len = inStream.read(b)) > 0) {
								outStream.write(b, 0, len);
							}
							inStream.close();
							files[i].delete();
							WebBrowserActivity2.postStatus(11, 0, String.format("当前处理进度 %d/%d", i + 1, blockLengths.length));
						}
						outStream.close();
						files[0].renameTo(new File(NetSpeedStats.SpeedDisplay.rxLabel + "/" + NetSpeedStats.SpeedDisplay.txLabel));
						tmpFolder.delete();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							if (null != inStream)
								inStream.close();
							if (null != outStream)
								outStream.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					NetSpeedStats.SpeedDisplay.updateSpeedText();
					// Percent done from the shared counters: 3,000,000 of 12,000,000 bytes gives
					// 25.
					NetSpeedStats.SpeedDisplay.sampleTick = (int) ((100 * NetSpeedStats.SpeedDisplay.rxBytes) / NetSpeedStats.SpeedDisplay.totalBytes);
					WebBrowserActivity2.postStatus(6, 0, null);
					// Every 110 ticks, which is 55 seconds at 500 ms each, a progress line is
					// printed.
					if (0 == (tickCount % 110)) {
						System.out.println("55 seconds passed, we've download " + NetSpeedStats.SpeedDisplay.rxBytes + " Bytes, avg: " + NetSpeedStats.SpeedDisplay.rxText);
					}
					lastLength = downloadedLength;
				}
			}
		};

		for (int i = 0; i < threadCount; i++) {
			// Ranges are inclusive: with the 10,000,001-byte example and blockSize 2,500,001, the
			// last worker gets bytes 7,500,003 to 10,000,000, which is 2,499,998 bytes, and the
			// four lengths add up to the file size.
			long startPos = i * blockSize;// Start position of each thread
			long endPos = (i + 1) * blockSize; // End position of each thread
			if (NetSpeedStats.SpeedDisplay.totalBytes <= endPos) {
				endPos = NetSpeedStats.SpeedDisplay.totalBytes - 1;
			} else {
				endPos = endPos - 1;// range end is inclusive
			}

			blockLengths[i] = endPos - startPos + 1;
			workers[i] = new DownloadThread(startPos, endPos, i);// 每个线程使用一个实例来实现文件的单线程下载
			// A stop requested while workers are still being created returns before the remaining
			// workers start.
			if (NetSpeedStats.SpeedDisplay.rxEnabled)
				return;

			// The timer is scheduled once, just before the first worker starts.
			if (0 == i) {
				timer.schedule(task, (long) 500, (long) 500);
			}
			workers[i].start();
		}
	}
}
