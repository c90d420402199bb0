/*
 * Lets the user browse saved test-record files on either phone storage or a TF card, and opens
 * each record in the viewer that matches its file name ending. onCreate builds the list and the
 * storage spinner, creates both root folders, and restores the last chosen storage from a stored
 * config value. After that, spinner selections, list clicks and the back key all go through
 * loadDirectory, which refills the shared fileList that RecordFileAdapter draws. Each storage
 * keeps its own last-visited folder, and viewMode decides which one clicks and back presses move.
 * Files ending in "phy" are parsed on a worker thread, behind a loading dialog, to choose between
 * two physical-data viewers.
 */
package com.ralvivan.function.recordmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.config.StorageConfig;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.dmm.DmmRecordActivity;
import com.ralvivan.function.eNet.ActivityEnetShow;
import com.ralvivan.function.netlayerTest.ActivityNetlayerResult;
import com.ralvivan.function.netlayerTest.ActivityTestResult;
import com.ralvivan.function.newpon.RecordNewPonActivity;
import com.ralvivan.function.pontest.ActivityInspection;
import com.ralvivan.function.pontest.ActivityPonRecordShow;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.filemanage.FileDialogs;
import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.function.util.filemanage.FileUtils;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.LoadingDialog;
import com.ralvivan.function.util.listener.DebouncedItemClickListener;
import com.ralvivan.function.xDSL.ActivityPhyData;
import com.ralvivan.function.xDSL.VDActivityPhyData;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActivityRecordManage extends BaseActivity {
    private String logTag = "FileManager";//记录文件管理的日志
    /**
     * Set on every list click; the phy parsing thread reads the path from here when it runs.
     */
    public static FileInfo selectedFile;//当前选中的文件信息
    private final String recordSelectKey = "key_recman_sele";//本地存储所选存储设备的键值
    /**
     * Loaded once, through the application context, when the class is first used. Index 0 is
     * matched as phone storage and index 1 as the TF card throughout this class.
     */
    private static String[] storageOptions = SenterApplication.getAppContext().getResources().getStringArray(R.array.idsssArrayDevice_TfCard);//存储设备选项
    private final String tfCardDir = StorageConfig.RECORDS_PATH_BACKUP;//SD卡路径
    private final String phoneDir = StorageConfig.RECORDS_PATH;//手机路径
    private ListView listView = null;//列表视图
    private List<FileInfo> fileList = new ArrayList<FileInfo>();//文件集合
    private String defaultRoot = FileUtils.getSdcardPath();//主存的路径
    //文件记录管理-记录手机存储路径和sd卡路径
    private String phoneLastPath = phoneDir;//手机路径
    /**
     * Together with phoneLastPath just above, each storage remembers its own current folder,
     * starting at its root. Directory clicks set it, and a back press walks it up with getParent
     * until it equals the root string again.
     */
    private String tfLastPath = tfCardDir;//SD卡的路径
    /**
     * Changed only when a listing succeeds, so a failed listing leaves the previous folder here.
     */
    private String currentPath = null;//当前的记录路径
    private List<String> pendingItems = new ArrayList<String>();
    private String[] unusedNames = null;//未使用的名字
    private RecordFileAdapter fileAdapter = null;//文件适配器
    private TextView titleView;//文件标题
    private long lastBackPressTime;//上次回退按键的时间
    private boolean tfCardAvailable = false;//tf卡可用情况
    private final int phoneMode = 1;//手机模式
    private final int tfCardMode = 2;//tf卡模式
    /**
     * Switched by SpinnerSelectionListener; onKeyDown and directory clicks use it to pick which
     * last-path field to move.
     */
    private int viewMode = phoneMode;//浏览文件类型 1:表示手机主存浏览文件类型，2:表示TF卡
    private Spinner storageSpinner = null;//存储设备下拉框

    /**
     * Created lazily by showProgress and set back to null by dismissProgress.
     */
    public LoadingDialog progressDialog;//进度框弹窗

    //设置进度内容
    private void setProgressMessage(String message) {
        // Does nothing when no dialog is currently open.
        if (progressDialog != null) {
            progressDialog.setLoadingMessage(message);
        }
    }

    //显示进度框
    private void showProgress(String message) {
        // The message is applied only when a new dialog is built here; if a dialog already exists,
        // it is shown again with its old text.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.createLoading(this, null);
            progressDialog.setLoadingMessage(message);
        }
        progressDialog.show();
    }

    //加载目录下的文件列表
    private void loadDirectory(String folderPath) {
        // The adapter holds this same fileList instance, so the list is changed in place (clear,
        // then addAll) rather than replaced. A null result empties the view but keeps currentPath
        // unchanged.
        ArrayList<FileInfo> list = FileDialogs.listFiles2(this, folderPath);
        if (list != null) {
            if (fileList != null) {
                fileList.clear();
            }
            fileList.addAll(list);
            currentPath = folderPath;
        } else {
            if (fileList != null) {
                fileList.clear();
            }
        }
        // Required on both branches, because the adapter reads the shared list and only redraws
        // after this call.
        fileAdapter.notifyDataSetChanged();
    }

    //关闭进度框
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgress build a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Gathers the package name of every installed package (flags 0) and checks the given name
     * against them; a null package list yields false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<String>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNameList.add(installedPackages.get(i).packageName);
            }
        }
        return packageNameList.contains(packageName);
    }

    /**
     * 创建活动
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        listView = (ListView) findViewById(R.id.list_recordmanager);
        listView.setOnItemClickListener(itemClickListener);
        // The adapter gets fileList itself, which is why loadDirectory must keep mutating this one
        // list.
        fileAdapter = new RecordFileAdapter(this, fileList);
        this.listView.setAdapter(fileAdapter);

        storageSpinner = (Spinner) findViewById(R.id.recordmanage_spin);
        ArrayAdapter<String> srrayadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, storageOptions); //创建SpinnerArray
        srrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);         //用simple_spinner_dropdown_item自定义一个view
        storageSpinner.setAdapter(srrayadapter);                              //绑定的数据适配器
        storageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());       //设置项目选中监听器
        //判断是否存在tf卡,和创建文件夹
        if (StorageUtils.ensureDataDir()) {
            // The TF card counts as available only when ensureDataDir succeeds. mkdir creates just
            // one folder level, so the parent of tfCardDir must already exist.
            tfCardAvailable = true;
            File folder2 = new File(this.tfCardDir);
            if (!folder2.isDirectory()) {
                folder2.mkdir();
            }
        }
        // The phone folder is created whether or not a card was found.
        File path = new File(this.phoneDir);
        if (!path.isDirectory()) {
            path.mkdir();
        }

        // 从本地存储中取数据并更新列表视图
        String flagOfSdcard = StorageUtils.getConfigString(this, recordSelectKey);
        // The stored value is the spinner text itself, saved by SpinnerSelectionListener. Any
        // other value, including an empty one, falls back to phone storage. viewMode is not set
        // here; it becomes tfCardMode only when the spinner listener reports the selection.
        if (flagOfSdcard.equals(storageOptions[1])) {
            storageSpinner.setSelection(1);
            loadDirectory(tfLastPath);
        } else {
            storageSpinner.setSelection(0);
            loadDirectory(phoneLastPath);
        }

    }


    @SuppressWarnings("unused")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String msg = "";
        if (keyCode > 0) {
            msg += keyCode;
        }
        // 处理取消按钮动作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stays true when the current storage is already at its root, or in TF mode with no
            // card, and the exit logic below then runs.
            boolean goHome = true;
            switch (viewMode) {
                case phoneMode:
                    // Example: with root R, a back press at R/a/b loads R/a, the next loads R, and
                    // the third reaches the exit logic. The match is an exact string comparison
                    // against the root.
                    if (!phoneLastPath.equals(this.phoneDir)) {
                        File currentpath2 = new File(phoneLastPath);
                        phoneLastPath = currentpath2.getParent();
                        loadDirectory(phoneLastPath);
                        goHome = false;
                    }
                    break;
                case tfCardMode:
                    if (tfCardAvailable) {
                        if (!tfLastPath.equals(tfCardDir)) {
                            File currentpath1 = new File(tfLastPath);
                            tfLastPath = currentpath1.getParent();
                            loadDirectory(tfLastPath);
                            goHome = false;
                        }
                    }
                    break;
                default:
                    break;
            }

            if (goHome) {
                long currentTime = System.currentTimeMillis();
                // The first press shows the hint and records the time, and a second press within
                // 2000 ms finishes. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show
                // the hint again and restart the timer.
                if (currentTime - lastBackPressTime > 2000) { // 两次按键不超过2秒
                    Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = currentTime;
                } else {
                    this.finish();
                }
            }
            // The back key is always consumed here, so the default handling never finishes the
            // activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // Spinner 监听类
    public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
            String flagOfStorage = parent.getItemAtPosition(position).toString();
            // Saves the chosen text under recordSelectKey so that onCreate can restore the same
            // storage next time.
            StorageUtils.setConfigStringLiteral(ActivityRecordManage.this, recordSelectKey, flagOfStorage);
            if (flagOfStorage.equals(storageOptions[0])) {
                loadDirectory(phoneLastPath);
                viewMode = phoneMode;
            } else if (flagOfStorage.equals(storageOptions[1])) {
                // Without a card the list is emptied, but viewMode still switches to tfCardMode.
                // Back presses then skip folder navigation and go straight to the exit logic.
                if (!tfCardAvailable) {
                    Toast.makeText(ActivityRecordManage.this, getString(R.string.idNotFindTheTFCard), Toast.LENGTH_SHORT).show();
                    fileList.clear();
                    fileAdapter.notifyDataSetChanged();
                } else {
                    loadDirectory(tfLastPath);
                }
                viewMode = tfCardMode;
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    // 文件列表单击动作时间监听器
    DebouncedItemClickListener itemClickListener = new DebouncedItemClickListener() {
        @Override
        public void onDebouncedItemClick(AdapterView<?> arg0, View view,
                                         int position, long arg3) {
            // fileType 1 marks a folder, which is opened in place. Other entries are dispatched by
            // the end of their name, tested in this order, and the first match wins. Some endings
            // are checked without a dot (pon, ponopm, phy, lan) and some with one.
            selectedFile = fileList.get(position);
            if (selectedFile.fileType == 1) {
                if (viewMode == phoneMode) {
                    // Only the last path of the storage being viewed moves, so switching storage
                    // later returns to the other tree's own folder.
                    phoneLastPath = selectedFile.path;
                } else {
                    tfLastPath = selectedFile.path;
                }
                loadDirectory(selectedFile.path);
            } else if (selectedFile.name.endsWith("pon")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                intent.setClass(ActivityRecordManage.this, ActivityPonRecordShow.class);
                // Unlike the other viewers, this one is started for a result, with request code
                // 10.
                startActivityForResult(intent,
                        10);
            } else if (selectedFile.name.endsWith("ponopm")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                intent.setClass(ActivityRecordManage.this, RecordNewPonActivity.class);
                startActivity(intent);
            } else if (selectedFile.name.endsWith("phy")) {
                // Parsing happens off the UI thread, and the dialog is closed on both the success
                // and the failure path.
                showProgress("");
                new Thread() {
                    @Override
                    public void run() {
                        File file = new File(selectedFile.path);
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(file);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        Document doc = null;
                        DocumentBuilder db = null;
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // 禁止解析外部实体
                        try {
                            // Both external-entity features are turned off before the builder is
                            // made. If the parser rejects either feature, the stack trace is
                            // printed and parsing continues with default settings.
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            db = dbf.newDocumentBuilder();
                        } catch (ParserConfigurationException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // The file is parsed only if the stream opened. Otherwise doc stays
                            // null and the failure toast below is shown.
                            if (is != null) {
                                doc = db.parse(is);
                            }
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String storageVersion = "";
                        if (doc != null) {
                            // Looks at each child of every configInfo element that has content and
                            // attributes. When one of its attribute values equals the
                            // storage-version label 存储版本, the child's first text becomes
                            // storageVersion. The break exits only the attribute loop, so a later
                            // matching child overwrites an earlier one.
                            NodeList node1 = doc.getElementsByTagName("configInfo");
                            for (int i = 0; i < node1.getLength(); i++) {
                                Element element = (Element) node1.item(i);
                                NodeList node2 = element.getChildNodes();
                                for (int j = 0; j < node2.getLength(); j++) {
                                    Node node = node2.item(j);
                                    if (node.hasChildNodes() && node.getAttributes().getLength() > 0) {
                                        for (int k = 0; k < node.getAttributes().getLength(); k++) {
                                            String nodeName = node.getAttributes().item(k).getNodeValue();
                                            String s = node.getFirstChild().getNodeValue();
                                            if (nodeName.equals("存储版本")) {
                                                storageVersion = s;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            dismissProgress();
                            // A version containing "AD", or no version found, opens
                            // ActivityPhyData; one containing "VD" opens VDActivityPhyData.
                            // Because "AD" is checked first, "ADVD" picks the AD viewer, and a
                            // version with neither opens nothing.
                            if (storageVersion.contains("AD") || storageVersion == "") {
                                Intent intent = new Intent();
                                intent.putExtra("file", selectedFile.path);
                                intent.setClass(ActivityRecordManage.this, ActivityPhyData.class);
                                startActivity(intent);
                            } else if (storageVersion.contains("VD")) {
                                Intent intent = new Intent();
                                intent.putExtra("file", selectedFile.path);
                                intent.setClass(ActivityRecordManage.this, VDActivityPhyData.class);
                                startActivity(intent);
                            }
                        } else {
                            // This branch posts to the UI thread because both the dialog and the
                            // toast are touched from the worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    Toast.makeText(ActivityRecordManage.this, R.string.filebadnotopen, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
            } else if (selectedFile.name.endsWith("lan")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                intent.setClass(ActivityRecordManage.this, ActivityEnetShow.class);
                startActivity(intent);
            } else if (selectedFile.name.endsWith(".ins")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                intent.putExtra(getString(R.string.key_view_record_name),
                        selectedFile.name.substring(0, selectedFile.name.indexOf(".ins")));
                intent.putExtra(getString(R.string.key_is_record_mode), true);
                intent.setClass(ActivityRecordManage.this, ActivityInspection.class);
                startActivity(intent);
            } else if (selectedFile.name.endsWith(".dmm")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                intent.setClass(ActivityRecordManage.this, DmmRecordActivity.class);
                startActivity(intent);
            } else if (selectedFile.name.endsWith(".ping")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                intent.setClass(ActivityRecordManage.this, ActivityNetlayerResult.class);
                startActivity(intent);
            } else if (selectedFile.name.endsWith(".tracert") || selectedFile.name.endsWith(".route") || selectedFile.name.endsWith(".ftp")) {
                Intent intent = new Intent();
                intent.putExtra("file", selectedFile.path);
                // These three endings share one viewer, so the full file name is passed as "type"
                // alongside the path.
                intent.putExtra("type", selectedFile.name);
                intent.setClass(ActivityRecordManage.this, ActivityTestResult.class);
                startActivity(intent);
            } else if(selectedFile.name.endsWith(".xls")){
                try {
                    Intent intent= new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(selectedFile.path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The file is handed to any installed app that accepts the spreadsheet MIME
                    // type. If starting it throws, for example because no app handles the type, a
                    // toast asks the user to install an office app.
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ActivityRecordManage.this, "请安装并使用WPS Office软件查看结果", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Any file that matches none of the endings gets a not-a-test-record toast.
                Toast.makeText(ActivityRecordManage.this, getString(R.string.idNonTestRecordFile), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
