/*
 * Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPException (ftp4j is not served on Maven Central):
 * the server answered a command with a failure reply.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** The FTP reply code. */
	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [code=" + code + ", message= " + getMessage() + "]";
	}
}
