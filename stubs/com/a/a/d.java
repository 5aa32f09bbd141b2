/*
 * Stand-in for an icon item of the cross-promotion ad SDK's response: its title, the package
 * that a click opens in the store, and its image name.
 */
package com.a.a;

public class d {

    private final String title;
    private final String packageName;
    private final String imageName;

    public d(String title, String packageName, String imageName) {
        this.title = title;
        this.packageName = packageName;
        this.imageName = imageName;
    }

    public String a() {
        return title;
    }

    public String b() {
        return packageName;
    }

    public String c() {
        return imageName;
    }
}
