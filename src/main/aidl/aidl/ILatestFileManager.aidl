package aidl;

/**
 * Asked by other apps whether the recent-files list has anything.
 */
interface ILatestFileManager {
    boolean hasLatestFile();
}
