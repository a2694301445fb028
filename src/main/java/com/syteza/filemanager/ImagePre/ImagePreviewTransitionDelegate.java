package com.syteza.filemanager.ImagePre;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.syteza.filemanager.BaseFileInfo;

/**
 * Implemented by a list page that opens the image preview: it tells the preview where the
 * thumbnail of an image sits on screen, so the preview can animate to and from it, and hears when
 * the preview changes, removes or adds a file.
 */
public interface ImagePreviewTransitionDelegate extends LifecycleOwner {

    /**
     * The screen bounds of the thumbnail of the file, or null when it is not shown.
     */
    @Nullable
    ImageTransition getTransitionInfo(int position, @NonNull BaseFileInfo info);

    default void onImageTransitionStart(int position, @NonNull BaseFileInfo info) {
    }

    default void onImageTransitionEnd(int position, @NonNull BaseFileInfo info) {
    }

    default void onOperationItemChecked(int position, @NonNull BaseFileInfo info) {
    }

    default void onFileChanged(int position, @NonNull BaseFileInfo info) {
    }

    default void onFileRemoved(int position, @NonNull BaseFileInfo info) {
    }

    default void onFileAdded(int position, @NonNull BaseFileInfo info) {
    }

    /**
     * Screen position and size of a thumbnail.
     */
    class ImageTransition {
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        public ImageTransition(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
