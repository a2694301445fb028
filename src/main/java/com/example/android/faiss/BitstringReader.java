/*
 * Wraps a native reader that holds a code pointer, its size in bytes and a position i. Each getter
 * and setter goes straight to the native fields, and read(nbit) returns the native result as a
 * long. An instance built with the public constructor owns its native object, which delete or
 * finalize frees.
 */
package com.example.android.faiss;

/** reads a code of code_size bytes */
public class BitstringReader {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected BitstringReader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BitstringReader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(BitstringReader obj) {
    long ptr = 0;
    if (obj != null) {
      // A wrapper that never owned its memory cannot hand that ownership on.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the pointer afterwards makes repeated calls, including one from finalize, harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_BitstringReader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCode(SWIGTYPE_p_unsigned_char value) {
    swigfaissJNI.BitstringReader_code_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getCode() {
    long cPtr = swigfaissJNI.BitstringReader_code_get(swigCPtr, this);
    // Returns null for a null native pointer. Otherwise it returns a non-owning view of the bytes.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setCode_size(long value) {
    swigfaissJNI.BitstringReader_code_size_set(swigCPtr, this, value);
  }

  public long getCode_size() {
    return swigfaissJNI.BitstringReader_code_size_get(swigCPtr, this);
  }

  public void setI(long value) {
    swigfaissJNI.BitstringReader_i_set(swigCPtr, this, value);
  }

  public long getI() {
    return swigfaissJNI.BitstringReader_i_get(swigCPtr, this);
  }

  /**
   * Only the address of code is kept on the native side; this object stores no Java reference to
   * the code wrapper.
   */
  public BitstringReader(SWIGTYPE_p_unsigned_char code, long code_size) {
    this(swigfaissJNI.new_BitstringReader(SWIGTYPE_p_unsigned_char.getCPtr(code), code_size), true);
  }

  public long read(int nbit) {
    return swigfaissJNI.BitstringReader_read(swigCPtr, this, nbit);
  }

}
