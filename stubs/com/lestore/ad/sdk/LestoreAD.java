/*
 * Stand-in for the Lestore ad SDK (com.lestore.ad.sdk), which no registry serves. It shows no
 * ads: there is nothing to set up.
 */
package com.lestore.ad.sdk;

import android.content.Context;

public final class LestoreAD {
    private LestoreAD() {
    }

    public static void init(Context context) {
    }
}
