/*
 * Keeps the address of a native OngoingPrefetch object as an opaque value; the wrapper owns
 * nothing, so dropping it leaves the native object untouched.
 */
package com.example.android.faiss;

public class SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch {
  private transient long swigCPtr;

  protected SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
