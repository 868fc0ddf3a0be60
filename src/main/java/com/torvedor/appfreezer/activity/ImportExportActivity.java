package com.torvedor.appfreezer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.freezer.helper.AppUtils;
import app.freezer.helper.DelayedProgressDialog;
import app.freezer.helper.PackageManagerUtils;
import app.packages.AppListHolder;

import refresh.PackageListRefresher;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.torvedor.appfreezer.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import reporting.ErrorReporter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the disabled package names to an XML file, and imports such a file by disabling every
 * package it lists.
 */
public class ImportExportActivity extends AppCompatActivity {
    public DelayedProgressDialog dialog;

    public static DelayedProgressDialog getDialog(ImportExportActivity activity) {
        return activity.dialog;
    }

    public static void setDialog(ImportExportActivity activity, DelayedProgressDialog dialog) {
        activity.dialog = dialog;
    }

    /**
     * Import and export both use this configuration, so the root alias "AppFreezer" and the
     * "disabledPackages" alias of the items field stay in step. NONE first revokes every type. After that, only null,
     * primitives and the three listed classes may be read, and any other type makes fromXML throw.
     */
    public final XStream createXStream() {
        XStream xStream = new XStream();
        xStream.alias("AppFreezer", AppListHolder.class);
        xStream.aliasField("disabledPackages", AppListHolder.class, "items");
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[]{AppListHolder.class, String.class, ArrayList.class});
        return xStream;
    }

    /**
     * The field is cleared after use, so the calls after an export, after each picker result and
     * in onDestroy act only once.
     * Exceptions are logged, not thrown.
     */
    public final void dismissDialog() {
        try {
            if (this.dialog != null) {
                this.dialog.onProgressUpdate();
                this.dialog = null;
            }
        } catch (Exception e) {
            Log.e("ImportExportActivity", "Exception: ", e);
        }
    }

    /**
     * A null stream or an empty list still reports success with a count of 0. The count is the
     * number of entries in the file.
     */
    public final void importFrom(Uri uri) {
        // The stream is closed on every path, also when the file is malformed or an entry fails.
        try (InputStream openInputStream = getContentResolver().openInputStream(uri)) {
            int count = 0;
            if (openInputStream != null) {
                AppListHolder appListHolder = (AppListHolder) createXStream().fromXML(openInputStream);
                if (appListHolder != null) {
                    List<String> items = appListHolder.getItems();
                    if (items != null) {
                        count = items.size();
                        // If one entry throws, the packages before it stay disabled and the whole
                        // import is reported as failed.
                        for (String str : items) {
                            PackageManagerUtils.disablePackage(this, str);
                        }
                    }
                }
            }
            if (openInputStream != null) {
                openInputStream.close();
            }
            dismissDialog();
            Toast.makeText(this, String.format("Success: frozen %d packages", count), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Toast.makeText(this, "Failed.", Toast.LENGTH_LONG).show();
            Log.e("ImportExportActivity", "Exception: ", e);
        }
    }

    /**
     * The file lists the packages that are disabled now, so importing it later disables each of
     * them again.
     */
    public final void exportTo(Uri uri) {
        try {
            AppListHolder appListHolder = new AppListHolder();
            ArrayList<String> disabledPackages = PackageManagerUtils.getDisabledPackages(this);
            appListHolder.setItems(disabledPackages);
            String xml = createXStream().toXML(appListHolder);
            OutputStream openOutputStream = getContentResolver().openOutputStream(uri);
            if (openOutputStream != null) {
                // The XML is encoded with the platform default charset.
                try {
                    openOutputStream.write(xml.getBytes());
                } finally {
                    openOutputStream.close();
                }
            }
            dismissDialog();
            Toast.makeText(this, String.format("Success: %d packages", disabledPackages.size()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Toast.makeText(this, "Failed.", Toast.LENGTH_LONG).show();
            Log.e("ImportExportActivity", "Exception: ", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101 and 102 match the export and import requests below.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == 101) {
                exportTo(data.getData());
            } else if (requestCode == 102) {
                importFrom(data.getData());
            }
        }
        // Also closes the export's progress dialog when the picker is cancelled or the export fails.
        dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        Button button = (Button) findViewById(R.id.import_bt);
        ((Button) findViewById(R.id.export_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog appears before the picker opens and closes when its result comes
                    // back.
                    ImportExportActivity.this.dialog = new DelayedProgressDialog();
                    ImportExportActivity.this.dialog.show(ImportExportActivity.this.getSupportFragmentManager(), "tag");
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/xml");
                    // The suggested name is "FrozenPackages_", then the timestamp, then ".xml".
                    intent.putExtra(Intent.EXTRA_TITLE, String.format("FrozenPackages_%s.xml", AppUtils.getTimestamp()));
                    // The initial-URI extra is only read from API 26 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Downloads"));
                    }
                    ImportExportActivity.this.startActivityForResult(intent, 101);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    Log.e("ImportExportActivity", "Exception: ", e);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("text/xml");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    ImportExportActivity.this.startActivityForResult(intent, 102);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    Log.e("ImportExportActivity", "Exception: ", e);
                }
            }
        });
        // Created only for its constructor's effect. No reference is kept.
        new PackageListRefresher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
