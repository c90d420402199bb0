// Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not served by Maven Central).
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
	public FTPIllegalReplyException() {
	}

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
