/*
 * Java handle to a native block-based inverted-lists object that extends InvertedLists. It exposes
 * the per-block count, block size, packer, codes and ids as native fields through getters and
 * setters. Three constructors pick different native overloads: explicit sizes, a packer, or
 * defaults. Deleting it frees the subclass object first when owned, then defers to the base class.
 */
package com.example.android.faiss;

public class BlockInvertedLists extends InvertedLists {
  private transient long swigCPtr;

  protected BlockInvertedLists(long cPtr, boolean cMemoryOwn) {
    // The base class gets the upcast address, and this class keeps the original address for the
    // subclass accessors.
    super(swigfaissJNI.BlockInvertedLists_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BlockInvertedLists obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(BlockInvertedLists obj) {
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
      // swigCMemOwn is the inherited flag, so it is already false when super.delete() runs.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swigfaissJNI.delete_BlockInvertedLists(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setN_per_block(long value) {
    swigfaissJNI.BlockInvertedLists_n_per_block_set(swigCPtr, this, value);
  }

  public long getN_per_block() {
    return swigfaissJNI.BlockInvertedLists_n_per_block_get(swigCPtr, this);
  }

  public void setBlock_size(long value) {
    swigfaissJNI.BlockInvertedLists_block_size_set(swigCPtr, this, value);
  }

  public long getBlock_size() {
    return swigfaissJNI.BlockInvertedLists_block_size_get(swigCPtr, this);
  }

  /**
   * The packer's Java object travels with its address, which keeps it reachable during the call.
   */
  public void setPacker(CodePacker value) {
    swigfaissJNI.BlockInvertedLists_packer_set(swigCPtr, this, CodePacker.getCPtr(value), value);
  }

  public CodePacker getPacker() {
    long cPtr = swigfaissJNI.BlockInvertedLists_packer_get(swigCPtr, this);
    // Each call builds a new non-owning wrapper over the native packer, and null stands for a null
    // pointer.
    return (cPtr == 0) ? null : new CodePacker(cPtr, false);
  }

  /**
   * The codes field has no dedicated Java class, so only its raw address crosses to native code.
   */
  public void setCodes(SWIGTYPE_p_std__vectorT_faiss__AlignedTableT_uint8_t_t_t value) {
    swigfaissJNI.BlockInvertedLists_codes_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_faiss__AlignedTableT_uint8_t_t_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_faiss__AlignedTableT_uint8_t_t_t getCodes() {
    long cPtr = swigfaissJNI.BlockInvertedLists_codes_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__vectorT_faiss__AlignedTableT_uint8_t_t_t(cPtr, false);
  }

  public void setIds(Int64VectorVector value) {
    swigfaissJNI.BlockInvertedLists_ids_set(swigCPtr, this, Int64VectorVector.getCPtr(value), value);
  }

  public Int64VectorVector getIds() {
    long cPtr = swigfaissJNI.BlockInvertedLists_ids_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Int64VectorVector(cPtr, false);
  }

  public BlockInvertedLists(long nlist, long vec_per_block, long block_size) {
    // Sizes are passed as they are; the Java side does not validate them.
    this(swigfaissJNI.new_BlockInvertedLists__SWIG_0(nlist, vec_per_block, block_size), true);
  }

  public BlockInvertedLists(long nlist, CodePacker packer) {
    // The packer is passed by address; this wrapper holds no Java reference to it after
    // construction.
    this(swigfaissJNI.new_BlockInvertedLists__SWIG_1(nlist, CodePacker.getCPtr(packer), packer), true);
  }

  public BlockInvertedLists() {
    // Native default constructor; the fields keep whatever defaults the native side sets.
    this(swigfaissJNI.new_BlockInvertedLists__SWIG_2(), true);
  }

}
