/*
 * Links a FrameAnalyzer, obtained with this object as its result callback, to the shared database
 * helper; onResult ignores every result, and reporter is public and not set here.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ResultCallback;

public class EventLogic extends BaseLogic implements ResultCallback {
    public EventCallback reporter;
    public FrameAnalyzer eventHub = FrameAnalyzer.getInstance(this);

    public EventLogic(Context context) {
        database = FieldStrengthDbHelper.getInstance(context);
    }

    @Override
    public void onResult(int eventType, int channel, int cmd, Object result) {

    }
}
