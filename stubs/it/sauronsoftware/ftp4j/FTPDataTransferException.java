/*
 * Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferException (ftp4j is not served on Maven
 * Central): an I/O failure on the data connection of a transfer.
 */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPDataTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
