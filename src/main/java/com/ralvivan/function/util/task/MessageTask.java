/*
 * Runs one caller-supplied job off the main thread and forwards AsyncTask's lifecycle to a
 * MessageTaskCallback: onStart gets the setting message before the work, runTask does the work in
 * the background and returns a Message, and onResult receives that Message on the main thread.
 */
package com.ralvivan.function.util.task;

import android.os.AsyncTask;
import android.os.Message;

public class MessageTask extends AsyncTask<Void, Integer, Message> {

    public final static int MSG_START = 0x100;
    public final static int MSG_UPDATE = 0x101;
    public final static int MSG_END = 0x102;
    MessageTaskCallback callback;
    Message message;

    public MessageTask(MessageTaskCallback callback, Message setting) {
        this.callback = callback;
        this.message = setting;
    }

    @Override
    protected Message doInBackground(Void... params) {
        // Fresh messages tagged MSG_UPDATE and MSG_START are built for each run and passed to
        // runTask along with the setting given to the constructor.
        Message msgUpdate = new Message();
        msgUpdate.what = MSG_UPDATE;
        Message msgStart = new Message();
        msgStart.what = MSG_START;
        return callback.runTask(msgStart, msgUpdate, this.message);
    }

    @Override
    protected void onPostExecute(Message result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart(this.message);
    }

}
