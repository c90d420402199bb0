/*
 * Shows a saved record file: onCreate takes the path from the intent's "file" extra, reads it with
 * FileUtils and puts the text into the result TextView, found through a per-id view cache.
 */
package com.ralvivan.function.newpon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.function.util.FileUtils;
import com.ralvivan.watermelon.R;

import java.io.File;
import java.util.HashMap;

public final class RecordNewPonActivity extends AppCompatActivity {
    private HashMap viewCache;

    /**
     * A null from findViewById is stored too, but it reads back as a miss, so that id is looked up
     * again next time.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_record_new_pon);
        String string = getString(R.string.key_newpon_record);
        setTitle(string);
        // The intent must carry this extra, because new File throws NullPointerException on a null
        // path.
        String stringExtra = getIntent().getStringExtra("file");
        File file = new File(stringExtra);
        TextView textView = (TextView) findCachedView(R.id.mResult);
        textView.setText(FileUtils.readFile(file));
    }
}
