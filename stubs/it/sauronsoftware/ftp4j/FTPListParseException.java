// Stand-in for ftp4j's FTPListParseException (ftp4j is not served by Maven Central).
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {
	public FTPListParseException() {
	}

	public FTPListParseException(String message) {
		super(message);
	}
}
