/*
 * Stand-in for StartApp's ad SDK (com.startapp.android.publish), which can't be had here: a plain
 * ad that the host code loads and shows. No ads are fetched.
 */
package com.startapp.android.publish;

public class Ad {
}
