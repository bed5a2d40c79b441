/*
 * Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPClient (ftp4j is not served on Maven Central). Only
 * the members the app calls (CheckIsupdataServerce); the FTP work is handed on to commons-net's
 * org.apache.commons.net.ftp.FTPClient. As in ftp4j, transfers use passive mode; a failure reply
 * is an FTPException, a reply that cannot be read an FTPIllegalReplyException, an I/O failure on
 * the data connection an FTPDataTransferException, and a call in the wrong state an
 * IllegalStateException.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private boolean authenticated = false;

	/** Connects and reads the welcome reply; returns its lines. */
	public String[] connect(String host, int port)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Client already connected to " + ftp.getRemoteAddress());
		}
		try {
			ftp.connect(host, port);
		} catch (MalformedServerReplyException e) {
			ftp.disconnect();
			throw new FTPIllegalReplyException();
		}
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException failure = failure();
			ftp.disconnect();
			throw failure;
		}
		authenticated = false;
		return ftp.getReplyStrings();
	}

	public void login(String username, String password)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		checkConnected();
		try {
			if (!ftp.login(username, password)) {
				throw failure();
			}
			// as in ftp4j: binary transfers over passive connections
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException();
		}
		authenticated = true;
	}

	public void changeDirectory(String path)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		checkAuthenticated();
		try {
			if (!ftp.changeWorkingDirectory(path)) {
				throw failure();
			}
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException();
		}
	}

	/** Downloads the remote file of the current directory into localFile. */
	public void download(String remoteFileName, File localFile)
			throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException {
		checkAuthenticated();
		OutputStream out = new FileOutputStream(localFile);
		try {
			if (!ftp.retrieveFile(remoteFileName, out)) {
				throw failure();
			}
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException();
		} catch (CopyStreamException e) {
			throw new FTPDataTransferException("I/O error in data transfer", e);
		} finally {
			out.close();
		}
	}

	/** Closes the connection; with sendQuitCommand it says QUIT first. */
	public void disconnect(boolean sendQuitCommand)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		checkConnected();
		try {
			if (sendQuitCommand) {
				ftp.logout();
				if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
					throw failure();
				}
			}
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException();
		} finally {
			authenticated = false;
			ftp.disconnect();
		}
	}

	/** The last reply as an FTPException: its code, and its text without the codes. */
	private FTPException failure() {
		StringBuilder message = new StringBuilder();
		String[] lines = ftp.getReplyStrings();
		for (int i = 0; lines != null && i < lines.length; i++) {
			String line = lines[i].matches("^\\d{3}[ -].*") ? lines[i].substring(4) : lines[i];
			message.append(i > 0 ? " " : "").append(line.trim());
		}
		return new FTPException(ftp.getReplyCode(), message.toString());
	}

	private void checkConnected() {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
	}

	private void checkAuthenticated() {
		checkConnected();
		if (!authenticated) {
			throw new IllegalStateException("Client not authenticated");
		}
	}
}
