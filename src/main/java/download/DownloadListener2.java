/*
 * Callback base class with empty defaults, so subclasses override only what they need;
 * DownloadBlockTask uses the tag as its listener key, so equal tags replace each other.
 */
package download;

import com.syteza.net.model.HttpProgress;

import java.io.File;

public abstract class DownloadListener2 {

    public final Object tag;

    public DownloadListener2(Object tag) {
        this.tag = tag;
    }

    public void onStart(HttpProgress progress) {
    }

    public void onProgress(HttpProgress progress) {
    }

    public void onError(HttpProgress progress) {
    }

    public void onFinish(File file, HttpProgress progress) {
    }


}
