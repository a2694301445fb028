/*
 * Chooses a drawable for a file by its extension. Each getIconId or getIconIdByFileName variant
 * extracts the extension through FileUtils, lowercases it and looks it up in sMap, falling back to
 * the unknown-file icon when there is no entry. The tables are filled once by the static
 * initializer when the class loads. sMapList holds a separate set of list-style icons over a
 * slightly different set of extensions.
 */
package com.syteza.filemanager.controller;

import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileIcon {

    /**
     * Extension-to-icon table read by every lookup below; keys are lowercase and carry no leading
     * dot.
     */
    private static Map<String, Integer> sMap = new HashMap<>();

    /**
     * List-style icon table. Compared with sMap, it also covers epub, htm and html, and it lacks
     * dot, pps and pot.
     */
    private static Map<String, Integer> sMapList = new HashMap<>();

    static {
        // Kept below both map fields: static initializers run in textual order, and above them
        // init() would call put on null maps and class loading would fail.
        init();
    }

    public static int getIconId(File file) {
        return getIconId(file, true);
    }

    public static int getIconId(String fileName) {
        return getIconId(fileName, true);
    }

    public static int getIconId(File file, boolean isThumbnail) {

        int id = R.drawable.file_unknow_icon;
        // Locale.ENGLISH keeps lowercasing fixed whatever the device language; under a Turkish
        // locale "MID" would become "mıd" with a dotless i and miss the "mid" entry. For example,
        // an extension "DOCX" becomes "docx" and maps to the word icon, while "md" has no entry
        // and the id stays file_unknow_icon.
        String ext = FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH);

        Integer value = sMap.get(ext);
        if (value != null) {
            id = value;
        }
        return id;
    }

    public static int getIconId(String fileName, boolean isThumbnail) {

        int id = R.drawable.file_unknow_icon;
        // Same lookup as the File version; only the extension extraction differs, using the String
        // overload of FileUtils.getFileExtension.
        String ext = FileUtils.getFileExtension(fileName).toLowerCase(Locale.ENGLISH);

        Integer value = sMap.get(ext);
        if (value != null) {
            id = value;
        }
        return id;
    }

    public static int getIconIdByFileName(String fileName) {
        return getIconIdByFileName(fileName, true);
    }
    public static int getIconIdByFileName(String fileName, boolean isThumbnail) {

        int id = R.drawable.file_unknow_icon;
        // Extracts the extension with FileUtils.getFileExtensionByFileName instead, then follows
        // the same lowercase-and-lookup path.
        String ext = FileUtils.getFileExtensionByFileName(fileName).toLowerCase(Locale.ENGLISH);

        Integer value = sMap.get(ext);
        if (value != null) {
            id = value;
        }
        return id;
    }

    private static void init() {

        // Many extensions share one drawable. Adding a file type means one put per extension in
        // sMap, plus one in sMapList if the list icons should cover it.
        sMap.put("7z", R.drawable.file_zip_icon);
        sMap.put("gtar", R.drawable.file_zip_icon);
        sMap.put("gz", R.drawable.file_zip_icon);
        sMap.put("lzh", R.drawable.file_zip_icon);
        sMap.put("rar", R.drawable.file_zip_icon);
        sMap.put("tar", R.drawable.file_zip_icon);
        sMap.put("tgz", R.drawable.file_zip_icon);
        sMap.put("zip", R.drawable.file_zip_icon);
        sMap.put("zipx", R.drawable.file_zip_icon);

        sMap.put("aac", R.drawable.file_audio_icon);
        sMap.put("amr", R.drawable.file_audio_icon);
        sMap.put("flac", R.drawable.file_audio_icon);
        sMap.put("m4a", R.drawable.file_audio_icon);
        sMap.put("mid", R.drawable.file_audio_icon);
        sMap.put("mp3", R.drawable.file_audio_icon);
        sMap.put("ogg", R.drawable.file_audio_icon);
        sMap.put("ac3", R.drawable.file_audio_icon);

        // mobi shares the word icon, while pdf and txt each get their own.
        sMap.put("doc", R.drawable.file_word_icon);
        sMap.put("docx", R.drawable.file_word_icon);
        sMap.put("dot", R.drawable.file_word_icon);
        sMap.put("mobi", R.drawable.file_word_icon);
        sMap.put("pdf", R.drawable.file_pdf_icon);

        sMap.put("ppt", R.drawable.file_ppt_icon);
        sMap.put("pptx", R.drawable.file_ppt_icon);
        sMap.put("pps", R.drawable.file_ppt_icon);
        sMap.put("pot", R.drawable.file_ppt_icon);
        sMap.put("txt", R.drawable.file_txt_icon);

        // csv is grouped with the spreadsheet formats and gets the excel icon.
        sMap.put("xls", R.drawable.file_excel_icon);
        sMap.put("xlsx", R.drawable.file_excel_icon);
        sMap.put("csv", R.drawable.file_excel_icon);

        sMap.put("xla", R.drawable.file_excel_icon);
        sMap.put("xlc", R.drawable.file_excel_icon);
        sMap.put("xlm", R.drawable.file_excel_icon);
        sMap.put("xlt", R.drawable.file_excel_icon);
        sMap.put("xlw", R.drawable.file_excel_icon);

        sMap.put("apk", R.drawable.file_apk_icon);
        sMap.put("aab", R.drawable.file_apk_icon);

        //list map

        sMapList.put("7z", R.drawable.ic_list_file_zip);
        sMapList.put("gtar", R.drawable.ic_list_file_zip);
        sMapList.put("gz", R.drawable.ic_list_file_zip);
        sMapList.put("lzh", R.drawable.ic_list_file_zip);
        sMapList.put("rar", R.drawable.ic_list_file_zip);
        sMapList.put("tar", R.drawable.ic_list_file_zip);
        sMapList.put("tgz", R.drawable.ic_list_file_zip);
        sMapList.put("zip", R.drawable.ic_list_file_zip);
        sMapList.put("zipx", R.drawable.ic_list_file_zip);

        sMapList.put("aac", R.drawable.ic_list_file_music);
        sMapList.put("amr", R.drawable.ic_list_file_music);
        sMapList.put("flac", R.drawable.ic_list_file_music);
        sMapList.put("m4a", R.drawable.ic_list_file_music);
        sMapList.put("mid", R.drawable.ic_list_file_music);
        sMapList.put("mp3", R.drawable.ic_list_file_music);
        sMapList.put("ogg", R.drawable.ic_list_file_music);
        sMapList.put("ac3", R.drawable.ic_list_file_music);

        sMapList.put("doc", R.drawable.ic_list_file_word);
        sMapList.put("docx", R.drawable.ic_list_file_word);
        sMapList.put("epub", R.drawable.ic_list_file_word);
        sMapList.put("htm", R.drawable.ic_list_file_word);
        sMapList.put("html", R.drawable.ic_list_file_word);
        sMapList.put("mobi", R.drawable.ic_list_file_word);
        sMapList.put("pdf", R.drawable.ic_list_file_pdf);

        sMapList.put("ppt", R.drawable.ic_list_file_ppt);
        sMapList.put("pptx", R.drawable.ic_list_file_ppt);
        sMapList.put("txt", R.drawable.ic_list_file_txt);

        sMapList.put("xls", R.drawable.ic_list_file_excel);
        sMapList.put("xlsx", R.drawable.ic_list_file_excel);
        sMapList.put("csv", R.drawable.ic_list_file_excel);

        sMapList.put("xla", R.drawable.ic_list_file_excel);
        sMapList.put("xlc", R.drawable.ic_list_file_excel);
        sMapList.put("xlm", R.drawable.ic_list_file_excel);
        sMapList.put("xlt", R.drawable.ic_list_file_excel);
        sMapList.put("xlw", R.drawable.ic_list_file_excel);

        sMapList.put("apk", R.drawable.ic_list_file_apk);
        sMapList.put("aab", R.drawable.ic_list_file_apk);
    }
}
