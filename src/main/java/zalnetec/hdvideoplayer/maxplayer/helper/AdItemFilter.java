package zalnetec.hdvideoplayer.maxplayer.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.a.a.d;

import java.util.ArrayList;

public class AdItemFilter {

    /** The items whose app (the package that a click opens in the store) is not installed yet. */
    public static ArrayList<d> filter(Context context, ArrayList<d> items) {
        ArrayList<d> notInstalled = new ArrayList<d>();
        PackageManager packageManager = context.getPackageManager();
        for (d item : items) {
            try {
                packageManager.getPackageInfo(item.b(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                notInstalled.add(item);
            }
        }
        return notInstalled;
    }
}
