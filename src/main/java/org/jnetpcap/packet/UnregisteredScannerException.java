/*
 * Checked exception type with no state of its own; its constructors only forward an optional
 * message and cause to Exception.
 */
package org.jnetpcap.packet;

public class UnregisteredScannerException extends Exception {

	private static final long serialVersionUID = 1962136699573367680L;

	public UnregisteredScannerException() {

	}

	public UnregisteredScannerException(String message) {
		super(message);

	}

	public UnregisteredScannerException(String message, Throwable cause) {
		super(message, cause);

	}

	public UnregisteredScannerException(Throwable cause) {
		super(cause);
	}

}
