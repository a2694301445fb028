/*
 * Callback that hands an integer argument and an Android Bundle to a receiver.
 */
package mirror.event;

import android.os.Bundle;

public interface BundleCallback {
    public void deliver(int arg, Bundle bd);
}
