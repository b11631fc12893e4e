// Stand-in for AppChecker, the app maker's own library (never fetched), written from its one
// caller, Activity_Frames.onBackPressed: a plain dialog offering the recommended apps (names and
// links from the app's recommended_app_name / recommended_app_link arrays); a pick opens the
// chosen link, and closing the dialog finishes the task when asked to.
package com.loopbots.technology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brirevio.flowerframes.R;

public class AppChecker {

    private final Activity activity;

    public AppChecker(Activity activity) {
        this.activity = activity;
    }

    public void show_recommendedApps(final boolean finishOnClose) {
        final String[] links = activity.getResources().getStringArray(R.array.recommended_app_link);
        new AlertDialog.Builder(activity)
                .setItems(R.array.recommended_app_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[which])));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (finishOnClose) {
                            activity.finishAffinity();
                        }
                    }
                })
                .show();
    }
}
