package faissutil;

import com.example.android.faiss.floatArray;

/**
 * Text form of vectors held in a native float array, for the log.
 */
public class VectorDebugUtil {

    /**
     * Writes rows vectors of dimension values each, one vector a line.
     */
    public static String dumpVector(floatArray vectors, int rows, int dimension) {
        StringBuilder builder = new StringBuilder();
        for (int row = 0; row < rows; row++) {
            builder.append('[');
            for (int i = 0; i < dimension; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(vectors.getItem(row * dimension + i));
            }
            builder.append("]\n");
        }
        return builder.toString();
    }
}
