package com.syteza.filemanager.storage;

import static org.junit.Assert.assertEquals;

import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.sort.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The orders the path browser offers (Sort.sortFileInfos): folders first, then by the chosen key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SortRulesTest {

    private static FileInfo file(String name, boolean dir, long size, long time) {
        FileInfo info = new FileInfo();
        info.fileName = name;
        info.filePath = "/storage/emulated/0/" + name;
        info.isDir = dir;
        info.fileSize = size;
        info.modifiedTimeMillis = time;
        return info;
    }

    private static List<String> names(List<FileInfo> list) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : list) names.add(info.fileName);
        return names;
    }

    @Test
    public void foldersFirstThenKeyInOrder() {
        List<FileInfo> list = Arrays.asList(
                file("big.bin", false, 300, 10),
                file("zdir", true, 0, 5),
                file("small.txt", false, 1, 30),
                file("adir", true, 0, 20),
                file("mid.doc", false, 20, 20));
        assertEquals(Arrays.asList("zdir", "adir", "small.txt", "mid.doc", "big.bin"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.SIZE, Sort.OrderType.ASCEND)));
        assertEquals(Arrays.asList("zdir", "adir", "big.bin", "mid.doc", "small.txt"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.SIZE, Sort.OrderType.DESCEND)));
        assertEquals(Arrays.asList("zdir", "adir", "big.bin", "mid.doc", "small.txt"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.TIME, Sort.OrderType.ASCEND)));
        assertEquals(Arrays.asList("adir", "zdir", "small.txt", "mid.doc", "big.bin"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.TIME, Sort.OrderType.DESCEND)));
        // the default order is the newest first
        assertEquals(Arrays.asList("adir", "zdir", "small.txt", "mid.doc", "big.bin"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.DEFAULT, Sort.OrderType.ASCEND)));
        assertEquals(Arrays.asList("adir", "zdir", "big.bin", "mid.doc", "small.txt"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.NAME, Sort.OrderType.ASCEND)));
    }

    /** By name a number sorts as a digit does: after punctuation below '0', whatever its length. */
    @Test
    public void numbersSortAfterPunctuationByName() {
        List<FileInfo> list = Arrays.asList(
                file("2023 report.doc", false, 1, 1),
                file("(draft).doc", false, 1, 1),
                file("1 intro.doc", false, 1, 1));
        assertEquals(Arrays.asList("(draft).doc", "1 intro.doc", "2023 report.doc"),
                names(Sort.INSTANCE.sortFileInfos(list, Sort.SortType.NAME, Sort.OrderType.ASCEND)));
    }
}
