/* Stand-in for an entry of the cross-promotion ad SDK's app list; the app reads none of it. */
package com.a.a;

public class e {
}
