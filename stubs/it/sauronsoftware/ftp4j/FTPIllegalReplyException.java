/*
 * Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPIllegalReplyException (ftp4j is not served on Maven Central):
 * the server's reply could not be understood.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException() {
		super();
	}
}
