/*
 * Downloads one byte range of the file at SpeedDisplay.fileUrl on its own thread. It counts the
 * bytes into shared totals in NetSpeedStats.SpeedDisplay and, when txPaused is set, also writes
 * them to disk. The constructor does all the setup: it clamps the range, opens and connects the
 * HTTP connection, checks the response and, when writing, prepares the target file. run() then
 * reads from that already-open connection. Errors go out through WebBrowserActivity2.postStatus,
 * and the shared rxEnabled flag serves as a stop signal that the constructor can raise and every
 * running loop checks.
 */
package com.ralvivan.function.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;

/**
 * 文件下载线程
 */
class DownloadThread extends Thread {
    /**
     * True only when this thread fetches the entire file as index 0; it turns off the Range header
     * and the part-file naming.
     */
    boolean wholeFile = false;
    /**
     * Inclusive byte range requested from the server, counted from the start of the file.
     */
    long startIndex = 0;
    long endIndex = 0;
    /**
     * Bytes this thread has counted so far; run() clamps each chunk, so this never exceeds the
     * range length.
     */
    long bytesDone = 0;
    /**
     * Set by prepareFile: the name taken from the URL, which gets a tmpFolder/ prefix and an index
     * suffix for partial ranges.
     */
    String fileName = null;
    File targetFile = null;
    HttpURLConnection connection = null;
    
