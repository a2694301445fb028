package com.syteza.filemanager.FaceGroupDetail;

import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.faceCluster.FaceClusterImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileInfoConverter {
    /**
     * Builds one FileInfo per image, in input order, taking name from the path's last segment; an
     * empty input list yields an empty list, never null.
     */
    public static List<FileInfo> toFileInfos(List<FaceClusterImage> boxes){
        List<FileInfo> fileInfos = new ArrayList<>();
        for(FaceClusterImage box : boxes){
            File file = new File(box.getPath());
            FileInfo fileInfo = new FileInfo(file.getPath());
            fileInfo.name = file.getName();
            fileInfo.lastModifiedTime = box.getLastModifiedTime();
            fileInfo.size = box.getSize();
            fileInfos.add(fileInfo);
        }
        return fileInfos;
    }

}
