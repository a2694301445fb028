package app.bundlesize

import android.os.Bundle
import android.os.Parcel

/**
 * Returns the bundle's parcelled size in bytes; the parcel is recycled even if writing throws.
 */
fun measureBundle(bundle: Bundle): Int {
    val parcel = Parcel.obtain()
    return try {
        parcel.writeBundle(bundle)
        parcel.dataSize()
    } finally {
        parcel.recycle()
    }
}

fun buildSizeTree(bundle: Bundle): SizeTree {
    val subList = ArrayList<SizeTree>(bundle.size())
    // Each key's size is the drop in parcel size after removing it; the copy restores the bundle afterwards
    val backupBundle = Bundle(bundle)
    try {
        var totalSize = measureBundle(bundle)
        // Loops over the copy's keys, because the loop removes keys from the bundle itself.
        for (key in backupBundle.keySet()) {
            bundle.remove(key)
            val newTotalSize = measureBundle(bundle)
            subList.add(SizeTree(key, totalSize - newTotalSize, emptyList()))
            totalSize = newTotalSize
        }
    } finally {
        bundle.putAll(backupBundle)
    }
    // The identity hash keeps root names distinct per bundle; the size is measured again after
    // restoring.
    return SizeTree("Bundle" + System.identityHashCode(bundle), measureBundle(bundle), subList)
}
