/*
 * Local side of the FTP screen: it lists folders in device storage, lets the user tick files, and
 * uploads the ticked files from the folder shown to the server. FtpHome's charset value serves as
 * the current local folder; loadDirectory sets it, and refreshList, navigateUp and the upload task
 * read it. Any menu item opens a confirmation dialog, and confirming starts uploadTask, which
 * shows a TransferProgressDialog and feeds speedListener during each upload.
 */
package app.ftp.browser.ui;

import android.content.DialogInterface;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.ftp.progress.TransferProgressDialog;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.filemanage.FileDialogs;
import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.function.util.task.MessageTaskCallback;
import com.ralvivan.watermelon.R;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;

import java.io.File;
import java.util.ArrayList;

public final class FtpUploadFragment extends FtpBaseFragment {

    private DialogInterface.OnClickListener uploadConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startUploadTask();
        }
    };

    private void showUploadConfirmDialog() {

        StorageUtils.createProgressDialog(
                getActivity(),
                getString(R.string.idUploadFile),
                getString(R.string.idAreYouSureToUpload_FORMATOR),
                null, uploadConfirmListener, dismissListener).show();

    }

    private MessageTaskCallback uploadTask = new MessageTaskCallback() {
        @Override
        public void onProgress(Integer... vals) {
            // vals[0] is the number of files finished so far, shown on the dialog's primary bar.
            transferDialog.setProgress(vals[0]);
        }

        @Override
        public Message runTask(Message msgArg1, Message msgArg2,
                               Message resultMsg) {
            msgArg2.arg1 = -1;
            int j = 0;
            // Files are uploaded in list order; the first FTPException, data transfer error or
            // other exception stops the loop, puts the failing index in msgArg2.arg1 and leaves
            // the later files unsent.
            for (int i = 0; i < files.size(); i++) {
                FileInfo info = files.get(i);
                if (info.getChecked()) {
                    String str = "currnet upload file-->"+info.name;
                    // files only holds the folder now shown, so every ticked entry lives under
                    // this path.
                    File f = new File(ftpHome.getCharset() + "/" + info.name);
                    try {
                        // prepare runs before each upload, so the size used for the progress
                        // percentage matches this file.
                        speedListener.prepare(f.getName(),
                                getString(R.string.upLoad), f.length());
                        ftpControl.upload(f, speedListener);
                        onProgress(++j);

                    } catch (FTPException e) {
                        e.printStackTrace();
                        String strErrorCode = "upload():FTPException.getCode()-->"
                                + e.getCode();
                        msgArg2.arg1 = i;
                        return msgArg2;
                    } catch (FTPDataTransferException e) {
                        e.printStackTrace();
                        msgArg2.arg1 = i;
                        return msgArg2;
                    } catch (FTPAbortedException e) {
                        e.printStackTrace();
                        // An abort does not stop the loop: it sets msgArg1.arg1 and moves to the
                        // next file without counting this one.
                        msgArg1.arg1 = 1;
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                        msgArg2.arg1 = i;
                        return msgArg2;
                    }
                }
            }
            return msgArg1;
        }

        @Override
        public void onResult(Message msg) {
            int what = msg.what;
            int errIndex = msg.arg1;
            // A result whose what is 0x101 opens the reconnect prompt, and the transfer dialog is
            // dismissed in every case.
            if (what == 0x101) {
                String str = "上传失败文件的index-->" + errIndex;
                showConnectPrompt();
            }
            transferDialog.dismiss();
        }

        @Override
        public void onStart(Message msg) {
            // The dialog is sized by the number of ticked entries, which are the same entries
            // runTask uploads.
            transferDialog = new TransferProgressDialog(getActivity(),
                    countSelected(files), false);
            transferDialog.show();
        }

    };

    private void startUploadTask() {
        activity.startAsyncTask(uploadTask, null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item asks to upload, and returning true marks the item as handled.
        showUploadConfirmDialog();
        return true;
    }

    private void loadDirectory(String dir) {
        ArrayList<FileInfo> fs = FileDialogs.listFiles2(getActivity(), dir);
        // If the listing is null, the shown list and the current folder stay as they were.
        if (fs != null) {
            files.clear();
            files.addAll(fs);
            adapter.notifyDataSetChanged();
            ftpHome.setCharset(dir);
            if (ftpHome.getCharset().equals(rootDir)) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void refreshList() {
        loadDirectory(ftpHome.getCharset());
        // 刷新完成
        refreshListView.onRefreshComplete();
    }

    @Override
    public boolean navigateUp() {
        // At rootDir this returns true and changes nothing; otherwise it loads the parent folder
        // and returns false, so rootDir + "/Music" leads to rootDir.
        if (ftpHome.getCharset().equals(rootDir)) {
            return true;
        } else {
            String strCurDir = ftpHome.getCharset();
            File f = new File(strCurDir);
            String strParentDir = f.getParent();
            loadDirectory(strParentDir);
            return false;
        }
    }

    @Override
    protected void onLoginSucceeded() {
        loadDirectory(ftpHome.getCharset());
    }

    @Override
    protected void onFileClick(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        FileInfo f = files.get(arg2);
        String strName = f.name;
        // Tapping a folder opens it; tapping a file toggles its tick and redraws the rows so the
        // check box follows.
        if (f.fileType == 1/* 文件夹 */) {
            loadDirectory(f.path);
        } else {
            f.setChecked(!f.getChecked());

            adapter.notifyDataSetChanged();
        }

    }

}
