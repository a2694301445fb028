package com.example.android.faiss;

/**
 * Opaque native list of free slots of the on-disk lists; the Java side only carries its address.
 */
public class SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
