/*
 * Lets Java code drive a native flat-codes distance computer: it sets the code buffer pointer and
 * the code size, then asks for the distance to one code. Each method passes this wrapper's native
 * address to swigfaissJNI. The constructor gives the DistanceComputer base an upcast address, and
 * delete frees this level before it calls the base delete.
 */
package com.example.android.faiss;

public class FlatCodesDistanceComputer extends DistanceComputer {
  private transient long swigCPtr;

  protected FlatCodesDistanceComputer(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.FlatCodesDistanceComputer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FlatCodesDistanceComputer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to a new owner. Ownership is cleared before delete runs, so delete
   * zeroes the address without freeing it, and the caller gets that address back. Throws if this
   * wrapper never owned the object; null returns 0.
   */
  protected static long swigRelease(FlatCodesDistanceComputer obj) {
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
        swigfaissJNI.delete_FlatCodesDistanceComputer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCodes(SWIGTYPE_p_unsigned_char value) {
    swigfaissJNI.FlatCodesDistanceComputer_codes_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  /**
   * Returns a non-owning wrapper, or null when the native field holds address 0, so dropping the
   * result never frees the buffer.
   */
  public SWIGTYPE_p_unsigned_char getCodes() {
    long cPtr = swigfaissJNI.FlatCodesDistanceComputer_codes_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setCode_size(long value) {
    swigfaissJNI.FlatCodesDistanceComputer_code_size_set(swigCPtr, this, value);
  }

  public long getCode_size() {
    return swigfaissJNI.FlatCodesDistanceComputer_code_size_get(swigCPtr, this);
  }

  public float distance_to_code(SWIGTYPE_p_unsigned_char code) {
    return swigfaissJNI.FlatCodesDistanceComputer_distance_to_code(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(code));
  }

}
