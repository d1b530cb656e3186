// Stand-in for the Appirater rating library: decides when to ask and shows the rating dialog.
package com.zemariamm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppirateUtils {

    private static final String TAG = AppirateUtils.class.getName();

    public static boolean shouldAppirater(Context ctx, int numStarts) {
        return AppiraterPreferences.getLaunches(ctx) >= numStarts
                && !AppiraterPreferences.isRated(ctx)
                && !AppiraterPreferences.isDeclined(ctx);
    }

    public static void appiraterDialog(final Context ctx, final AppiraterBase activity) {
        CharSequence appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());

        AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
        dlg.setTitle("Rate " + appName);
        dlg.setMessage("If you enjoy using " + appName
                + ", would you mind taking a moment to rate it? Thanks for your support!");

        dlg.setPositiveButton("Rate", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + ctx.getPackageName()));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No market app to rate in", e);
                }
                AppiraterPreferences.markRated(ctx);
                activity.processRate();
            }
        });

        dlg.setNeutralButton("Later", null);

        dlg.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppiraterPreferences.markDeclined(ctx);
                activity.processNever();
            }
        });

        dlg.show();
    }
}
