/*
 * Wraps a native on-disk inverted-lists object in a Java class. Each field accessor and operation
 * forwards to a static native method in swigfaissJNI, keyed by the raw pointer in swigCPtr. This
 * subclass keeps its own pointer, while the parent InvertedLists receives an upcast pointer, and
 * delete tears down this level before calling the parent's delete. Getters for struct members wrap
 * the returned pointer without ownership, so deleting such a view never frees native memory. The
 * public constructors create owning wrappers.
 */
package com.example.android.faiss;

public class OnDiskInvertedLists extends InvertedLists {
    /**
     * Native address of this object as its own type, or 0 once deleted. It is kept apart from the
     * parent's pointer because the upcast address given to InvertedLists need not be equal to it.
     */
    private transient long swigCPtr;

    protected OnDiskInvertedLists(long cPtr, boolean cMemoryOwn) {
        // The parent gets the pointer converted to its base type, while this class keeps the
        // original for its own native calls. Both levels share the inherited swigCMemOwn flag.
        super(swigfaissJNI.OnDiskInvertedLists_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    /**
     * Null maps to 0, so native calls receive a null pointer instead of this method throwing.
     */
    protected static long getCPtr(OnDiskInvertedLists obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Hands the native object to the caller. For an owned wrapper at address P, the flag is
     * cleared, delete then only zeroes swigCPtr without freeing, and P is returned. A non-owned
     * wrapper throws, and null yields 0.
     */
    protected static long swigRelease(OnDiskInvertedLists obj) {
        long ptr = 0L;
        if (obj != null) {
            if (!obj.swigCMemOwn) {
                throw new RuntimeException("Cannot release ownership as memory is not owned");
            }

            ptr = obj.swigCPtr;
            // Clearing the flag before delete is what stops the native destructor from running on
            // memory being handed over.
            obj.swigCMemOwn = false;
            obj.delete();
        }

        return ptr;
    }

    /**
     * The first call frees only if owned and then zeroes the pointer, so later calls skip straight
     * to the parent's delete.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                swigfaissJNI.delete_OnDiskInvertedLists(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

        // Runs even when this level was already cleared, so the parent still resets its own
        // pointer.
        super.delete();
    }

    public void setLists(OnDiskOneListVector value) {
        // The value wrapper is passed along with its pointer, which keeps it reachable for the
        // duration of the native call.
        swigfaissJNI.OnDiskInvertedLists_lists_set(this.swigCPtr, this, OnDiskOneListVector.getCPtr(value), value);
    }

    /**
     * The result is a non-owning view, so deleting it leaves the native member in place. A 0
     * pointer from native becomes null.
     */
    public OnDiskOneListVector getLists() {
        long cPtr = swigfaissJNI.OnDiskInvertedLists_lists_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new OnDiskOneListVector(cPtr, false);
    }

    public void setSlots(SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t value) {
        swigfaissJNI.OnDiskInvertedLists_slots_set(this.swigCPtr, this, SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t.getCPtr(value));
    }

    public SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t getSlots() {
        long cPtr = swigfaissJNI.OnDiskInvertedLists_slots_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new SWIGTYPE_p_std__listT_faiss__OnDiskInvertedLists__Slot_t(cPtr, false);
    }

    public void setFilename(String value) {
        swigfaissJNI.OnDiskInvertedLists_filename_set(this.swigCPtr, this, value);
    }

    public String getFilename() {
        return swigfaissJNI.OnDiskInvertedLists_filename_get(this.swigCPtr, this);
    }

    public void setTotsize(long value) {
        swigfaissJNI.OnDiskInvertedLists_totsize_set(this.swigCPtr, this, value);
    }

    public long getTotsize() {
        return swigfaissJNI.OnDiskInvertedLists_totsize_get(this.swigCPtr, this);
    }

    public void setPtr(SWIGTYPE_p_unsigned_char value) {
        swigfaissJNI.OnDiskInvertedLists_ptr_set(this.swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
    }

    public SWIGTYPE_p_unsigned_char getPtr() {
        long cPtr = swigfaissJNI.OnDiskInvertedLists_ptr_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
    }

    public void setRead_only(boolean value) {
        swigfaissJNI.OnDiskInvertedLists_read_only_set(this.swigCPtr, this, value);
    }

    public boolean getRead_only() {
        return swigfaissJNI.OnDiskInvertedLists_read_only_get(this.swigCPtr, this);
    }

    /**
     * Creates an owning native instance, passing nlist, code_size and filename straight to the
     * native constructor.
     */
    public OnDiskInvertedLists(long nlist, long code_size, String filename) {
        this(swigfaissJNI.new_OnDiskInvertedLists__SWIG_0(nlist, code_size, filename), true);
    }

    /**
     * The two overloads differ only by the verbose flag. The shorter one calls a separate native
     * entry point that takes no flag. Both return the native result as a long.
     */
    public long merge_from(SWIGTYPE_p_p_faiss__InvertedLists ils, int n_il, boolean verbose) {
        return swigfaissJNI.OnDiskInvertedLists_merge_from__SWIG_0(this.swigCPtr, this, SWIGTYPE_p_p_faiss__InvertedLists.getCPtr(ils), n_il, verbose);
    }

    public long merge_from(SWIGTYPE_p_p_faiss__InvertedLists ils, int n_il) {
        return swigfaissJNI.OnDiskInvertedLists_merge_from__SWIG_1(this.swigCPtr, this, SWIGTYPE_p_p_faiss__InvertedLists.getCPtr(ils), n_il);
    }

    /**
     * Takes a single InvertedLists wrapper rather than a pointer-to-pointer array, and passes the
     * wrapper alongside its pointer.
     */
    public long merge_from_1(InvertedLists il, boolean verbose) {
        return swigfaissJNI.OnDiskInvertedLists_merge_from_1__SWIG_0(this.swigCPtr, this, InvertedLists.getCPtr(il), il, verbose);
    }

    public long merge_from_1(InvertedLists il) {
        return swigfaissJNI.OnDiskInvertedLists_merge_from_1__SWIG_1(this.swigCPtr, this, InvertedLists.getCPtr(il), il);
    }

    public void crop_invlists(long l0, long l1) {
        swigfaissJNI.OnDiskInvertedLists_crop_invlists(this.swigCPtr, this, l0, l1);
    }

    public void setLocks(SWIGTYPE_p_faiss__LockLevels value) {
        swigfaissJNI.OnDiskInvertedLists_locks_set(this.swigCPtr, this, SWIGTYPE_p_faiss__LockLevels.getCPtr(value));
    }

    public SWIGTYPE_p_faiss__LockLevels getLocks() {
        long cPtr = swigfaissJNI.OnDiskInvertedLists_locks_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new SWIGTYPE_p_faiss__LockLevels(cPtr, false);
    }

    public void setPf(SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch value) {
        swigfaissJNI.OnDiskInvertedLists_pf_set(this.swigCPtr, this, SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch.getCPtr(value));
    }

    public SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch getPf() {
        long cPtr = swigfaissJNI.OnDiskInvertedLists_pf_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new SWIGTYPE_p_faiss__OnDiskInvertedLists__OngoingPrefetch(cPtr, false);
    }

    public void setPrefetch_nthread(int value) {
        swigfaissJNI.OnDiskInvertedLists_prefetch_nthread_set(this.swigCPtr, this, value);
    }

    public int getPrefetch_nthread() {
        return swigfaissJNI.OnDiskInvertedLists_prefetch_nthread_get(this.swigCPtr, this);
    }

    public void do_mmap() {
        swigfaissJNI.OnDiskInvertedLists_do_mmap(this.swigCPtr, this);
    }

    public void update_totsize(long new_totsize) {
        swigfaissJNI.OnDiskInvertedLists_update_totsize(this.swigCPtr, this, new_totsize);
    }

    public void resize_locked(long list_no, long new_size) {
        swigfaissJNI.OnDiskInvertedLists_resize_locked(this.swigCPtr, this, list_no, new_size);
    }

    public long allocate_slot(long capacity) {
        return swigfaissJNI.OnDiskInvertedLists_allocate_slot(this.swigCPtr, this, capacity);
    }

    public void free_slot(long offset, long capacity) {
        swigfaissJNI.OnDiskInvertedLists_free_slot(this.swigCPtr, this, offset, capacity);
    }

    public void set_all_lists_sizes(SWIGTYPE_p_unsigned_long sizes) {
        swigfaissJNI.OnDiskInvertedLists_set_all_lists_sizes(this.swigCPtr, this, SWIGTYPE_p_unsigned_long.getCPtr(sizes));
    }

    /**
     * Also creates an owning instance, through the no-argument native constructor.
     */
    public OnDiskInvertedLists() {
        this(swigfaissJNI.new_OnDiskInvertedLists__SWIG_1(), true);
    }

    /**
     * Nested wrapper for a native slot record holding an offset and a capacity. It keeps its own
     * pointer and ownership flag, since it has no parent wrapper.
     */
    public static class Slot {
        private transient long swigCPtr;
        protected transient boolean swigCMemOwn;

        protected Slot(long cPtr, boolean cMemoryOwn) {
            this.swigCMemOwn = cMemoryOwn;
            this.swigCPtr = cPtr;
        }

        protected static long getCPtr(Slot obj) {
            return obj == null ? 0L : obj.swigCPtr;
        }

        /**
         * Same hand-over as the outer class: the flag is cleared before delete so that the pointer
         * is returned without being freed.
         */
        protected static long swigRelease(Slot obj) {
            long ptr = 0L;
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

        /**
         * Lets garbage collection free an owned slot that was never deleted explicitly. Once
         * delete has run, the pointer is zero and this call does nothing.
         */
        protected void finalize() {
            this.delete();
        }

        /**
         * Repeated calls do nothing once the pointer is zero, and a non-owned slot is only
         * detached, never freed.
         */
        public synchronized void delete() {
            if (this.swigCPtr != 0L) {
                if (this.swigCMemOwn) {
                    this.swigCMemOwn = false;
                    swigfaissJNI.delete_OnDiskInvertedLists_Slot(this.swigCPtr);
                }

                this.swigCPtr = 0L;
            }
        }

        public void setOffset(long value) {
            swigfaissJNI.OnDiskInvertedLists_Slot_offset_set(this.swigCPtr, this, value);
        }

        public long getOffset() {
            return swigfaissJNI.OnDiskInvertedLists_Slot_offset_get(this.swigCPtr, this);
        }

        public void setCapacity(long value) {
            swigfaissJNI.OnDiskInvertedLists_Slot_capacity_set(this.swigCPtr, this, value);
        }

        public long getCapacity() {
            return swigfaissJNI.OnDiskInvertedLists_Slot_capacity_get(this.swigCPtr, this);
        }

        /**
         * Builds an owning slot from the given offset and capacity. The no-argument form below
         * builds an owning default slot.
         */
        public Slot(long offset, long capacity) {
            this(swigfaissJNI.new_OnDiskInvertedLists_Slot__SWIG_0(offset, capacity), true);
        }

        public Slot() {
            this(swigfaissJNI.new_OnDiskInvertedLists_Slot__SWIG_1(), true);
        }
    }
}
