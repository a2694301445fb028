/*
 * Presents a cloud LcgFile as a BaseFileInfo so code that handles BaseFileInfo can use it, copying
 * id, name, size and modified time into the base fields at construction. One constructor wraps an
 * existing file; the other builds an LcgFileImpl marked as remote from raw values.
 */
package com.syteza.filemanager.sync.impl;

import android.text.TextUtils;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;

public class LcgFileAdapter extends BaseFileInfo {
    private LcgFile lcgFile;

    public LcgFileAdapter(LcgFile lcgFile, boolean isPrivate) {
        this.lcgFile = lcgFile;
        baseId = lcgFile.getFileId();
        name = this.lcgFile.getFileName();
        size = this.lcgFile.getSize();
        modifiedTime = this.lcgFile.getTimeModified();
        regId = "";
        this.isPrivate = isPrivate;
        searchSource = lcgFile.getSearchSource();
        similarity = lcgFile.getSimilarity();
    }

    public LcgFileAdapter(String baseId, String name, Long size, Long modifiedTime, String smallUrl, String bigUrl,
                          String path, Integer fileType, LcgFile.FileStatus fileStatus, String regId, int searchSource, double similarity) {
        lcgFile = new LcgFileImpl();
        lcgFile.setFileId(baseId);
        lcgFile.setFileName(name);
        if (size != null) {
            lcgFile.setSize(size);
        }
        if (fileType != null) {
            // Maps the numeric type: 1 is image, 2 video, 3 audio, -2 directory, and any other
            // number a plain file. A null fileType leaves the type unset.
            switch (fileType) {
                case 1:
                    lcgFile.setFileType(LcgFileType.IMAGE);
                    break;
                case 2:
                    lcgFile.setFileType(LcgFileType.VIDEO);
                    break;
                case 3:
                    lcgFile.setFileType(LcgFileType.AUDIO);
                    break;
                case -2:
                    lcgFile.setFileType(LcgFileType.DIRECTORY);
                    break;
                default:
                    lcgFile.setFileType(LcgFileType.FILE);
            }
        }
        lcgFile.setLastUpdateTime(modifiedTime);
        lcgFile.setStatus(fileStatus);


        // Null or empty URLs and paths are skipped so they don't overwrite the new file's values.
        if (!TextUtils.isEmpty(smallUrl)) {
            lcgFile.setThumbUrl(smallUrl);
        }

        if (!TextUtils.isEmpty(bigUrl)) {
            lcgFile.setDownloadUrl(bigUrl);
        }
        if (!TextUtils.isEmpty(path)) {
            lcgFile.setAbsoluteDirectoryPath(path);

        }
        lcgFile.setFromRemote(true);

        // Base fields are read back from lcgFile rather than taken from the arguments, so they
        // match what getFile() exposes. A null size leaves whatever getSize() returns.
        this.baseId = lcgFile.getFileId();
        this.name = lcgFile.getFileName();
        this.size = lcgFile.getSize();
        this.modifiedTime = lcgFile.getTimeModified();
        this.regId = regId;
        this.similarity = similarity;
        this.searchSource = searchSource;
    }

    @Override
    public Object getFile() {
        return lcgFile;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.CLOUD;
    }

    /**
     * Renames only the wrapped file; the base name field copied at construction is not changed
     * here.
     */
    @Override
    protected void setFileName(String newFileName) {
        lcgFile.setFileName(newFileName);
    }
}
