package com.torvedor.appfreezer.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;

import f.b_2;

import j$.util.Objects;

import refresh.PackageListRefresher;

/**
 * Shows the widget instructions; the OK button only closes the screen.
 */
public class WidgetInstructionActivity extends b_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_instruction);
        F((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(w()).r(false);
        Objects.requireNonNull(w()).t(false);
        findViewById(R.id.okie_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The instance is not kept by this activity.
        new PackageListRefresher(this);
    }
}
