/*
 * Shows the static about screen by inflating the about layout, under a fixed Chinese title, and
 * does nothing else.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.os.Bundle;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

public class AboutActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("关于");
        setContentView(R.layout.about);

    }

}
