/*
 * Maps a file's extension to a drawable resource id for its type icon. Two static tables keyed by
 * lowercase extension are filled once by the static initializer when the class loads, before any
 * lookup can run. The public lookups accept a File, a path string or a bare name. Each delegates
 * to a checked variant that extracts the extension with a different FileUtils helper, lowercases
 * it with Locale.ENGLISH and reads iconMap. An extension absent from the table yields the generic
 * other-file icon, so callers always get a usable id.
 */
package com.syteza.filemanager.controller;

import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileIconResolver {

    /**
     * Primary table from lowercase extension to drawable id; several extensions share one icon,
     * e.g. both "xls" and "csv" map to the spreadsheet icon.
     */
    private static Map<String, Integer> iconMap = new HashMap<String, Integer>();
    /**
     * Second table over mostly the same extensions, pointing at the types_ic_* drawables; it adds
     * "epub", "htm" and "html", which the primary table lacks, and has no "dot", "pps" or "pot".
     */
    private static Map<String, Integer> altIconMap = new HashMap<String, Integer>();

    static {
        // Class initialization runs this exactly once, and the JVM completes it before any static
        // method can read the maps.
        initIconMaps();
    }

    public static int iconForFile(File file) {
        return iconForFileChecked(file, true);
    }

    public static int iconForFileChecked(File file, boolean useDefault) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "ZIP" becomes
        // "zip" even under locales whose case rules would turn "I" into a dotless i.
        String extension = FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH);
        Integer id = iconMap.get(extension);
        if (id != null) {
            return id;
        }
        // Fallback for unknown or empty extensions: e.g. an extracted "md" has no entry, so the
        // other-file icon is returned instead of null.
        return R.drawable.typ_ic_file_other;
    }

    public static int iconForPath(String path) {
        return iconForPathChecked(path, true);
    }

    public static int iconForPathChecked(String path, boolean useDefault) {
        // Same lookup as iconForFileChecked, but the extension is taken straight from the path
        // string, so no File object is built.
        String extension = FileUtils.getExtensionFromName(path).toLowerCase(Locale.ENGLISH);
        Integer id = iconMap.get(extension);
        if (id != null) {
            return id;
        }
            return R.drawable.typ_ic_file_other;
    }

    public static int iconForName(String fileName) {
        return iconForNameChecked(fileName, true);
    }

    public static int iconForNameChecked(String fileName, boolean useDefault) {
        // Extension taken from a bare file name; e.g. an extracted "MP3" lowercases to "mp3" and
        // resolves to the audio icon.
        String extension =FileUtils.getFileExtensionByFileName(fileName).toLowerCase(Locale.ENGLISH);
        Integer id = iconMap.get(extension);
        if (id != null) {
            return id;
        }
            return R.drawable.typ_ic_file_other;
    }

    /**
     * Initializes icon maps
     */
    private static void initIconMaps() {
        // Keys must be lowercase because every lookup lowercases before calling get. A key such as
        // "apk.1" matches only when the FileUtils helper returns that whole string.
        iconMap.put("7z", R.drawable.typ_ic_zip);
        iconMap.put("gtar", R.drawable.typ_ic_zip);
        iconMap.put("gz", R.drawable.typ_ic_zip);
        iconMap.put("lzh", R.drawable.typ_ic_zip);
        iconMap.put("rar", R.drawable.typ_ic_zip);
        iconMap.put("tar", R.drawable.typ_ic_zip);
        iconMap.put("tgz", R.drawable.typ_ic_zip);
        iconMap.put("zip", R.drawable.typ_ic_zip);
        iconMap.put("zipx", R.drawable.typ_ic_zip);
        iconMap.put("aac", R.drawable.typ_ic_audio);
        iconMap.put("amr", R.drawable.typ_ic_audio);
        iconMap.put("flac", R.drawable.typ_ic_audio);
        iconMap.put("m4a", R.drawable.typ_ic_audio);
        iconMap.put("mid", R.drawable.typ_ic_audio);
        iconMap.put("mp3", R.drawable.typ_ic_audio);
        iconMap.put("ogg", R.drawable.typ_ic_audio);
        iconMap.put("ac3", R.drawable.typ_ic_audio);
        iconMap.put("doc", R.drawable.typ_ic_doc);
        iconMap.put("docx", R.drawable.typ_ic_doc);
        iconMap.put("dot", R.drawable.typ_ic_doc);
        iconMap.put("mobi", R.drawable.typ_ic_doc);
        iconMap.put("pdf", R.drawable.typ_ic_pdf);
        iconMap.put("ppt", R.drawable.typ_ic_ppt);
        iconMap.put("pptx", R.drawable.typ_ic_ppt);
        iconMap.put("pps", R.drawable.typ_ic_ppt);
        iconMap.put("pot", R.drawable.typ_ic_ppt);
        iconMap.put("txt", R.drawable.typ_ic_txt);
        iconMap.put("xls", R.drawable.typ_ic_excel);
        iconMap.put("xlsx", R.drawable.typ_ic_excel);
        iconMap.put("csv", R.drawable.typ_ic_excel);
        iconMap.put("xla", R.drawable.typ_ic_excel);
        iconMap.put("xlc", R.drawable.typ_ic_excel);
        iconMap.put("xlm", R.drawable.typ_ic_excel);
        iconMap.put("xlt", R.drawable.typ_ic_excel);
        iconMap.put("xlw", R.drawable.typ_ic_excel);
        iconMap.put("apk", R.drawable.typ_ic_apk);
        iconMap.put("apk.1", R.drawable.typ_ic_apk);
        iconMap.put("aab", R.drawable.typ_ic_apk);

       // Alternate set, filled in the same pass under the same lowercase-key rule.
       altIconMap.put("7z", R.drawable.types_ic_zip);
        altIconMap.put("gtar", R.drawable.types_ic_zip);
        altIconMap.put("gz", R.drawable.types_ic_zip);
        altIconMap.put("lzh", R.drawable.types_ic_zip);
        altIconMap.put("rar", R.drawable.types_ic_zip);
        altIconMap.put("tar", R.drawable.types_ic_zip);
        altIconMap.put("tgz", R.drawable.types_ic_zip);
        altIconMap.put("zip", R.drawable.types_ic_zip);
        altIconMap.put("zipx", R.drawable.types_ic_zip);
        altIconMap.put("aac", R.drawable.types_ic_music);
        altIconMap.put("amr", R.drawable.types_ic_music);
        altIconMap.put("flac", R.drawable.types_ic_music);
        altIconMap.put("m4a", R.drawable.types_ic_music);
        altIconMap.put("mid", R.drawable.types_ic_music);
        altIconMap.put("mp3", R.drawable.types_ic_music);
        altIconMap.put("ogg", R.drawable.types_ic_music);
        altIconMap.put("ac3", R.drawable.types_ic_music);
        altIconMap.put("doc", R.drawable.types_ic_word);
        altIconMap.put("docx", R.drawable.types_ic_word);
        altIconMap.put("epub", R.drawable.types_ic_word);
        altIconMap.put("htm", R.drawable.types_ic_word);
        altIconMap.put("html", R.drawable.types_ic_word);
        altIconMap.put("mobi", R.drawable.types_ic_word);
        altIconMap.put("pdf", R.drawable.types_ic_pdf);
        altIconMap.put("ppt", R.drawable.types_ic_ppt);
        altIconMap.put("pptx", R.drawable.types_ic_ppt);
        altIconMap.put("txt", R.drawable.types_ic_txt);
        altIconMap.put("xls", R.drawable.types_ic_excel);
        altIconMap.put("xlsx", R.drawable.types_ic_excel);
        altIconMap.put("csv", R.drawable.types_ic_excel);
        altIconMap.put("xla", R.drawable.types_ic_excel);
        altIconMap.put("xlc", R.drawable.types_ic_excel);
        altIconMap.put("xlm", R.drawable.types_ic_excel);
        altIconMap.put("xlt", R.drawable.types_ic_excel);
        altIconMap.put("xlw", R.drawable.types_ic_excel);
        altIconMap.put("apk", R.drawable.types_ic_apk);
        altIconMap.put("apk.1", R.drawable.types_ic_apk);
        altIconMap.put("aab", R.drawable.types_ic_apk);
    }
}