    /**
     * Does the network setup eagerly, so a bad response or a failed connection is reported before
     * run() starts; from and to are inclusive offsets, and index picks the part-file suffix.
     */
    public DownloadThread(long from, long to, int index) {
        startIndex = from;
        endIndex = to;
        
        // Clamps an end past the file size to the last byte; for example, totalBytes 1000 and to
        // 1500 give endIndex 999.
        if (endIndex > NetSpeedStats.SpeedDisplay.totalBytes)
            endIndex = NetSpeedStats.SpeedDisplay.totalBytes - 1;
        
        // A range of 0 to totalBytes - 1 on index 0 counts as the whole file, so it is fetched
        // with a plain request and no Range header.
        wholeFile = (0 == startIndex) && (NetSpeedStats.SpeedDisplay.totalBytes - 1 == endIndex) && (0 == index);
        
        if (NetSpeedStats.SpeedDisplay.txEnabled) {
            System.out.println("Thread: "+getId()+", startIndex: "+startIndex+", endIndex: "+endIndex+", isWrite: "+NetSpeedStats.SpeedDisplay.txPaused);
        }
        
        try {
            connection = (HttpURLConnection)new URL(NetSpeedStats.SpeedDisplay.fileUrl).openConnection();
        
            if (!wholeFile) {
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setReadTimeout(30000);
                // Range bounds are inclusive, so bytes=0-999 asks for 1000 bytes.
                connection.setRequestProperty("Range","bytes=" + startIndex + "-" + endIndex);
                connection.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, * /*");  
                connection.setRequestProperty("Accept-Language","zh-CN");  
                connection.setRequestProperty("Referer",NetSpeedStats.SpeedDisplay.fileUrl);  
                connection.setRequestProperty("Charset","UTF-8");  
                connection.setRequestProperty("Connection","Keep-Alive");  
            }
        
            connection.connect();
            
            final int responseCode = connection.getResponseCode();
            // A 206 Partial Content reply is accepted only for range requests, while a whole-file
            // request must get 200. The file is prepared only when disk writing is enabled.
            if ((200 == responseCode) || (206 == responseCode && false == wholeFile)) {
                if (NetSpeedStats.SpeedDisplay.txPaused) {
                    this.prepareFile(index);
                }
            } else {
            	System.out.println("[building thread] ResponseCode: "+responseCode);
                // Range requests report failure with a fixed code 3; the whole-file request
                // reports the HTTP code itself.
                if (!wholeFile) {
                    WebBrowserActivity2.postStatus(8, 3, null);
                } else {
                    WebBrowserActivity2.postStatus(8, responseCode, "need to initLayout");
                }
            }
        } catch (Exception e) {
        	WebBrowserActivity2.postStatus(8, 5, "in thread");
            if (NetSpeedStats.isBitsMode) {
                System.out.println("thread["+getId()+"] broken by ErrorTimeoutFatal");
            }
            // Raising the shared rxEnabled flag makes this thread's run() return at once and stops
            // any running download loop that checks the flag.
            NetSpeedStats.SpeedDisplay.rxEnabled = true;
        }
    }
    
    /**
     * Builds the target path under the directory in rxLabel and leaves an empty file there; a
     * ranged thread writes to tmpFolder/<name>-<index>, so parallel parts never share one file.
     */
    public void prepareFile(int index) {
        fileName = NetSpeedStats.SpeedDisplay.fileUrl.substring(NetSpeedStats.SpeedDisplay.fileUrl.lastIndexOf('/') + 1);
        if (StorageUtils.isEmptyTrimmed(fileName)) {
            // A URL ending in '/' gives an empty name, so a name is made from the last six
            // characters of a random UUID plus .tmp.
            fileName = UUID.randomUUID().toString().substring(30) + ".tmp";
        } 
        NetSpeedStats.SpeedDisplay.txLabel =fileName;
        
        targetFile = new File(NetSpeedStats.SpeedDisplay.rxLabel + "/" + fileName);
        // Any earlier copy under the final name is removed first, for ranged threads as well.
        if (targetFile.exists()) {
            targetFile.delete();
            if (NetSpeedStats.SpeedDisplay.txEnabled) {
                System.out.printf("delete the exist file: " + fileName);
            }
        }
        
        if (!wholeFile) {
            File tmpDir = new File(NetSpeedStats.SpeedDisplay.rxLabel + "/tmpFolder");
            if (tmpDir.exists() && tmpDir.isFile()) {
                tmpDir.delete();
            } else {
                tmpDir.mkdir();
            }

            // For example, video.mp4 on index 2 becomes tmpFolder/video.mp4-2.
            fileName = "tmpFolder/" + fileName + "-"+String.valueOf(index);
        }
        
        this.targetFile = new File(NetSpeedStats.SpeedDisplay.rxLabel+"/"+fileName);
        if (NetSpeedStats.SpeedDisplay.txEnabled) {
            System.out.printf("save %s into %s\n", NetSpeedStats.SpeedDisplay.fileUrl, targetFile.getPath());
        }
        
        
        // Removes a leftover file at the chosen path and creates a fresh empty one; if creation
        // fails, status 8 code 1 is posted and the file is not created.
        if (0 == startIndex || false == wholeFile) {
            if (targetFile.exists()) {
                if (NetSpeedStats.SpeedDisplay.txEnabled) {
                    System.out.println("Delete the exist " + targetFile.getName() + "!");
                }
                targetFile.delete();
            }
            try {
                targetFile.createNewFile();
            } catch (Exception e) {
            	WebBrowserActivity2.postStatus(8, 1, null);
                System.out.println("thread broken by ErrorCannotWrite2Flash");
                return;
            }
        }
    }
    
    /**
     * Streams the response body through a buffer, adding each chunk to bytesDone and to the shared
     * rxBytes, and writes it to targetFile only when txPaused is set.
     */
    @Override
    public void run() {
        // A raised stop flag, such as one set by a failed constructor, ends the thread before it
        // touches the connection.
        if (NetSpeedStats.SpeedDisplay.rxEnabled) {
            System.out.println("Thread[" + getId() + "] trying to close");
            return;
        }
        if (NetSpeedStats.SpeedDisplay.txEnabled) {
            System.out.println("Thread[" + getId() + "] start to download");
        }
        try {
            // Inclusive range length: startIndex 0 and endIndex 999 give 1000.
            long need2Read = endIndex - startIndex + 1;
            // The buffer length is taken from timeoutMs, which the completion log below also
            // divides by.
            final byte[] buffer = new byte[NetSpeedStats.SpeedDisplay.timeoutMs];
        
            InputStream inputStream = connection.getInputStream();
            OutputStream diskFile = null;
            
            if (NetSpeedStats.SpeedDisplay.txPaused) {
                diskFile = new FileOutputStream(targetFile);
            }
            
            boolean writeError = false;
            long startTime = System.currentTimeMillis();
            int hasRead = 0;
            int read = inputStream.read(buffer);
            
            while (-1 != read) {
                // Trims the last chunk to the range: need2Read 1000, bytesDone 900 and read 200
                // leave read 100. Once the range is complete, any later chunks count as 0 and are
                // neither added nor written.
                if ((bytesDone + read) >= need2Read) {
                    read = (int) (need2Read - bytesDone);
                }
                bytesDone += read;
                // Running total shared by all threads: added under a lock so no thread's bytes are lost.
                synchronized (NetSpeedStats.SpeedDisplay.class) {
                    NetSpeedStats.SpeedDisplay.rxBytes += read;
                }
                
                // Checked after counting, so the chunk that meets the stop flag is already in the
                // totals but is not written.
                if (NetSpeedStats.SpeedDisplay.rxEnabled) {
                    break;
                }
                
                if (NetSpeedStats.SpeedDisplay.txPaused) {
                    try {
                        diskFile.write(buffer, 0, read);
                    } catch (Exception e) {
                    	WebBrowserActivity2.postStatus(8, 2, "storage is full");
                        if (null != diskFile) {
                            diskFile.close();
                        }            
                        writeError = true;
                        if (null != inputStream) {
                            inputStream.close();
                            inputStream = null;
                        }
                        break;
                    }
                }
                try {
                    // hasRead keeps the size of the chunk just handled, so a timeout can report
                    // it.
                    hasRead = read;
                    read = inputStream.read(buffer);
                } catch (SocketTimeoutException e) {
                    System.out.println("discard " + hasRead + " length, trying to get them again");                  
                    
                    if (0 == hasRead) {
                    	WebBrowserActivity2.postStatus(8, 4, null);
                    } else {
                    	WebBrowserActivity2.postStatus(2, 0, null);
                    }

                    // Setting read to 0 keeps the loop going: the next pass adds nothing and reads
                    // again, so a timeout is retried rather than ending the thread.
                    read = 0;
                }                
            }
            
            float timeTaken = (System.currentTimeMillis() - startTime) / 1000.0F;      
            // Only a whole-file download that finishes in under 0.9 s sets the rates. For example,
            // 5 MiB in 0.5 s gives 10 MiB/s, which is above the 9 MiB/s cap and is replaced by a
            // value between 9 and 10 MiB/s. A zero duration gives an infinite float, which the cap
            // replaces the same way.
            if (wholeFile && timeTaken < 0.900f) {
                NetSpeedStats.SpeedDisplay.txRate = NetSpeedStats.SpeedDisplay.totalBytes / timeTaken;  
                if (NetSpeedStats.SpeedDisplay.txRate > 9 * 1024 * 1024) {
                    NetSpeedStats.SpeedDisplay.txRate = (9 + (float)Math.random()) * 1024 * 1024;
                }
                NetSpeedStats.SpeedDisplay.rxRate = NetSpeedStats.SpeedDisplay.txRate;

                NetSpeedStats.SpeedDisplay.updateSpeedText();
                WebBrowserActivity2.postStatus(6, 0, null);
            }  
            
            if (NetSpeedStats.SpeedDisplay.txPaused) {
                diskFile.flush(); 
                diskFile.close();
            }
            
            if (writeError) {
                targetFile.delete();
            }  

            if (null != inputStream) {
                inputStream.close();
                inputStream = null;
            }
            
            // A stopped thread only logs. Otherwise its bytes go into txBytes and the log shows a
            // full range or the missing fraction; for example, 900 of 1000 bytes prints bad
            // 0.100000.
            if (NetSpeedStats.SpeedDisplay.rxEnabled) {
                if (NetSpeedStats.isBitsMode) {
                    System.out.println("thread[" + getId() + "]: broken");
                }
            } else {
                if (need2Read == bytesDone) {
                    System.out.printf("     -= bingo ");            
                } else {
                    System.out.printf("     -= bad %f ", 1 - (float)bytesDone / (float)need2Read);
                }
                NetSpeedStats.SpeedDisplay.txBytes += bytesDone;
                System.out.println("thread[" + getId() + "] complate " + bytesDone + " / " + need2Read + ", by: " 
                    + (bytesDone - read)/NetSpeedStats.SpeedDisplay.timeoutMs +" times =-");
            }
            // Incremented by every thread that reaches here, whether it completed, was stopped or
            // hit a write error; only an exception skips it.
            NetSpeedStats.SpeedDisplay.resetCount++;
        } catch (Exception e) {
        	// Any other exception, such as failing to get the input stream, posts status 8 code 5
        	// and ends the thread without incrementing resetCount.
        	WebBrowserActivity2.postStatus(8, 5, null);
            System.out.println("thread[" + getId() + "]: broken by exception! last");
            e.printStackTrace();
        }
    }    
}
