// Stand-in for ftp4j's FTPAbortedException (ftp4j is not served by Maven Central).
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
	public FTPAbortedException() {
	}

	public FTPAbortedException(String message) {
		super(message);
	}
}
