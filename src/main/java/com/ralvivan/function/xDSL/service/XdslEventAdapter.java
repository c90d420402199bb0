/*
 * Fallback behaviour for xDSL service hooks: lifecycle, screen, attach and data chunk or batch
 * calls do nothing, createResult returns a new empty Bundle, queryResults returns null and
 * handleRequest returns false, so callers must cope with a null list.
 */
package com.ralvivan.function.xDSL.service;

import android.os.Bundle;

import app.modem.ModemCommands;

import java.util.List;

// 默认空实现，子类按需覆盖
abstract class XdslEventAdapter {
    public void onStart() {

    }

    public void onStop() {

    }

    public void onScreenOn() {

    }

    public void onScreenOff() {

    }

    public void attach(XdslService.XdslCommand com) {

    }

    public Bundle createResult() {
        return new Bundle();
    }

    public List<Bundle> queryResults(ModemCommands.DataKind kind) {
        return null;
    }

    public boolean handleRequest(Bundle request) {
        return false;
    }

    protected void onDataChunk(long[] idList, List<Bundle> results) {

    }

    protected void onDataBatch(long[] idList, List<Bundle> results) {

    }
}
