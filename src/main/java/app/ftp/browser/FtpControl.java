/*
 * Wraps one ftp4j FTPClient behind a single shared instance, so every screen works on the same
 * connection. connect has to run first: it closes any current session, sets the charset to GBK and
 * logs in. After that, the directory, transfer and listing calls act on that session, and
 * listFiles turns the server listing into sorted FileInfo rows for the list adapter.
 */
package app.ftp.browser;

import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.function.util.filemanage.FileInfoComparator;
import com.ralvivan.watermelon.R;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class FtpControl {
    private static FtpControl instance;
    private FTPClient ftpClient = null;
    private final static String TAG = "FTPCONTROL";

    /**
     * The first call creates the instance, and later calls return it, so callers share one client
     * and its session.
     */
    public static FtpControl getInstance() {
        if (instance == null)
            instance = new FtpControl();
        return instance;
    }

    private FtpControl() {
        if (ftpClient == null)
            ftpClient = new FTPClient();
    }

    public void connect(String server, int port, String user,
                        String passwd) throws FTPException,
            FTPIllegalReplyException, IOException {
        // An empty server, user or password throws IllegalStateException, and a null one throws
        // NullPointerException from length().
        if (server.length() == 0 || port < 0 && port > 65536
                || user.length() == 0 || passwd.length() == 0)
            throw new IllegalStateException("参数不合法");

        // Any current session is closed first, so the same client can connect to the newly chosen
        // server.
        if (ftpClient.isConnected()) {
            ftpClient.disconnect(false);
        }
        // The charset is set before connecting, so paths and listed names use GBK, and an earlier
        // setCharset call is overwritten here.
        setCharset("GBK");
        ftpClient.connect(server, port);
        ftpClient.login(user, passwd);
    }

    public void changeDirectoryUp() throws FTPException,
            FTPIllegalReplyException, IOException {
        ftpClient.changeDirectoryUp();
    }

    public void logout() throws FTPException,
            FTPIllegalReplyException, IOException {
        ftpClient.logout();
    }

    public String currentDirectory() throws FTPException,
            FTPIllegalReplyException, IOException {
        return ftpClient.currentDirectory();
    }

    /**
     * Returns true whenever the server accepts the change; a refusal comes back as an exception
     * and never as false.
     */
    public boolean changeDirectory(String path) throws FTPException,
            FTPIllegalReplyException, IOException {
        ftpClient.changeDirectory(path);
        return true;
    }

    public void enablePassiveMode() throws FTPException,
            FTPIllegalReplyException, IOException {
        // Before connect this does nothing, so it only takes effect when called after connecting.
        if (ftpClient.isConnected()) {
            ftpClient.setPassive(true);
        }
    }

    public void setCharset(String charset) {
        ftpClient.setCharset(charset);
    }

    public void upload(File f, FtpSpeedListener listener) throws FTPException,
            FTPIllegalReplyException, FTPDataTransferException, FTPAbortedException, IOException {
        ftpClient.upload(f, listener);
    }

    public void download(String strRemoteFile, File f,
                         FtpSpeedListener listener) throws FTPException,
            FTPIllegalReplyException, FTPDataTransferException, FTPAbortedException, IOException {
        ftpClient.download(strRemoteFile, f, listener);
    }

    public ArrayList<FileInfo> listFiles() throws FTPAbortedException,
            FTPDataTransferException, FTPException, FTPIllegalReplyException,
            FTPListParseException, IOException {
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        // A null listing gives an empty list rather than null.
        FTPFile[] rf = ftpClient.list();
        if (rf != null) {
            for (FTPFile f : rf) {
                FileInfo info = new FileInfo();
                info.name = f.getName();
                // Type 1 entries become folders (fileType 1, folder icon); every other type
                // becomes a file with fileType 0, which FileListAdapter shows with a size and a
                // check box.
                if (f.getType() == 1) {
                    info.fileType = 1;
                    info.setIconResource(R.drawable.folder);
                } else {
                    info.fileType = 0;
                    info.setIconResource(R.drawable.doc);
                }
                info.size = f.getSize();
                files.add(info);
            }
            Collections.sort(files, new FileInfoComparator());
        }
        return files;
    }
}
