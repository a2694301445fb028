package com.syteza.filemanager.storage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.provider.MediaStore;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.sort.Sort;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** The quick entry of the MyDocuments folder lists its files in the order asked for, here the biggest first. */
    @Test
    public void myDocumentsEntryKeepsTheChosenOrder() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File folder = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
        folder.mkdirs();
        String[] names = {"mid.pdf", "big.pdf", "small.pdf"};
        int[] sizes = {2000, 3000, 1000};
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) {
            File f = new File(folder, names[i]);
            Files.write(f.toPath(), new byte[sizes[i]]);
            // the smaller, the newer
            f.setLastModified(now - sizes[i] * 1000L);
            MediaTable.add(MediaStore.Files.getContentUri("external"), f, "application/pdf");
        }
        IStorage latest = StorageFactory.createStorage(RuntimeEnvironment.getApplication(), IStorage.Name.LATEST);
        String entry = new AppFile("myDocuments").getKeyWithMime();
        assertEquals(Arrays.asList("big.pdf", "mid.pdf", "small.pdf"),
                names(latest.getItemList(entry, Sort.SortType.SIZE, Sort.OrderType.DESCEND)));
        assertEquals(Arrays.asList("small.pdf", "mid.pdf", "big.pdf"),
                names(latest.getItemList(entry, Sort.SortType.TIME, Sort.OrderType.DESCEND)));
    }
}
