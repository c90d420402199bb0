package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native serial port: opens the device path it is given (a pty made by socat in
 * runs and tests) with plain file I/O. Baud rate and open flags do not apply to a pty.
 */
public final class SerialPort {
	private static final Map<FileDescriptor, RandomAccessFile> OPEN = new ConcurrentHashMap<FileDescriptor, RandomAccessFile>();

	private SerialPort() {
	}

	public static FileDescriptor open(String path, int baudRate, int flags) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		FileDescriptor fd = file.getFD();
		OPEN.put(fd, file);
		return fd;
	}

	public static void close(FileDescriptor fd) {
		RandomAccessFile file = fd == null ? null : OPEN.remove(fd);
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
