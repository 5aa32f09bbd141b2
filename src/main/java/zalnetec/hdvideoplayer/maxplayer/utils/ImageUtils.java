/*
 * Scales a bitmap to the screen width while keeping its aspect ratio.
 */
package zalnetec.hdvideoplayer.maxplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils {

    /** The bitmap scaled by the screen's width over baseWidth. */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int baseWidth) {
        // The float cast avoids integer division: a 1080-pixel screen with baseWidth 720 gives
        // 1.5, so a 100×40 bitmap becomes 150×60.
        float scale = context.getResources().getDisplayMetrics().widthPixels / (float) baseWidth;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
