package com.ralvivan.function.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the function screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
