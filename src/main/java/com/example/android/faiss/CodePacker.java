/*
 * Wraps a native code packer object that is held by address, with a flag recording whether the
 * Java side must free it. The size and count properties and the pack and unpack methods each hand
 * the held address, the wrapper itself and the arguments' addresses to swigfaissJNI. Every call
 * therefore reads or changes the native object directly, and calls made after delete pass an
 * address of 0.
 */
package com.example.android.faiss;

public class CodePacker {
  protected transient boolean swigCMemOwn;
  /**
   * Native address of the wrapped object. It becomes 0 once delete has run, and delete frees the
   * object only while swigCMemOwn is still true.
   */
  private transient long swigCPtr;

  protected CodePacker(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CodePacker obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to a new owner. The flag is cleared before delete, so delete only
   * zeroes the address without freeing, and the old address is returned. A null wrapper gives 0,
   * and a wrapper that does not own its object throws.
   */
  protected static long swigRelease(CodePacker obj) {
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

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_CodePacker(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCode_size(long value) {
    swigfaissJNI.CodePacker_code_size_set(swigCPtr, this, value);
  }

  /**
   * No value is cached on the Java side, so each get reflects the native field at that moment.
   */
  public long getCode_size() {
    return swigfaissJNI.CodePacker_code_size_get(swigCPtr, this);
  }

  public void setNvec(long value) {
    swigfaissJNI.CodePacker_nvec_set(swigCPtr, this, value);
  }

  public long getNvec() {
    return swigfaissJNI.CodePacker_nvec_get(swigCPtr, this);
  }

  public void setBlock_size(long value) {
    swigfaissJNI.CodePacker_block_size_set(swigCPtr, this, value);
  }

  public long getBlock_size() {
    return swigfaissJNI.CodePacker_block_size_get(swigCPtr, this);
  }

  /**
   * Only the buffers' addresses cross to the native call, so both buffers must stay alive while it
   * runs; offset is passed through unchanged.
   */
  public void pack_1(SWIGTYPE_p_unsigned_char flat_code, long offset, SWIGTYPE_p_unsigned_char block) {
    swigfaissJNI.CodePacker_pack_1(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(flat_code), offset, SWIGTYPE_p_unsigned_char.getCPtr(block));
  }

  public void unpack_1(SWIGTYPE_p_unsigned_char block, long offset, SWIGTYPE_p_unsigned_char flat_code) {
    swigfaissJNI.CodePacker_unpack_1(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(block), offset, SWIGTYPE_p_unsigned_char.getCPtr(flat_code));
  }

  public void pack_all(SWIGTYPE_p_unsigned_char flat_codes, SWIGTYPE_p_unsigned_char block) {
    swigfaissJNI.CodePacker_pack_all(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(flat_codes), SWIGTYPE_p_unsigned_char.getCPtr(block));
  }

  public void unpack_all(SWIGTYPE_p_unsigned_char block, SWIGTYPE_p_unsigned_char flat_codes) {
    swigfaissJNI.CodePacker_unpack_all(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(block), SWIGTYPE_p_unsigned_char.getCPtr(flat_codes));
  }

}
