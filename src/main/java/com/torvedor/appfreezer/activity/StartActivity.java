/*
 * Entry screen that shows setup instructions and sends the user on to MainActivity once the app
 * has privileged access. Each resume calls launchMainIfReady, which forwards when root is granted
 * or the app is device owner. The OK button forwards at any detected access level other than
 * NORMAL, and at NORMAL shows a first-time intro dialog instead. It also copies the stored premium
 * flag into the application object and offers an uninstall menu entry.
 */
package com.torvedor.appfreezer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.configs.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import app.packages.AccessLevel;
import app.packages.PreferenceStore;

import app.freezer.helper.AlertUtils;
import app.freezer.helper.AppUtils;
import app.freezer.helper.DevicePolicyHelper;

import root.RootChecker;

import reporting.ErrorReporter;

import java.util.Objects;

public class StartActivity extends AppCompatActivity {

    public AlertDialog dialog;
    public PreferenceStore prefs;
    public MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        prefs = PreferenceStore.getInstance(this);
        // The flag defaults to false when it has never been stored.
        app.setPremium(prefs.getBoolean("app_freezer_premium", false));
        setContentView(R.layout.activity_instruction);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        TextView tvAppVersion = (TextView) findViewById(R.id.app_version_tv);
        tvAppVersion.setText("2.0.9");
        findViewById(R.id.how_to_use_adb_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://vendor.example/app-freezer-setup")));
                } catch (Exception e) {
                    Log.e("StartActivity", "Exception: ", e);
                }
            }
        });
        findViewById(R.id.okie_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NORMAL means no privileged access was detected, so the intro dialog explains
                // setup instead of opening the main screen.
                if (AppUtils.detectAccessLevel(StartActivity.this) == AccessLevel.NORMAL) {
                    AlertUtils.showFirstTimeIntro(StartActivity.this, getDialog(StartActivity.this), getPrefs(StartActivity.this));
                } else {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
            }
        });
        findViewById(R.id.device_admin_web_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://developer.android.com/guide/topics/admin/device-admin.html")));
            }
        });
    }

  /**
   * Checks in order: granted root, then device ownership, then root present but not granted. Only
   * the last case shows a warning; with neither root nor device ownership, nothing happens.
   */
  public final void launchMainIfReady() {
    try {
      if (RootChecker.isRootAvailable() && RootChecker.isRootGranted()) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
      } else if (DevicePolicyHelper.isDeviceOwnerApp(this)) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
      } else if (RootChecker.isRootAvailable()) {
        AlertUtils.showRootWarning(this, dialog);
      }
    } catch (Exception exc) {
      // Any failure is both sent to the error reporter and logged, and the user stays on this
      // screen.
      ErrorReporter.getInstance().report(exc);
      Log.e("StartActivity", "Exception: ", exc);
    }
  }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume re-checks access when the user comes back, for example after
        // granting root elsewhere.
        launchMainIfReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_startup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_uninstall_app) {
            AppUtils.uninstallWithFallback(StartActivity.this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dismisses only a dialog that is showing; a dialog that is not showing keeps its reference.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("StartActivity", "Exception: ", e);
        }
    }

    public static AlertDialog getDialog(StartActivity activity) {
        return activity.dialog;
    }

    public static PreferenceStore getPrefs(StartActivity activity) {
        return activity.prefs;
    }
}
