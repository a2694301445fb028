/*
 * Wraps a native IDSelectorBitmap that is built from a count n and a pointer to a byte buffer.
 * Both fields can be read back or replaced through native accessors. The wrapper owns the selector
 * it constructs, and the bitmap wrapper is passed only by address.
 */
package com.example.android.faiss;

public class IDSelectorBitmap extends IDSelector {
  private transient long swigCPtr;

  protected IDSelectorBitmap(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IDSelectorBitmap_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDSelectorBitmap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IDSelectorBitmap obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_IDSelectorBitmap(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setN(long value) {
    swigfaissJNI.IDSelectorBitmap_n_set(swigCPtr, this, value);
  }

  public long getN() {
    return swigfaissJNI.IDSelectorBitmap_n_get(swigCPtr, this);
  }

  /**
   * Stores only the buffer's address, which is 0 for null, and does not pass the buffer wrapper.
   */
  public void setBitmap(SWIGTYPE_p_unsigned_char value) {
    swigfaissJNI.IDSelectorBitmap_bitmap_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  /**
   * Returns a non-owning view of the stored buffer, or null when the field holds address 0.
   */
  public SWIGTYPE_p_unsigned_char getBitmap() {
    long cPtr = swigfaissJNI.IDSelectorBitmap_bitmap_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  /**
   * n is passed unchanged as a Java long, and the buffer is passed by address only.
   */
  public IDSelectorBitmap(long n, SWIGTYPE_p_unsigned_char bitmap) {
    this(swigfaissJNI.new_IDSelectorBitmap(n, SWIGTYPE_p_unsigned_char.getCPtr(bitmap)), true);
  }

}
