/*
 * Base screen for the FTP file lists. It inflates a pull-to-refresh list backed by FileListAdapter
 * over the shared files list, logs in on a background task to the server selected in
 * FtpConfigStore, and drives a transfer progress dialog. Subclasses supply refreshList,
 * onFileClick, navigateUp and onLoginSucceeded, the last of which runs after a successful login
 * result. During a transfer, speedListener starts a Timer that posts to handler, and handler
 * copies the listener's progress and speed into transferDialog on the thread that created the
 * handler.
 */
package app.ftp.browser.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ftp.browser.FileListAdapter;
import app.ftp.browser.FtpControl;
import app.ftp.browser.FtpSpeedListener;
import app.ftp.progress.TransferProgressDialog;

import com.ralvivan.function.ftp.activity.FtpHome;
import com.ralvivan.function.ftp.vo.FtpConfigListVo;
import com.ralvivan.function.ftp.vo.FtpConfigVo;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.function.util.filemanage.FileUtils;
import com.ralvivan.function.util.fragment.ProgressFragment;
import com.ralvivan.function.util.listener.DebouncedClickListener;
import com.ralvivan.function.util.prefs.FtpConfigStore;
import com.ralvivan.function.util.task.MessageTaskCallback;
import com.ralvivan.function.util.ui.widgets.pull2refresh.PullToRefreshListView;
import com.ralvivan.function.util.ui.widgets.pull2refresh.base.PullToRefreshBase;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FtpBaseFragment extends ProgressFragment {
    protected PullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Milliseconds before the first progress tick; later ticks follow every 100 ms, as set in
     * startTimer.
     */
    protected final long updateDelay = 500;

    protected FtpConfigStore configHelper = null;
    protected FtpControl ftpControl = null;
    protected FtpHome ftpHome = null;

    private ProgressDialog progressDialog = null;

    /**
     * Positive button of the reconnect prompt: it retries the login with the server selected now.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startAsyncTask(loginTask, null);
        }
    };

    protected DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }
    };

    protected DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private MessageTaskCallback loginTask = new MessageTaskCallback() {
        @Override
        public void onProgress(Integer... vals) {
        }

        @Override
        public Message runTask(Message msgArg1, Message msgArg2,
                               Message resultMsg) {
            // If the saved index is past the end of the list, server, user and password stay null,
            // so connect throws on length() and the task returns the failure message.
            int position = configHelper.getSelectNo();
            FtpConfigListVo vo = configHelper.getConfigList();
            String server = null;
            String user = null;
            int port = 21;
            String password = null;
            if (position < vo.getConfigList().size()) {
                FtpConfigVo configVo = (FtpConfigVo) vo.getConfigList().get(position);
                server = configVo.getServer();
                user = configVo.getUser();
                port = configVo.getPort();
                password = configVo.getPasswd();
            }
            try {
                // Every exception, including the argument checks in connect, is caught, so the
                // task always returns one of its two messages.
                FtpControl.getInstance().connect(server, port, user, password);
                return msgArg1;
            } catch (Exception e) {
                e.printStackTrace();
                return msgArg2;
            }
        }

        @Override
        public void onResult(Message msg) {
            progressDialog.dismiss();
            // A result whose what is 0x101 only shows the failure toast; any other result counts
            // as success and passes control to the subclass.
            if (msg.what == 0x101) {
                ToastUtil.showToast(getActivity(), getString(R.string.idLoginFailed));
            } else {
                onLoginSucceeded();
            }
        }

        @Override
        public void onStart(Message msg) {
            // The spinner cannot be cancelled, so the user waits until onResult dismisses it;
            // onResult relies on the dialog created here.
            progressDialog = new ProgressDialog(getActivity());
            if (progressDialog != null) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(getString(R.string.idPrompt));
                progressDialog.setMessage(getString(R.string.idItIsLoggingInTheFTPServer_PleaseWait));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    };

    protected abstract void onLoginSucceeded();

    /**
     * Confirming reruns loginTask, and cancelling finishes the host activity.
     */
    protected void showConnectPrompt() {
        StorageUtils.createProgressDialog(getActivity(), getString(R.string.idPrompt),
                getResources().getString(R.string.strFTPreconnect), null,
                confirmListener, cancelListener).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initFtpHome runs first so configHelper, ftpControl and ftpHome exist for later
        // callbacks, and bindListeners runs last because it uses the list view and back button
        // that initViews looks up.
        rootView = inflater.inflate(R.layout.frag_ftp_file_directory_list,
                container, false);
        initFtpHome();
        initViews();
        bindListeners();
        return rootView;
    }

    private void initFtpHome() {
        configHelper = FtpConfigStore.getInstance(getActivity()
                .getApplicationContext());
        ftpControl = FtpControl.getInstance();
        // rootDir becomes the external storage path. The value passed to setCharset is the
        // directory the subclass later reads back with getCharset; a tab created later keeps the
        // folder the local tab has opened.
        rootDir = externalStorageDir;
        // The host activity must be an FtpHome, or this cast throws ClassCastException.
        ftpHome = (FtpHome) activity;
        if (ftpHome.getCharset() == null) {
            ftpHome.setCharset(rootDir);
        }
    }

    protected FileListAdapter adapter;
    protected TransferProgressDialog transferDialog = null;
    protected List<FileInfo> files = new ArrayList<FileInfo>();

    /**
     * initFtpHome overwrites this with externalStorageDir, so the value only holds until the view
     * is created.
     */
    protected String rootDir = FileUtils.getSdcardPath();
    protected String separator = "/";
    protected View backButton;


    /**
     * Speed is bytes per millisecond, about K/s: 2048 is shown as "2.0M/s".
     */
    protected String formatSpeed(long speed) {
        // The unit labels sit one step above the byte units that formatSize uses, and values up to
        // 1024 print as a whole number: 900 gives "900K/s".
        long s = speed;

        String strSpeed = "";
        if (s > (1024 * 1024 * 1024)) {/* T */
            strSpeed = Math.round(s / (1024 * 1024 * 1024.0f) * 100) / 100f
                    + "T/s";
        } else if (s > (1024 * 1024)) {/* G */
            strSpeed = Math.round(s / (1024 * 1024.0f) * 100) / 100f + "G/s";
        } else if (s > 1024) {/* M */
            strSpeed = Math.round(s / (1024.0f) * 100) / 100f + "M/s";
        } else {
            strSpeed = s + "K/s";
        }
        return strSpeed;
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lvFtpFileList);
        // Pull-down is the only way to refresh, and it calls refreshList.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);

        listView = refreshListView.getRefreshableView();

        // The adapter holds this same files list, so subclasses must change files in place and
        // call notifyDataSetChanged rather than assign a new list.
        adapter = new FileListAdapter(getActivity(), files);
        listView.setAdapter(adapter);

        // Shows the refresh indicator as the screen opens; the listener that calls refreshList is
        // attached later, in bindListeners.
        refreshListView.startRefreshing(false, 0);
        backButton = (View) rootView.findViewById(R.id.ItemFtpBack);
    }

    /**
     * Field initializers run when the fragment is constructed, so this is set before initFtpHome
     * reads it, even though it is declared further down.
     */
    protected final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    private void bindListeners() {

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onFileClick(parent, view, position, id);
            }
        });
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The back button goes through the activity's back handling rather than calling
                // navigateUp directly.
                getActivity().onBackPressed();
            }
        });
    }

    protected abstract void onFileClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3);

    protected abstract void refreshList();

    public abstract boolean navigateUp();

    /**
     * Starts a repeating timer in started() and stops it in aborted(), completed() and failed(). Each tick posts message 0
     * to handler.
     */
    public FtpSpeedListener speedListener = new FtpSpeedListener() {


        Timer timer = null;
        private TimerTask timerTask = null;

        @Override
        public void aborted() {
            // aborted(), completed() and failed() assume started() has already created timer and timerTask; before that
            // both are null.
            stopTimer(timer, timerTask);
            super.aborted();

        }

        @Override
        public void completed() {
            stopTimer(timer, timerTask);
            super.completed();
        }

        @Override
        public void failed() {
            stopTimer(timer, timerTask);
            super.failed();
        }

        @Override
        public void started() {
            // A new Timer and TimerTask are made on each started(), because a cancelled Timer
            // cannot schedule tasks again.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // 更改进度
                    handler.sendEmptyMessage(0);

                }

            };
            startTimer(timer, timerTask, updateDelay);
            // The timer starts before super.started() resets the counters, which does no harm
            // because the first tick comes updateDelay ms later.
            super.started();
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msgArg1) {
            switch (msgArg1.what) {
                case 0:
                    // The byte percentage of the current file goes to the dialog's secondary bar,
                    // while the upload subclass uses the primary bar for the count of finished
                    // files.
                    int progress = (int) speedListener.getProgress();
                    updateTransferProgress(progress);
                    updateTransferMessage(formatSpeed(speedListener.getCurrentSpeed()));
                    break;

            }
            super.handleMessage(msgArg1);
        }
    };

    protected void stopTimer(Timer timer, TimerTask timerTask) {
        // Cancelling the task stops its runs, and cancelling the timer ends its thread; both are
        // needed because started() makes a fresh pair each time.
        timerTask.cancel();
        timer.cancel();
    }

    protected void startTimer(Timer timer, TimerTask timerTask,
                              long updateDelay) {
        // Fixed-delay schedule: the first run comes after updateDelay and then one every 100 ms,
        // so the dialog refreshes about ten times a second.
        timer.schedule(timerTask, updateDelay, 100);
    }

    protected int countSelected(List<FileInfo> files) {
        // An empty list gives 0.
        int selectedCount = 0;
        for (FileInfo info : files) {
            if (info.getChecked()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * 更新传输对话框中的速率
     */
    protected void updateTransferMessage(String transferSpeed) {
        // Ticks that arrive before the dialog exists or after it is dismissed are ignored here;
        // updateTransferProgress below does the same.
        if (transferDialog != null && transferDialog.isShowing()) {
            transferDialog.setSpeedText(transferSpeed);
        }
    }

    protected void updateTransferProgress(int transferProgress) {
        if (transferDialog != null && transferDialog.isShowing()) {
            transferDialog.setSecondaryProgress(transferProgress);
        }
    }

}
