/*
 * Wraps a flat variant of the code packer that is created, and owned, from a code size. It keeps
 * its own native address while the parent keeps the upcast one, and delete tears down both.
 */
package com.example.android.faiss;

public class CodePackerFlat extends CodePacker {
  private transient long swigCPtr;

  protected CodePackerFlat(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.CodePackerFlat_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CodePackerFlat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(CodePackerFlat obj) {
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

  /**
   * While owned, this frees the object through the subclass destructor and clears the flag first.
   * The super.delete that follows therefore only zeroes the parent's address, so the object is
   * never freed twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_CodePackerFlat(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CodePackerFlat(long code_size) {
    this(swigfaissJNI.new_CodePackerFlat(code_size), true);
  }

}
