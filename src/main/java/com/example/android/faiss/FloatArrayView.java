/*
 * Holds a raw native float-array address, which getCPtr passes to native calls and which it gives
 * as 0 for null.
 */
package com.example.android.faiss;

public class FloatArrayView {
  private transient long ptr;

  protected FloatArrayView(long cPtr, boolean cMemoryOwn) {
    ptr = cPtr;
  }

  protected static long getCPtr(FloatArrayView obj) {
    return (obj == null) ? 0 : obj.ptr;
  }

}
