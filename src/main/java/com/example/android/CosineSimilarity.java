package com.example.android;

import java.util.List;

/**
 * Cosine similarity of two vectors of the same length: their dot product divided by the product of
 * their L2 lengths; 0 when either vector is all zeros.
 */
public class CosineSimilarity {

    public static double computeFloat(List<Float> a, List<Float> b) {
        if (a == null || b == null || a.size() != b.size()) {
            throw new IllegalArgumentException("vectors must have the same length");
        }
        double dot = 0;
        double normA = 0;
        double normB = 0;
        for (int i = 0; i < a.size(); i++) {
            double x = a.get(i);
            double y = b.get(i);
            dot += x * y;
            normA += x * x;
            normB += y * y;
        }
        if (normA == 0 || normB == 0) {
            return 0;
        }
        return dot / (Math.sqrt(normA) * Math.sqrt(normB));
    }
}
