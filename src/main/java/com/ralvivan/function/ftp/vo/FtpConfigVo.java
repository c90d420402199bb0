/*
 * A plain mutable holder for one FTP server's settings, with getters and setters and no
 * validation.
 */
package com.ralvivan.function.ftp.vo;

/**
 * One saved FTP server: address, user, password, port and character set.
 */
public class FtpConfigVo {

	private String server;
	private String user;
	private String passwd;
	/**
	 * Defaults to 21, the standard FTP control port, until setPort changes it. setPort accepts any
	 * int.
	 */
	private int port = 21;
	/**
	 * Stays null until setCharsert is called.
	 */
	private String charsert;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getCharsert() {
		return charsert;
	}

	public void setCharsert(String charsert) {
		this.charsert = charsert;
	}
}
