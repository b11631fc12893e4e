/*
 * Fills a small about screen from the package manager: the app's label, and the versionName of its
 * own installed package formatted through a string resource. The back icon and the system back key
 * both end in onBackPressed, which adds the slide-down exit.
 */
package com.brirevio.flowerframes.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevio.flowerframes.R;

/**
 * Shows the app's name and its installed version, with a back control.
 */
public class About_Us extends AppCompatActivity {
    ImageView iv_back;
    TextView tv_app_name, tv_version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        iv_back = findViewById(R.id.iv_back);
        tv_app_name = findViewById(R.id.tv_app_name);
        tv_version = findViewById(R.id.tv_version);

        // loadLabel reads the label the manifest gives the application, so the shown name is the
        // same one the system shows.
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The resource takes the version as its one format argument; if the lookup throws, the
            // version view keeps its layout text.
            tv_version.setText(getResources().getString(R.string.grid_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so a tap gets the same exit animation as the system
                // back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen being returned to enters with slide_nochange while this one leaves with
        // slide_down.
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }
}
