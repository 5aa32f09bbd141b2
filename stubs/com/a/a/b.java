/* Stand-in for a promo item of the cross-promotion ad SDK's response: its name and package. */
package com.a.a;

public class b {

    private final String name;
    private final String packageName;

    public b(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String a() {
        return name;
    }

    public String b() {
        return packageName;
    }
}
