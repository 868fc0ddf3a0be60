/*
 * Instruction screen for the home-screen widget, closed by its single OK button; like
 * ServicesListActivity, it creates a PackageListRefresher on opening.
 */
package com.torvedor.appfreezer.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import refresh.PackageListRefresher;

public class WidgetInstructionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_instruction);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(false);
        findViewById(R.id.okie_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen saves nothing; it only removes this activity.
                finish();
            }
        });
        new PackageListRefresher(this);
    }
}
