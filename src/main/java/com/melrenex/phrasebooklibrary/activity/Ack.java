/*
 * Shows a screen whose text is read from AppKeeper.configManager under the key "app.ack.content".
 * The action bar is hidden, and the back button finishes the activity.
 */
package com.melrenex.phrasebooklibrary.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;

public class Ack extends Activity {
    /**Name of class*/
    private final String LOG_TAG = "Ack";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ack) ;
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, so the check avoids a crash
        // on such themes.
        if (actionBar != null){
            actionBar.hide();
        }
        Button btn_back = findViewById(R.id.abtn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_1 = findViewById(R.id.atv_2);
        tv_1.setText(AppKeeper.configManager.getString("app.ack.content"));

    }
}
