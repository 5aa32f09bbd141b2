/* Stand-in for a setting of the cross-promotion ad SDK's response: its value. */
package com.a.a;

public class a_2 {

    private final String value;

    public a_2(String value) {
        this.value = value;
    }

    public String a() {
        return value;
    }
}
