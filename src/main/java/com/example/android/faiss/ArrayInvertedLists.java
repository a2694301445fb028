/*
 * Java handle to a native array-backed inverted-lists object that extends InvertedLists. The
 * constructor gives the base class an upcast pointer and keeps the derived pointer for calls
 * specific to this subclass. The codes and ids accessors hand out wrappers over native fields that
 * this object holds. delete frees the native object only when this wrapper owns it, and then
 * clears the base handle.
 */
package com.example.android.faiss;

public class ArrayInvertedLists extends InvertedLists {
  private transient long swigCPtr;

  protected ArrayInvertedLists(long cPtr, boolean cMemoryOwn) {
    // The base class receives the pointer converted to the base type, so its inherited native
    // calls get an address of the right type.
    super(swigfaissJNI.ArrayInvertedLists_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ArrayInvertedLists obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership to the caller. It returns the pointer and clears the flag before delete
   * runs, so delete only zeroes the handle. It throws if this wrapper never owned the memory.
   */
  protected static long swigRelease(ArrayInvertedLists obj) {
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
        swigfaissJNI.delete_ArrayInvertedLists(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCodes(UInt8VectorVector value) {
    swigfaissJNI.ArrayInvertedLists_codes_set(swigCPtr, this, UInt8VectorVector.getCPtr(value), value);
  }

  public UInt8VectorVector getCodes() {
    long cPtr = swigfaissJNI.ArrayInvertedLists_codes_get(swigCPtr, this);
    // A zero pointer becomes null. The wrapper is created non-owning, so deleting it frees
    // nothing.
    return (cPtr == 0) ? null : new UInt8VectorVector(cPtr, false);
  }

  public void setIds(Int64VectorVector value) {
    swigfaissJNI.ArrayInvertedLists_ids_set(swigCPtr, this, Int64VectorVector.getCPtr(value), value);
  }

  public Int64VectorVector getIds() {
    long cPtr = swigfaissJNI.ArrayInvertedLists_ids_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int64VectorVector(cPtr, false);
  }

  public ArrayInvertedLists(long nlist, long code_size) {
    // The wrapper owns the newly created native object.
    this(swigfaissJNI.new_ArrayInvertedLists(nlist, code_size), true);
  }

  public void permute_invlists(SWIGTYPE_p_long map) {
    swigfaissJNI.ArrayInvertedLists_permute_invlists(swigCPtr, this, SWIGTYPE_p_long.getCPtr(map));
  }

}
