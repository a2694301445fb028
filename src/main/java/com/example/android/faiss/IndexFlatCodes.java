/*
 * Java wrapper around a native flat-code index. It stores the native address in swigCPtr and
 * passes it, with this object, to swigfaissJNI on each call. code_size and the codes vector are
 * accessed as native fields. The distance-computer and packer getters return owning wrappers,
 * while getCodes returns a view that does not own its data. delete frees this level's object when
 * owned and then calls Index.delete; swigRelease moves ownership out by clearing the flag first.
 */
package com.example.android.faiss;

public class IndexFlatCodes extends Index {
  private transient long swigCPtr;

  protected IndexFlatCodes(long cPtr, boolean cMemoryOwn) {
    super(swigfaissJNI.IndexFlatCodes_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IndexFlatCodes obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(IndexFlatCodes obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn) {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      }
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
        swigfaissJNI.delete_IndexFlatCodes(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCode_size(long value) {
    swigfaissJNI.IndexFlatCodes_code_size_set(swigCPtr, this, value);
  }

  public long getCode_size() {
    return swigfaissJNI.IndexFlatCodes_code_size_get(swigCPtr, this);
  }

  public void setCodes(UInt8Vector value) {
    swigfaissJNI.IndexFlatCodes_codes_set(swigCPtr, this, UInt8Vector.getCPtr(value), value);
  }

  public UInt8Vector getCodes() {
    long cPtr = swigfaissJNI.IndexFlatCodes_codes_get(swigCPtr, this);
    // Not owning (false): deleting the returned vector leaves the index's codes in place.
    return (cPtr == 0) ? null : new UInt8Vector(cPtr, false);
  }

  public FlatCodesDistanceComputer get_FlatCodesDistanceComputer() {
    long cPtr = swigfaissJNI.IndexFlatCodes_get_FlatCodesDistanceComputer(swigCPtr, this);
    // Owning wrapper (true); calling its delete frees the native computer.
    return (cPtr == 0) ? null : new FlatCodesDistanceComputer(cPtr, true);
  }

  public CodePacker get_CodePacker() {
    long cPtr = swigfaissJNI.IndexFlatCodes_get_CodePacker(swigCPtr, this);
    return (cPtr == 0) ? null : new CodePacker(cPtr, true);
  }

  public void merge_from(Index otherIndex, int add_id) {
    swigfaissJNI.IndexFlatCodes_merge_from__SWIG_0(swigCPtr, this, Index.getCPtr(otherIndex), otherIndex, add_id);
  }

  public void merge_from(Index otherIndex) {
    swigfaissJNI.IndexFlatCodes_merge_from__SWIG_1(swigCPtr, this, Index.getCPtr(otherIndex), otherIndex);
  }

  public void permute_entries(SWIGTYPE_p_long perm) {
    // perm is a raw native buffer whose address is passed; a null wrapper becomes 0.
    swigfaissJNI.IndexFlatCodes_permute_entries(swigCPtr, this, SWIGTYPE_p_long.getCPtr(perm));
  }

}
