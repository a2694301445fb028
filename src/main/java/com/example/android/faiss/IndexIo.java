package com.example.android.faiss;

import com.example.android.faiss.MetricType;

public class IndexIo {
  public static Index indexFactory(int d, String description, MetricType metric) {
    // Pointer 0 from the factory is returned as null rather than an Index.
    long cPtr = swigfaissJNI.index_factory__SWIG_0(d, description, metric.swigValue());
    // The returned Index owns its native object.
    return (cPtr == 0) ? null : new Index(cPtr, true);
}


public static void writeIndex(Index idx, String fname) {
    // The Index is passed alongside its pointer so it stays reachable during the native write.
    swigfaissJNI.write_index__SWIG_0(Index.getCPtr(idx), idx, fname);
}


  public static Index readIndex(String fname) throws java.io.IOException {
    // Returns null when the native read yields pointer 0; otherwise the Index owns the result. A
    // file that holds no readable index makes the native read throw IOException.
    long cPtr = swigfaissJNI.read_index__SWIG_1(fname);
    return (cPtr == 0) ? null : new Index(cPtr, true);
  }

  /**
   * Scales each of the nx vectors of dimension d in x, in place, to unit L2 length.
   */
  public static void fvecRenormL2(long d, long nx, FloatArrayView x) {
    swigfaissJNI.fvec_renorm_L2(d, nx, FloatArrayView.getCPtr(x));
  }

}
