/*
 * Persists FTP configuration in one SharedPreferences file: the FtpConfigListVo serialised to
 * JSON, plus two integers for the selected and added numbers. getInstance creates the single
 * instance on its first call, and the constructor stores the SharedPreferences in a static field
 * that every instance method reads. Every write uses commit, which runs synchronously and returns
 * whether the write reached storage.
 */
package com.ralvivan.function.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivan.function.ftp.vo.FtpConfigListVo;
import com.ralvivan.function.util.JsonUtil;

public final class FtpConfigStore {
    private FtpConfigStore(Context context) {
        initPreferences(context);
    }

    private final static String PREFS_NAME = "SP_FTP_CONFIG";
    private final static String LIST_KEY = "SPK_FTP_CPNFIG_LIST";

    private static FtpConfigStore instance;// 实例

    public static FtpConfigStore getInstance(Context context) {
        // Only the first caller's Context opens the file. Later calls reuse the same instance and
        // ignore their Context.
        if (instance == null) {
            instance = new FtpConfigStore(context);
        }
        return instance;
    }

    private static SharedPreferences preferences;

    /**
     * 清空仓库
     */
    public static void clearPreferences(SharedPreferences preferences) {
        // Null is ignored. Otherwise every key in the given preferences is removed, not only the
        // keys this class writes.
        if (null != preferences)
            preferences.edit().clear().commit();
    }

    private final String selectNoKey = "ftp_selectNo";
    private final String addNoKey = "ftp_addNo";

    private void initPreferences(Context context) {
        // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public int getAddNo() {
        return preferences.getInt(addNoKey, 0);
    }

    public boolean setAddNo(int no) {
        return preferences.edit().putInt(addNoKey, no).commit();
    }

    public boolean saveConfigList(FtpConfigListVo ftpInfoVoList) {
        String ftpInfoVoListJsStr = JsonUtil.toJson(ftpInfoVoList);
        // The whole list is stored as one JSON string under LIST_KEY and replaces any list saved
        // before.
        return preferences.edit().putString(LIST_KEY, ftpInfoVoListJsStr).commit();
    }

    /**
     * 当前选中的FTP配置序号，未保存时为0
     */
    public int getSelectNo() {
        return (preferences.getInt(selectNoKey, 0));
    }

    public boolean setSelectNo(int selectNo) {
        return preferences.edit().putInt(selectNoKey, selectNo).commit();
    }

    public FtpConfigListVo getConfigList() {
        // Before any list is saved, the stored value is null and that null is what reaches
        // JsonUtil.fromJson.
        FtpConfigListVo ftpInfoVoList = JsonUtil.fromJson(preferences.getString(LIST_KEY, null), FtpConfigListVo.class);
        return ftpInfoVoList;
    }

    /**
     * Exposes the shared static instance, for example to pass to clearPreferences.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
