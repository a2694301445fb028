/*
 * Holds scanning constants: a day offset, a depth limit, two fixed sub-paths, and the filename
 * suffixes that FileScannerWalker matches files against. SuffixFileFilter compares these
 * case-sensitively by default, so "photo.JPG" does not match ".jpg". An entry such as ".apk.1"
 * works because matching tests the string ending rather than a parsed extension.
 */
package com.syteza.filemanager.latest.scanner;

/**
 * Interface fields are implicitly public static final. The TYPE_SET reference is therefore fixed,
 * while its elements stay writable like any Java array.
 */
public interface FileScannerConfig {

    /** 最近 ？ 天 */
    int DEFAULT_LATEST_DAY_BEFORE = 0;

    /** 常见文件格式 */
    String[] TYPE_SET = {
            // 文档
            ".htm",".html",".epub",".mobi",".pdf",".txt",".doc",".docx",".ppt",".pptx",".xls",".xlsx",".rss",".pub",".csv",".apk",
            // 图片
            ".jpg",".jpeg",".png",".gif",".bmp",".webp",".dng",".tif",".tiff",".ico",".wbmp",
            // 音频
            ".aac",".mp3",".ogg",".wav",".flac",".m4a",".mid",".mxmf",".amr",".wma",".mpg",".imy",".midi",".ra",".ram",".weba",".mka",
            // 视频
            ".3g2",".3gp",".swf",".mkv",".mp4",".avi",".asf",".ts",".webm",".flv",".3gpp",".mpeg",".mov",".m4v",".wmv",".asf",".mp4v",".mpg4",".mpg",".m1v",".m2v",".rm",".rmvb",".ogv",".f4v",
            // 压缩包
            ".zip",".rar",".7z",".ace",".tar",
            
            // MIME TYPES
            ".323",".bas",".c",".css",".etx",".h",".htc",".htt",".tsv",".uls",".stm",".rtx",".sct",".vcf",".aif",".aifc",".aiff",".au",".m3u",".snd",".rmi",".asr",".asx",".lsf",".lsx",".movie",".mp2",".mpa",".mpe",".mpv2",".qt",".cmx",".cod",".ief",".jfif",".jpe",".pnm",".pbm",".pgm",".ppm",".ras",".rgb",".svg",".xbm",".xpm",".xwd",".acx",".ai",".axs",".bcpio",".bin",".cat",".cdf",".cer",".class",".clp",".cpio",".crd",".crl",".crt",".csh",".dcr",".der",".dir",".dll",".dms",".dot",".dvi",".dxr",".eps",".evy",".exe",".fif",".flr",".gtar",".gz",".hdf",".hlp",".hqx",".hta",".iii",".ins",".isp",".js",".latex",".lha",".lzh",".m13",".m14",".man",".mdb",".me",".mht",".mhtml",".mny",".mpp",".ms",".mvb",".nws",".oda",".p10",".p12",".p7b",".p7c",".p7m",".p7r",".p7s",".pfx",".pko",".pma",".pmc",".pml",".pmr",".pmw",".pot",".pps",".prf",".ps",".roff",".rtf",".scd",".setpay",".setreg",".sh",".shar",".sit",".spc",".spl",".src",".sst",".stl",".sv4cpio",".sv4crc",".t",".tcl",".tex",".texi",".texinfo",".tgz",".tr",".trm",".ustar",".vrml",".wcm",".wdb",".wks",".wmf",".wps",".wri",".wrl",".wrz",".xaf",".xla",".xlc",".xlm",".xlt",".xlw",".xof",".z",
            ".apk.1", ".json"
    };

    /** 遍历深度 */
    int DEFAULT_LATEST_DEPTH_LIMIT = 4;

    /** 微信 */
    String MICROMSG = "/tencent/MicroMsg/";
    /** QQ */
    String MOBILEQQ = "/tencent/MobileQQ/";
}
