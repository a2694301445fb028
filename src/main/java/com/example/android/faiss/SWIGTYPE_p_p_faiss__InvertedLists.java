package com.example.android.faiss;

/**
 * Opaque native array of inverted-list pointers; the Java side only carries its address.
 */
public class SWIGTYPE_p_p_faiss__InvertedLists {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_faiss__InvertedLists(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_faiss__InvertedLists() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_faiss__InvertedLists obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
