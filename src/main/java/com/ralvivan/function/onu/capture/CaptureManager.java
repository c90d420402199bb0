/*
 * Maps each capture type to its open file, one file per type; a type with no file gives null. The
 * receive thread looks files up while the screen adds and removes them, so every access is
 * synchronized.
 */
package com.ralvivan.function.onu.capture;

import java.util.HashMap;
import java.util.Map;

/** The open capture files, one per capture type. */
class CaptureManager {
    private final Map<Integer, CaptureFile> files = new HashMap<>();

    synchronized CaptureFile getCaptureFile(int type) {
        return files.get(type);
    }

    synchronized boolean canAdd(CaptureFile file) {
        return !files.containsKey(file.getType());
    }

    /**
     * put replaces any file of the same type; canAdd reports beforehand whether a type is already
     * taken.
     */
    synchronized void addCaptureFile(CaptureFile file) {
        files.put(file.getType(), file);
    }

    synchronized void removeCaptureFile(int type) {
        files.remove(type);
    }
}
