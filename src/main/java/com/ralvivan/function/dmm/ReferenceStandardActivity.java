/*
 * Displays the dmmReference string in a scrollable text view; the view is looked up and filled in
 * onResume, and pausing, Back or Home closes the screen.
 */
package com.ralvivan.function.dmm;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

/**
 * DMM参考标准
 */
public class ReferenceStandardActivity extends BaseActivity {
    public TextView referenceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmm_reference);
        setTitle(R.string.dmm_cankaobiaozhun);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Because the screen finishes on every pause, it is built from scratch each time it is
        // opened.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        referenceView = (TextView) findViewById(R.id.textView_reference);
        referenceView.setText(R.string.dmmReference);
        // ScrollingMovementMethod lets the TextView itself scroll text longer than its height,
        // without a ScrollView around it.
        referenceView.setMovementMethod(ScrollingMovementMethod.getInstance());
        super.onResume();
    }
}
