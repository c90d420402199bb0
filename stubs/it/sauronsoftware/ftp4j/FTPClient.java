// Stand-in for ftp4j's FTPClient (the members this app calls), handing the work to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private boolean passive = true;
	private String charset;

	public boolean isConnected() {
		return ftp.isConnected();
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
		if (passive) {
			ftp.enterLocalPassiveMode();
		} else {
			ftp.enterLocalActiveMode();
		}
	}

	public void setCharset(String charset) {
		this.charset = charset;
		ftp.setControlEncoding(charset);
	}

	/**
	 * FTPIllegalReplyException is never thrown here; a malformed server reply reaches the caller
	 * as a commons-net IOException instead.
	 */
	public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Client already connected");
		}
		if (charset != null) {
			ftp.setControlEncoding(charset);
		}
		ftp.connect(host, port);
		if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException e = refused();
			ftp.disconnect();
			throw e;
		}
		setPassive(passive);
		return ftp.getReplyStrings();
	}

	public void login(String user, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!ftp.login(user, password)) {
			throw refused();
		}
		// Every transfer after login is binary here, while ftp4j's FTPClient defaults to TYPE_AUTO
		// and picks textual or binary by file extension.
		ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
	}

	public void logout() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!ftp.logout()) {
			throw refused();
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		// The QUIT reply is not checked here, while ftp4j's disconnect throws FTPException when
		// the server refuses QUIT.
		try {
			if (sendQuitCommand) {
				ftp.quit();
			}
		} finally {
			ftp.disconnect();
		}
	}

	public String currentDirectory() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		String dir = ftp.printWorkingDirectory();
		if (dir == null) {
			throw refused();
		}
		return dir;
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!ftp.changeWorkingDirectory(path)) {
			throw refused();
		}
	}

	public void changeDirectoryUp() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!ftp.changeToParentDirectory()) {
			throw refused();
		}
	}

	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
			FTPDataTransferException, FTPAbortedException, FTPListParseException {
		org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles();
		if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw refused();
		}
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			org.apache.commons.net.ftp.FTPFile f = entries[i];
			if (f == null) {
				throw new FTPListParseException();
			}
			files[i] = new FTPFile(f.getName(), f.getSize(), f.isDirectory() ? FTPFile.TYPE_DIRECTORY
					: f.isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE);
		}
		return files;
	}

	public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		try (InputStream in = new FileInputStream(file)) {
			OutputStream out = ftp.storeFileStream(file.getName());
			if (out == null) {
				throw refused();
			}
			transfer(in, out, listener);
		}
	}

	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		try (OutputStream out = new FileOutputStream(localFile)) {
			InputStream in = ftp.retrieveFileStream(remoteFileName);
			if (in == null) {
				throw refused();
			}
			transfer(in, out, listener);
		}
	}

	/**
	 * This never calls aborted() or throws FTPAbortedException, because no
	 * abortCurrentDataTransfer exists here; ftp4j does both when a transfer is aborted.
	 */
	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException,
			FTPException, FTPDataTransferException {
		if (listener != null) {
			listener.started();
		}
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException(e.getMessage());
		} finally {
			in.close();
			out.close();
		}
		if (!ftp.completePendingCommand()) {
			if (listener != null) {
				listener.failed();
			}
			throw refused();
		}
		if (listener != null) {
			listener.completed();
		}
	}

	private FTPException refused() {
		return new FTPException(ftp.getReplyCode(), ftp.getReplyString());
	}
}
