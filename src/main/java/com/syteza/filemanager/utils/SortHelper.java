/*
 * Sorts lists of LcgFile in place by time, size, name or type, keeping folders ahead of files, and
 * converts between SortBy and Sort.SortType. sort is the entry point; it hands the list, or a copy
 * of it, to sortFiles. The comparator in sortFiles applies the chosen key and direction.
 */
package com.syteza.filemanager.utils;

import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.sync.LcgFile;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SortHelper {
    public enum SortBy {
        Time,
        Size,
        Name,
        Type
    }

    /**
     * SortBy.Type has no SortType branch and falls back to TIME, so Type converted to TIME and
     * back through toSortBy gives Time, not Type.
     */
    public static Sort.SortType toSortType(SortBy sortBy) {
        if (sortBy == SortBy.Time) {
            return Sort.SortType.TIME;
        } else if (sortBy == SortBy.Name) {
            return Sort.SortType.NAME;
        } else if (sortBy == SortBy.Size) {
            return Sort.SortType.SIZE;
        }
        return Sort.SortType.TIME;
    }

    /**
     * Any other SortType, including null, maps to Type.
     */
    public static SortBy toSortBy(Sort.SortType sortBy) {
        if (sortBy == Sort.SortType.TIME) {
            return SortBy.Time;
        } else if (sortBy == Sort.SortType.NAME) {
            return SortBy.Name;
        } else if (sortBy == Sort.SortType.SIZE) {
            return SortBy.Size;
        }
        return SortBy.Type;
    }

    private static void sortFiles(List<? extends LcgFile> files, SortBy sortBy, boolean reverse) {
        Collections.sort(files, new Comparator<LcgFile>() {
            // A single Collator for the default locale is created per sort call. Only the Type
            // branch uses it, to break ties between equal extensions.
            Collator collator = Collator.getInstance();

            // Multiplying a comparison by -1 reverses it. With reverse true, times 100 and 200
            // give Long.compare = -1, and -1 * -1 = 1, so the newer file sorts first.
            int direction = reverse ? -1 : 1;

            public int compare(LcgFile f1, LcgFile f2) {
                // Folders always go ahead of the others, whatever the direction.
                // Within that group Size compares the modified time, the same value as Time, and reverses it.
                if (f1.isDirectory() && f2.isDirectory()) {
                    if (sortBy == SortBy.Time) {
                        return Long.compare(f1.getTimeModified(), f2.getTimeModified()) * direction;
                    } else if (sortBy == SortBy.Size) {
                        return Long.compare(f1.getTimeModified(), f2.getTimeModified()) * direction * -1;
                    } else {
                        return PinyinUtils.comparePinyin(f1.getFileName(), f2.getFileName()) * direction;
                    }
                } else if (f1.isDirectory() && !f2.isDirectory()) {
                    // These fixed results are never multiplied by direction, which keeps folders
                    // first in both directions.
                    return -1;
                } else if (f2.isDirectory() && !f1.isDirectory()) {
                    return 1;
                } else {
                    switch (sortBy) {
                        case Time:
                            return Long.compare(f1.getTimeModified(), f2.getTimeModified()) * direction;
                        case Size:
                            return Long.compare(f1.getSize(), f2.getSize()) * direction;
                        case Type:
                            // Extensions compare case-insensitively, so a.JPG and b.jpg tie here
                            // and are then ordered by the collator on their names.
                            String suffix1 = FileUtils.getFileExtension(new File(f1.getFullPath()));
                            String suffix2 = FileUtils.getFileExtension(new File(f2.getFullPath()));
                            int typeResult = suffix1.compareToIgnoreCase(suffix2) * direction;
                            if (typeResult != 0) {
                                return typeResult;
                            }
                            return collator.getCollationKey(f1.getFileName())
                                    .compareTo(collator.getCollationKey(f2.getFileName())) * direction;
                        default:
                            // Name, the only remaining enum value, orders by
                            // PinyinUtils.comparePinyin.
                            return PinyinUtils.comparePinyin(f1.getFileName(), f2.getFileName()) * direction;
                    }
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(List<? extends LcgFile> files, SortBy sortBy, boolean reverse) {
        // CopyOnWriteArrayList iterators reject set, so the sort runs on an ArrayList copy. The
        // original is then cleared and refilled in the sorted order.
        if (files instanceof CopyOnWriteArrayList) {
            List<LcgFile> lcgFiles = new ArrayList(files);
            sortFiles(lcgFiles, sortBy, reverse);

            files.clear();
            ((List<LcgFile>)files).addAll(lcgFiles);
        } else {
            sortFiles(files, sortBy, reverse);
        }
    }
}
