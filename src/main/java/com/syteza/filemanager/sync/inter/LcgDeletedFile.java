/*
 * Lets a deleted file be restored or removed; each call returns an LcgFarBool.
 */
package com.syteza.filemanager.sync.inter;

public interface LcgDeletedFile {
    public LcgFarBool recovery();

    public LcgFarBool remove();

}
