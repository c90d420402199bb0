/*
 * Callback contract that MessageTask invokes around a background job and its result.
 */
package com.ralvivan.function.util.task;

import android.os.Message;

public interface MessageTaskCallback {

    Message runTask(Message msgStart, Message msgUpdate, Message setting);

    void onStart(Message message);

    void onProgress(Integer... values);

    void onResult(Message result);
}
