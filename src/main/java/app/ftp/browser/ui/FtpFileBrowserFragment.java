/*
 * Shows a remote FTP directory as a list, lets the user move between directories and mark files,
 * and downloads the marked files into a local folder. Every remote call runs through
 * activity.startAsyncTask with one of four MessageTaskCallback objects: runTask does the FTP work
 * and onResult updates the UI. The shared fields separator (current remote path), files and
 * adapter link the callbacks. A directory change or move up always triggers a refresh once it
 * succeeds. A download goes from the menu to a confirmation dialog, then to downloadCallback,
 * which drives a TransferProgressDialog.
 */
package app.ftp.browser.ui;

import android.content.DialogInterface;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ftp.browser.FtpControl;
import app.ftp.progress.TransferProgressDialog;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.function.util.task.MessageTaskCallback;
import com.ralvivan.watermelon.R;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class FtpFileBrowserFragment extends FtpBaseFragment {
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. A separator is appended to the base so that base "/sdcard/dl" accepts
     * "/sdcard/dl/a.txt" but rejects "/sdcard/dl2/a.txt".
     */
    private static boolean isInsideFolder(String basePath, File file) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Sums the byte sizes of the files currently marked. It scans the whole list each call and
     * returns 0 when nothing is marked.
     */
    private long totalSelectedSize() {
        long total = 0;
        for (FileInfo f : this.files) {
            if (f.getChecked()) {
                total += f.size;
            }
        }
        return total;
    }

    /**
     * Positive button of the confirmation dialog; it is the only route into startDownload.
     */
    android.content.DialogInterface.OnClickListener downloadConfirmListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startDownload();
        }
    };

    private void confirmDownload() {
        StorageUtils.createProgressDialog(getActivity(), getString(R.string.idLoadFile),
                getString(R.string.idAreYouSureToDownloadF_FORMATOR), null, downloadConfirmListener, cancelListener).show();
    }

    /**
     * The item is not inspected, so whichever menu item is chosen opens the download confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        confirmDownload();
        return true;
    }

    private void startRefresh() {
        activity.startAsyncTask(refreshCallback, null);
    }

    @Override
    public boolean navigateUp() {
        // At the remote root "/" no request is sent and true is returned. Otherwise a move up runs
        // asynchronously and the list refreshes when it succeeds.
        if ("/".equals(separator)) {
            return true;
        } else {
            startChangeUp();
            return false;
        }
    }

    /**
     * Free space is only read when externalStorageDir equals rootDir. For any other root, size
     * stays 0, so the method returns false and no file can be marked.
     */
    private boolean hasEnoughSpace(long fileSizeKb) {
        int size = 0;
        if (externalStorageDir.equals(rootDir)) {
            size = StorageUtils.getFreeExternalKb();
        } else {
            size = 0;
        }
        // The comparison is strict: a required 3072 KB needs at least 3073 KB free.
        if (size > 0 && size > fileSizeKb) {
            return true;
        } else {
            return false;
        }
    }

    private void startChangeDirectory(String newDirectory) {
        // The target path travels in obj and is read back by changeDirectoryCallback.runTask as
        // argMsg.obj.
        Message message = new Message();
        message.obj = newDirectory;
        activity.startAsyncTask(changeDirectoryCallback, message);
    }

    @Override
    protected void onFileClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo f = files.get(position);
        String s = "f.Name-->" + f.name;
        // A fileType of 1 is handled as a directory; any other value toggles the file's mark.
        if (f.fileType == 1) {
            // Builds an absolute remote path without a doubled slash: at root "" + "/" + "docs"
            // gives "/docs"; from "/a" it gives "/a/docs".
            startChangeDirectory((separator.equals("/") ? "" : separator) + "/" + f.name);
        } else {
            // The check uses the size already marked, not including the clicked file. For example,
            // 3,145,728 marked bytes become 3072 KB. The same check also runs when unmarking.
            if (hasEnoughSpace(totalSelectedSize() / 1024L)) {
                f.setChecked(!f.getChecked());
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), getString(R.string.idTheCurrentStorageIsNotEnough), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startChangeUp() {
        activity.startAsyncTask(changeUpCallback, null);
    }

    /**
     * Reads the remote working directory into separator, then lists it. separator is written on
     * the worker thread and read later by onResult and other path builders.
     */
    private MessageTaskCallback refreshCallback = new MessageTaskCallback() {
        @Override
        public void onStart(Message message) {
        }

        @Override
        public void onProgress(Integer... values) {
        }

        @Override
        public Message runTask(Message uiThreadMsg, Message errMsg,
                               Message argMsg) {
            try {
                separator = ftpControl.currentDirectory();
                List<FileInfo> list = ftpControl.listFiles();
                uiThreadMsg.obj = list;
            } catch (FTPException e) {
                e.printStackTrace();
                String s = "currentDirectory():FTPException.getCode()-->" + e.getCode();
                return errMsg;
            } catch (FTPDataTransferException e) {
                e.printStackTrace();
                return errMsg;
            } catch (FTPAbortedException e) {
                e.printStackTrace();
                // An abort is not treated as an error: arg1 = 1 marks it, obj stays unset, and
                // uiThreadMsg is still returned.
                uiThreadMsg.arg1 = 1;
            } catch (FTPListParseException e) {
                e.printStackTrace();
                return errMsg;
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                return errMsg;
            }
            return uiThreadMsg;
        }


        @Override
        public void onResult(Message uiThreadMsg) {
            // The list is emptied first, so any failure or abort leaves an empty list rather than
            // the previous directory.
            files.clear();
            adapter.notifyDataSetChanged();
            // A what of 257 leads to the connection prompt instead of showing entries.
            if (uiThreadMsg.what == 257) {
                showConnectPrompt();
            } else {
                // Skipping arg1 == 1 avoids casting the unset obj after an abort.
                if (uiThreadMsg.arg1 != 1) {
                    List<FileInfo> result = (List<FileInfo>) uiThreadMsg.obj;
                    files.addAll(result);
                    adapter.notifyDataSetChanged();
                    // The back button is hidden only at the root, matching navigateUp, which does
                    // nothing there.
                    if ("/".equals(separator)) {
                        backButton.setVisibility(View.GONE);
                    } else {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            refreshListView.onRefreshComplete();
        }
    };
    /**
     * Moves the remote working directory to its parent. Success, seen as what 256, chains into a
     * refresh; any other result shows the connection prompt.
     */
    private MessageTaskCallback changeUpCallback = new MessageTaskCallback() {
        @Override
        public void onStart(Message message) {

        }

        @Override
        public void onProgress(Integer... values) {

        }

        @Override
        public Message runTask(Message uiThreadMsg, Message errMsg,
                               Message argMsg) {
            try {
                ftpControl.changeDirectoryUp();
            } catch (FTPException e) {
                e.printStackTrace();
                String s = "changeDirectoryUp:FTPException.getCode()-->" + e.getCode();
                return errMsg;
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                return errMsg;
            }
            return uiThreadMsg;
        }

        @Override
        public void onResult(Message uiThreadMsg) {
            if (uiThreadMsg.what == 256) {
                startRefresh();
            } else {
                showConnectPrompt();
            }
        }
    };
    private MessageTaskCallback downloadCallback = new MessageTaskCallback() {
        @Override
        public void onStart(Message message) {
            // The dialog's total is the number of marked files, taken before the worker starts.
            // setProgress divides by it.
            transferDialog = new TransferProgressDialog(getActivity(), countSelected(files), true);
            transferDialog.show();
        }

        @Override
        public void onProgress(Integer... values) {
            // Receives the count of finished files, not bytes.
            transferDialog.setProgress(values[0]);
        }

        @Override
        public Message runTask(Message uiThreadMsg, Message errMsg,
                               Message argMsg) {
            // -1 means no file index is at fault. On failure it is replaced by the index i of the
            // file that failed.
            errMsg.arg1 = -1;
            int progress = 0;
            for (int i = 0; i < files.size(); i++) {
                FileInfo fileInfo = files.get(i);
                if (fileInfo.checked) {
                    String name = fileInfo.name;
                    // The local target is the getCharset() value of ftpHome, used as a folder,
                    // plus the remote file name.
                    File file = new File(ftpHome.getCharset() + '/' + files.get(i).name);
                    try {
                        // A name containing segments such as "../x" resolves outside that folder
                        // and is refused. The refusal is caught by the generic handler and ends
                        // the loop with errMsg.
                        if (!isInsideFolder(ftpHome.getCharset(), file)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        // The speed listener is reset per file with its name and size before each
                        // transfer.
                        speedListener.prepare(fileInfo.getName(), getString(R.string.key_download),
                                fileInfo.getSize());
                        // Remote source path is separator + '/' + name.
                        FtpControl.getInstance().download(separator + '/' + files.get(i).name, file, speedListener);
                        // Runs after each completed file: 1, 2, 3 …
                        onProgress(++progress);
                    } catch (FTPException e) {
                        e.printStackTrace();
                        String s = "download:FTPException.getCode()-->" + e.getCode();
                        errMsg.arg1 = i;
                        return errMsg;
                    } catch (FTPDataTransferException e) {
                        e.printStackTrace();
                        errMsg.arg1 = i;
                        return errMsg;
                    } catch (FTPAbortedException e) {
                        // An aborted transfer sets arg1 = 1 but the loop continues with the next
                        // marked file.
                        uiThreadMsg.arg1 = 1;
                        e.printStackTrace();
                    } catch (Exception e) {
                        errMsg.arg1 = i;
                        e.toString();
                        e.printStackTrace();
                        return errMsg;
                    }
                }
            }
            return uiThreadMsg;
        }

        @Override
        public void onResult(Message uiThreadMsg) {
            int what = uiThreadMsg.what;
            int index = uiThreadMsg.arg1;
            // Only what 257 shows the connection prompt. The dialog is dismissed in every case.
            if (what == 257) {
                String s = "下载失败文件的index-->" + index;
                showConnectPrompt();
            }
            transferDialog.dismiss();
        }
    };

    private MessageTaskCallback changeDirectoryCallback = new MessageTaskCallback() {
        @Override
        public void onStart(Message message) {
        }

        @Override
        public void onProgress(Integer... values) {
        }

        @Override
        public Message runTask(Message uiThreadMsg, Message errMsg, Message argMsg) {
            // The path placed in argMsg.obj by startChangeDirectory.
            String path = (String) argMsg.obj;
            try {
                ftpControl.changeDirectory(path);
            } catch (FTPException e) {
                e.printStackTrace();
                String s = "changeDirectory:FTPException.getCode()-->" + e.getCode();
                return errMsg;
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                return errMsg;
            }
            return uiThreadMsg;
        }

        @Override
        public void onResult(Message uiThreadMsg) {
            // Same outcome handling as changeUpCallback: refresh on 256, prompt otherwise.
            if (uiThreadMsg.what == 256) {
                startRefresh();
            } else {
                showConnectPrompt();
            }
        }
    };

    /**
     * Once logged in, the first listing of the remote working directory is loaded.
     */
    @Override
    protected void onLoginSucceeded() {
        startRefresh();
    }

    private void startDownload() {
        activity.startAsyncTask(downloadCallback, null);
    }

    @Override
    protected void refreshList() {
        startRefresh();
    }
}
