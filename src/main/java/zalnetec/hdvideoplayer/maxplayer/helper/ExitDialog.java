/*
 * Builds and shows an AlertDialog on the given activity. The yes button sends a broadcast with the
 * action "ACTION_CLOSE" through the given context and leaves closing to whatever receives it; no
 * only dismisses the dialog. When promo items exist, their a() values become the dialog's list
 * rows, and tapping a row uses that item's b() value as a store package id.
 */
package zalnetec.hdvideoplayer.maxplayer.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.a.a.b;

import zalnetec.maxplayer.hdvideoplayer.videoplayer.R;

import java.util.ArrayList;

/**
 * Asks whether to exit: yes broadcasts "ACTION_CLOSE", no closes the dialog. Promo items, when
 * there are any, are listed by name, each opening its store page.
 */
public class ExitDialog {

    private final Activity activity;
    private final Context context;
    /**
     * May be null or empty; the dialog then shows only the title and the two buttons.
     */
    private final ArrayList<b> promoItems;

    public ExitDialog(Activity activity, Context context, ArrayList<b> promoItems) {
        this.activity = activity;
        this.context = context;
        this.promoItems = promoItems;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.exit_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.sendBroadcast(new Intent("ACTION_CLOSE"));
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (promoItems != null && promoItems.size() > 0) {
            String[] names = new String[promoItems.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = promoItems.get(i).a();
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index matches the item index, because the names were built in
                    // list order.
                    String appUrl = promoItems.get(which).b();
                    try {
                        // Tries the store app's market scheme first; if no app handles it,
                        // startActivity throws ActivityNotFoundException and the web store page
                        // opens instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUrl)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appUrl)));
                    }
                }
            });
        }
        // Creates and displays the dialog in one call.
        builder.show();
    }
}
