/*
 * Keeps a start count, a first-start time and an opt-out flag in one private preferences file.
 * Each onStart call updates the first two. showRateDialogIfNeeded reads all three and builds the
 * dialog only when the user has not opted out and both thresholds are met. The dialog's buttons
 * write back to the same file, so the next check sees the choice.
 */
package com.brirevio.flowerframes.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.brirevio.flowerframes.R;

/**
 * Asks for a store rating once the app has been installed INSTALL_DAYS days and started
 * LAUNCH_TIMES times. Rate and "no thanks" stop the asking; "later" starts both counts again.
 */
public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final int INSTALL_DAYS = 3;
    private static final int LAUNCH_TIMES = 5;

    /**
     * Stores the time of the first start and counts every start.
     */
    public static void onStart(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Zero means the time is unset, so only the first call records it and later calls keep
        // that time.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // A missing count reads as 0, so the first start stores 1.
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context, int themeId) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // With no stored time, this difference is the whole current epoch time. The launch-count
        // check below still holds the dialog back, because that count is also 0 then.
        long installed_for = System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, 0);
        // INSTALL_DAYS in milliseconds is 3 * 24 * 60 * 60 * 1000 = 259,200,000. The 24L keeps the
        // product in long arithmetic.
        if (pref.getBoolean(KEY_OPT_OUT, false)
                || pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES
                || installed_for < INSTALL_DAYS * 24L * 60 * 60 * 1000) {
            return;
        }
        new AlertDialog.Builder(context, themeId)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting both the time and the count means the dialog can return only
                        // after another full INSTALL_DAYS and LAUNCH_TIMES.
                        pref.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }
}
