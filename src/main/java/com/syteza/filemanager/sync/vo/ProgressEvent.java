/*
 * Holds one transfer progress report: current and total sizes, an int progress value, an extra
 * Bundle and a list of LcgFile entries; isStart and isFinish are derived from currentSize alone.
 */
package com.syteza.filemanager.sync.vo;

import android.os.Bundle;

import com.syteza.filemanager.sync.LcgFile;

import java.util.ArrayList;

public class ProgressEvent{
    public long currentSize;
    public long totalSize;
    public int progress;
    public Bundle extra;
    public ArrayList<LcgFile> lcgFiles;
    
    public boolean isStart() {
        
        return currentSize == 0;
    }
    
    public boolean isFinish() {
        
       // With totalSize 0 and currentSize 0, the same event counts as both a start and a finish.
       return currentSize == totalSize;
    }
    
    public String toString() {
        
        return " ProgressEvent" 
                + " [progress == "+ progress
                + ", totalSize == "+ totalSize
                + ", currentSize == "+ currentSize+"]";
    }
    
}
