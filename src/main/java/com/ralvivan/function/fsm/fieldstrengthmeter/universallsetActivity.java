/*
 * Shows the universallyset layout under the universalSet title and adds no behaviour of its own.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.os.Bundle;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.watermelon.R;

public class universallsetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.universalSet));
        setContentView(R.layout.universallyset);
    }
}
