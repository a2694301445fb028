/*
 * Holds the settings for image and text vector search as two nested sections, each with its own
 * defaults. Setters store values as given. Getters replace a non-positive number or an empty model
 * name with that section's default, so callers always read a usable value. The whole tree is
 * Serializable, and each class has a fixed serialVersionUID so stored copies stay readable.
 */
package com.syteza.filemanager.search.config;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

@Keep
public class VectorConfigure implements Serializable {
    private static final long serialVersionUID = -4864511290248773505L;
    /**
     * Starts true; nothing in these classes reads it.
     */
    public boolean cached = true;
    /**
     * Both sections are created up front, so toString and callers find them non-null unless
     * something later replaces them with null.
     */
    public ImageVectorConfigure imageVectorConfigure = new ImageVectorConfigure();
    public TextVectorConfigure textVectorConfigure = new TextVectorConfigure();

    @Override
    public String toString() {
        // The text section is printed under the label fileVectorConfigure, so search logs by that
        // label rather than by the field name.
        return "VectorConfigure{" +
                "imageVectorConfigure=" + imageVectorConfigure.toString() +
                ", fileVectorConfigure=" + textVectorConfigure.toString() +
                '}';
    }

    @Keep
    public static class ImageVectorConfigure implements Serializable {
        private static final long serialVersionUID = 710810638268617626L;
        /**
         * These defaults are the fallbacks the getters return. Java deserialization skips field
         * initializers, so a field absent from a stored stream stays 0 or null and reaches these
         * defaults through the getters.
         */
        static final String defaultModelName = "cn-clip-vit-b-16";
        static final int defaultQueryMaxLength = 512;
        static final int defaultThumbnailSize = 224;
        static final int defaultVectorDim = 512;
        static final int defaultBatchSize = 5;

        String modelName = defaultModelName;

        int thumbnailSize = defaultThumbnailSize;

        int queryMaxLength = defaultQueryMaxLength;

        int vectorDim = defaultVectorDim;

        int batchSize = defaultBatchSize;

        /**
         * The default 0.4 appears again as a literal in getScoreThresh; change both together.
         */
        double scoreThresh = 0.4;

        /**
         * Applies the same rule as every numeric getter here: any value of zero or below falls
         * back. For example, 0 or -3 gives 5, and 8 gives 8.
         */
        public int getBatchSize() {
            if(batchSize <=0){
                return defaultBatchSize;
            }else{
                return batchSize;
            }
        }

        /**
         * TextUtils.isEmpty covers both null and "", so either one yields the default name.
         */
        public String getModelName() {
            if (TextUtils.isEmpty(modelName)) {
                return defaultModelName;
            } else {
                return modelName;
            }
        }

        public int getQueryMaxLength() {
            if(queryMaxLength <=0){
                return defaultQueryMaxLength;
            }else{
                return queryMaxLength;
            }
        }

        /**
         * Only values of zero or below are replaced, for example -0.1 gives 0.4. A value above 1
         * is returned unchanged.
         */
        public double getScoreThresh() {
            if( scoreThresh <=0){
                return 0.4;
            }else{
                return scoreThresh;
            }
        }

        public int getThumbnailSize() {
            if(thumbnailSize <=0){
                return defaultThumbnailSize;
            }else{
                return thumbnailSize;
            }
        }

        public int getVectorDim() {
            if(vectorDim <=0){
                return defaultVectorDim;
            }else{
                return vectorDim;
            }
        }

        /**
         * Setters do no checking. An invalid value is stored as given and only mapped to a default
         * when it is read back through a getter.
         */
        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setQueryMaxLength(int queryMaxLength) {
            this.queryMaxLength = queryMaxLength;
        }

        public void setScoreThresh(double scoreThresh) {
            this.scoreThresh = scoreThresh;
        }

        public void setThumbnailSize(int thumbnailSize) {
            this.thumbnailSize = thumbnailSize;
        }

        public void setVectorDim(int vectorDim) {
            this.vectorDim = vectorDim;
        }

        /**
         * Prints the raw fields, not the getter results. A logged batchSize=0 therefore means
         * callers actually receive 5.
         */
        @NonNull
        @Override
        public String toString() {
            return "ImageVectorConfigure{" +
                    "modelName=" + modelName +
                    ", queryMaxLength=" + queryMaxLength +
                    ", thumbnailSize=" + thumbnailSize +
                    ", vectorDim=" + vectorDim +
                    ", batchSize=" + batchSize +
                    ", scoreThresh=" + scoreThresh +
                    '}';
        }
    }

    /**
     * The text section, built on the same pattern as the image section but with its own defaults
     * and a single maxLength instead of separate thumbnail and query limits.
     */
    @Keep
    public static class TextVectorConfigure implements Serializable {
        private static final long serialVersionUID = 3009735728652734894L;
        static final int defaultMaxLength = 512;
        static final String defaultModelName = "gte-base-zh";
        static final int defaultVectorDim = 768;
        static final int defaultBatchSize = 20;

        String modelName = defaultModelName;

        int maxLength = defaultMaxLength;

        int vectorDim = defaultVectorDim;

        int batchSize = defaultBatchSize;

        /**
         * The default 0.61 is repeated as a literal in getScoreThresh; keep both in step.
         */
        double scoreThresh = 0.61;

        public int getBatchSize() {
            if(batchSize <=0){
                return defaultBatchSize;
            }else{
                return batchSize;
            }
        }

        /**
         * A maxLength of zero or below returns 512. A positive value, even a very large one, is
         * passed through unchanged.
         */
        public int getMaxLength() {
            if(maxLength <=0){
                return defaultMaxLength;
            }else{
                return maxLength;
            }
        }

        public String getModelName() {
            if (TextUtils.isEmpty(modelName)) {
                return defaultModelName;
            } else {
                return modelName;
            }
        }

        /**
         * Gives 0.61 for zero or below, for example 0 gives 0.61 and 0.7 gives 0.7.
         */
        public double getScoreThresh() {
            if(scoreThresh <=0){
                return 0.61;
            }else{
                return scoreThresh;
            }
        }

        public int getVectorDim() {
            if(vectorDim <=0){
                return defaultVectorDim;
            }else{
                return vectorDim;
            }
        }

        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setScoreThresh(double scoreThresh) {
            this.scoreThresh = scoreThresh;
        }

        public void setVectorDim(int vectorDim) {
            this.vectorDim = vectorDim;
        }

        @NonNull
        @Override
        public String toString() {
            // Shows raw field values, so a blank modelName appears here even though getModelName
            // returns gte-base-zh.
            return "FileVectorConfigure{" +
                    "modelName=" + modelName +
                    ", maxLength=" + maxLength +
                    ", vectorDim=" + vectorDim +
                    ", batchSize=" + batchSize +
                    ", scoreThresh=" + scoreThresh +
                    '}';
        }

    }
}
