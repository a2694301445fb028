/*
 * Converts face-cluster PersonImageItem entries into FileInfo records, one per item and in input
 * order, taking the path and name from a File built on the item's path and copying its modify time
 * and size.
 */
package com.syteza.filemanager.FaceGroupDetail;

import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.faceCluster.PersonImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileInfoConverter {
    public static List<FileInfo> toFileInfos(List<PersonImageItem> boxes){
        List<FileInfo> fileInfos = new ArrayList<>();
        for(PersonImageItem box : boxes){
            File file = new File(box.getPath());
            FileInfo fileInfo = new FileInfo(file.getPath());
            fileInfo.fileName = file.getName();
            fileInfo.modifiedTimeMillis = box.getModifyTime();
            fileInfo.fileSize = box.getFileSize();
            fileInfos.add(fileInfo);
        }
        return fileInfos;
    }

}
