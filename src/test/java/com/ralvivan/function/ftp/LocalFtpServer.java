/*
 * Starts an embedded Apache FtpServer that listens only on loopback, with a single write-enabled
 * user whose home is the given folder. run() picks the folder and port from system properties and
 * start() builds the listener, registers the user and returns the running server.
 */
package com.ralvivan.function.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A real FTP server (Apache FtpServer) on 127.0.0.1 for runs and tests. As a -Dwith stand-in it
 * serves -Dwatermelon.ftp.root (default: a new temp folder) on -Dwatermelon.ftp.port (default 2121),
 * user "test", password "test".
 */
public class LocalFtpServer implements Runnable {
	/**
	 * Public so that clients can log in with the same values start() registers.
	 */
	public static final String USER = "test";
	public static final String PASSWORD = "test";

	@Override
	public void run() {
		try {
			String root = System.getProperty("watermelon.ftp.root");
			// Without the property, a new temp folder is created on each run, so files from an
			// earlier run are not served.
			File dir = root != null ? new File(root) : Files.createTempDirectory("ftproot").toFile();
			start(Integer.getInteger("watermelon.ftp.port", 2121), dir);
			System.out.println("FTP server on 127.0.0.1, folder " + dir);
		} catch (Exception e) {
			// Wraps checked failures, such as a port already in use, because run() cannot declare
			// them.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the started server, so the caller is the one that stops it.
	 */
	public static FtpServer start(int port, File root) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		// WritePermission is the only authority granted, and the user is saved before createServer
		// so the server knows the user from the start.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}
}
