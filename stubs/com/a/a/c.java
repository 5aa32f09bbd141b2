/* Stand-in for the icon-items response of the cross-promotion ad SDK. */
package com.a.a;

import java.util.ArrayList;

public class c {

    private final ArrayList<d> items;

    public c(ArrayList<d> items) {
        this.items = items;
    }

    public ArrayList<d> a() {
        return items;
    }
}
