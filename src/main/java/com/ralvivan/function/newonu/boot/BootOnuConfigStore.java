/*
 * Persists BootOnuConfig as JSON in two files, a factory file and a user file, kept in a directory
 * chosen by device model, and hands out one shared store instance. The constructor creates the
 * directory, then the factory file, then the user file, opening permissions through shell chmod at
 * each step. Reads prefer the user file, then the factory file, then a default config, so
 * getConfig never returns null. Each save rewrites a whole file under the store's lock.
 */
package com.ralvivan.function.newonu.boot;

import android.text.TextUtils;

import app.device.DeviceInfo;

import com.ralvivan.function.util.FileUtils;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.util.ShellUtil;

import java.io.File;
import java.io.IOException;

public class BootOnuConfigStore {

    private static BootOnuConfigStore instance;

    private final File configFile;

    private final File userConfigFile;

    private BootOnuConfigStore() {
        String configFilePath, userFileParth;
        // ST306B, ST307 and ST317 keep their files under the data/widevine directory; every other
        // model uses the data2 directory.
        switch (DeviceInfo.getInstance().getModel()) {
            case ST306B:
            case ST307:
            case ST317:
                configFilePath = BootOnuConstants.DATA_DIR + BootOnuConstants.FACTORY_CONFIG_FILE;
                userFileParth = BootOnuConstants.DATA_DIR + BootOnuConstants.USER_CONFIG_FILE;
                break;
            default:
                configFilePath = BootOnuConstants.DATA2_DIR + BootOnuConstants.FACTORY_CONFIG_FILE;
                userFileParth = BootOnuConstants.DATA2_DIR + BootOnuConstants.USER_CONFIG_FILE;
                break;
        }
        configFile = new File(configFilePath);
        userConfigFile = new File(userFileParth);
        // The user file is ensured only when both the directory and the factory file came out
        // usable; a failure here is not reported beyond the constructor.
        if (ensureDirectory(configFile.getParentFile())) {
            if (ensureFile(configFile)) {
                ensureFile(userConfigFile);
            }
        }
    }

    private boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        } else if (dir.exists()) {
            if (!dir.isDirectory()) {
                // A plain file sitting where the directory should be is deleted and replaced by a
                // directory.
                dir.delete();
                dir.mkdirs();
            }
        } else {
            dir.mkdirs();
        }
        // Grants read, write and execute to all users on the directory and on everything already
        // inside it.
        ShellUtil.run("chmod -R 777 " + dir.getAbsolutePath());
        return dir.exists();
    }

    private BootOnuConfig loadFactoryConfig() {
        String content = FileUtils.readFile(configFile);
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            return JsonUtil.fromJson(content, BootOnuConfig.class);
        }
    }

    private boolean ensureFile(File file) {
        if (file == null) {
            return false;
        } else if (file.exists()) {
            // A directory found at the file's path is removed and an empty file is created in its
            // place.
            if (!file.isFile()) {
                file.delete();
                return createFile(file);
            } else {
                ShellUtil.run("chmod 666 " + file.getAbsolutePath());
                return file.exists();
            }
        } else {
            return createFile(file);
        }
    }

    private BootOnuConfig loadUserConfig() {
        String content = FileUtils.readFile(userConfigFile);
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            return JsonUtil.fromJson(content, BootOnuConfig.class);
        }
    }

    private boolean createFile(File file) {
        if (file == null) {
            return false;
        } else {
            String parentPath = file.getParent();
            try {
                if (!TextUtils.isEmpty(parentPath)) {
                    // Creating the parent first lets createFile succeed even when the directory is
                    // missing; an IOException from createNewFile is printed and reported as false.
                    if (!ensureDirectory(new File(parentPath))) {
                        return false;
                    }
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        ShellUtil.run("chmod 666 " + file.getAbsolutePath());
        return file.exists();
    }

    public static BootOnuConfigStore getInstance() {
        if (instance == null) {
            instance = new BootOnuConfigStore();
        }
        return instance;
    }

    /**
     * An empty user file, such as the one the constructor creates, counts as absent and falls
     * through to the factory file.
     */
    public BootOnuConfig getConfig() {
        BootOnuConfig result = loadUserConfig();
        if (result == null) {
            result = loadFactoryConfig();
            if (result == null) {
                result = new BootOnuConfig();
            }
        }
        return result;
    }

    /**
     * Both save methods synchronize on the store instance, so concurrent saves to either file run
     * one at a time.
     */
    public synchronized void saveFactoryConfig(BootOnuConfig config) {
        String json = JsonUtil.toJson(config);
        FileUtils.writeFile(configFile, json);
    }

    public synchronized void saveUserConfig(BootOnuConfig config) {
        String json = JsonUtil.toJson(config);
        FileUtils.writeFile(userConfigFile, json);
    }
}
