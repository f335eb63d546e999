/*
 * Shows a rate-the-app dialog and records the choice in the "rated" and "notRate" preferences.
 * promptRate counts its calls in a static counter and opens the dialog only when rateCalculator
 * agrees and neither flag is set, while rate opens it directly; rateDialogue itself skips only
 * when both flags are set.
 */
package com.melrenex.phrasebooklibrary.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;

public class RateUtils {

    private static String LOG_TAG = "RateUtils";
    /**
     * Calls to promptRate in this process; being static, it starts at zero again only when the
     * process restarts.
     */
    static int count;

    public static void promptRate (Context ctx) {
        count++;

        // no prompt once the user has rated or declined; the menu's Rate still shows the dialog
        if (rateCalculator() && !AppKeeper.settingManager.getPrefBoolean("rated", false)
                && !AppKeeper.settingManager.getPrefBoolean("notRate", false)) {
            rateDialogue(ctx);
        }
    }
    public static void rate (Context ctx) {
        rateDialogue(ctx);
    }

    public static void rateDialogue(final Context ctx) {

        // With || this check fails only when both flags are true, so after a single choice rate
        // can still show the dialog.
        if (!AppKeeper.settingManager.getPrefBoolean("rated", false) ||
                !AppKeeper.settingManager.getPrefBoolean("notRate", false)){

            CharSequence[] items =new CharSequence[]{ctx.getResources().getString(R.string.rateNow),
                    ctx.getResources().getString(R.string.noThanks),
                    ctx.getResources().getString(R.string.later)};

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(ctx);

            aBuilder.setTitle(ctx.getResources().getString(R.string.rateTitle) + "\n★★★★★");

            aBuilder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {

                        // 0 will take user for rating and 1 is for noThanks and 2 is for later.
                        String pName = ctx.getPackageName();
                        // The market: link is tried first; if no activity handles it, the Play
                        // Store web page opens instead, and either way the user is marked as
                        // rated.
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + pName)));
                        } catch (ActivityNotFoundException anfe) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + pName)));
                        }
                        AppKeeper.settingManager.writePref("rated", true);

                    } else if (item == 1){

                        // Only "No thanks" sets notRate; "Later" writes nothing, so the prompt can
                        // return.
                        AppKeeper.settingManager.writePref("notRate", true);
                    }
                }

            });

            aBuilder.show();
        }
    }

    /**
     * True only on the third promptRate call of this process when the stored launch count is 2, 7
     * or a multiple of 12, including the default 0; e.g. launch 24 with count 3 gives true, count
     * 4 gives false.
     */
    static public Boolean rateCalculator() {
        int noOfLaunch = AppKeeper.settingManager.getPrefInt("noOfLaunch", 0);

        LogUtils.log(LOG_TAG, "noOfLaunch=" + noOfLaunch + ",count=" + count);

        Boolean result = false;

        if (noOfLaunch == 2 || noOfLaunch == 7 || noOfLaunch % 12 == 0) {
            if (count == 3) {
                result = true;
            }
        }
        return result;
    }
}
