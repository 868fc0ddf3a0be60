/*
 * Shows a help screen with a toolbar, a fixed version label and a button that finishes the
 * activity.
 */
package com.torvedor.appfreezer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.util.Objects;

public class HelpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        // Throws NullPointerException if the toolbar did not become the action bar; the second
        // getSupportActionBar call below relies on this check.
        Objects.requireNonNull(supportActionBar);
        // With the up arrow and the home button both turned off, the toolbar offers no way back,
        // so the button below or system back closes the screen.
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        ((TextView) findViewById(R.id.app_version_tv)).setText("2.0.9");
        ((Button) findViewById(R.id.okie_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
    }
}
