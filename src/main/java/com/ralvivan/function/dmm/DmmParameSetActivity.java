/*
 * Only sets the activity_dmm_parame_set layout; unlike the other screens here it extends
 * AppCompatActivity rather than BaseActivity.
 */
package com.ralvivan.function.dmm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.watermelon.R;

public class DmmParameSetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmm_parame_set);
    }
}
