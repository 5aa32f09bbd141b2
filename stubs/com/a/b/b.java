/*
 * Stand-in for the loader of the cross-promotion ad SDK (one-letter names, as the app calls it).
 * It asks no server and answers nothing by itself: only a test's own call hands the callback a
 * response.
 */
package com.a.b;

import android.content.Context;

import java.util.ArrayList;

public class b {

    /** The loader's callback: icon items, settings, promo items and app list. */
    public interface a_2 {
        void a(String placementId, com.a.a.c response, String isUrl);

        void a(String s);

        void a(String s, String s1);

        void b(String s, ArrayList<com.a.a.a_2> list);

        void a(String s, ArrayList<com.a.a.b> arrayList);

        void a(String s, ArrayList<com.a.a.e> arrayList, String s1);

        void a(boolean b);
    }

    /** The callback the app handed in. */
    public final a_2 callback;

    public b(Context context, a_2 callback) {
        this.callback = callback;
    }

    /** Asks for the icon items of the app id: nothing is asked. */
    public void a(String appId) {
    }

    /** Asks for the settings of the app id: nothing is asked. */
    public void b(String appId) {
    }

    /** Asks for the promo items of the app id: nothing is asked. */
    public void c(String appId) {
    }

    /** Asks for the app list of the group id: nothing is asked. */
    public void d(String groupId) {
    }
}
