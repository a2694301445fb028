package com.syteza.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ExternalStorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Until attachInfo sets strategy it stays null, and delete, getType, openFile and query then
 * return 0, a generic MIME type, a FileNotFoundException and null respectively.
 */
public class ShareProvider extends ContentProvider {

    private static final String DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    private static final String MEDIA_TYPE = MediaStore.MediaColumns.MIME_TYPE;
    private static final String TAG = "ShareProvider";
    /**
     * Used by query when the caller passes no projection; query fills only the name, size and data
     * columns, so the MIME type and date columns listed here never appear in the cursor.
     */
    private static final String[] DEFAULT_PROJECTION = new String[] {
             DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA,
             MEDIA_TYPE, MediaStore.MediaColumns.DATE_MODIFIED};


    private static final File ROOT_DIR = new File("/");
    private static final File STORAGE_DIR = new File("/storage");
    private static final File MEDIA_RW_DIR = new File("/mnt/media_rw");
    private static final File DATA_DIR = new File("/data/data");
    private PathStrategy strategy;
    /**
     * Keyed by authority and guarded by synchronizing on the map itself, so every provider
     * instance and getUriForFile2 share one parsed strategy per authority.
     */
    private static final HashMap<String, PathStrategy> STRATEGY_CACHE = new HashMap();

    /**
     * Null segments are skipped, so buildFile(ROOT_DIR, null) returns ROOT_DIR itself; an XML
     * entry without a path attribute therefore maps its root to the base directory.
     */
    private static  File buildFile(File base, String... segments) {
        File cur = base;
        for(String segment:segments) {
            if(segment != null) {
                cur = new File(cur,segment);
            }
        }
        return cur;
    }

    /**
     * Both copy helpers keep only the first len entries; query uses them to drop the unused
     * trailing slots left by skipped columns.
     */
    private static Object[] copyObjects(Object[] obj, int len) {
        Object[] result = new Object[len];
        System.arraycopy(obj, 0, result, 0, len);
        return result;
    }

    private static String[] copyStrings(String[] strings, int len) {
        String[] result = new String[len];
        System.arraycopy(strings, 0, result, 0, len);
        return result;
    }

    /**
     * The lookup and the parse both run under the lock, so concurrent first calls for one
     * authority parse only once; a parse failure is thrown as IllegalArgumentException and nothing
     * is cached, so the next call tries again.
     */
    private static PathStrategy getStrategy(Context context, String authority) {
        synchronized(STRATEGY_CACHE) {
            ShareProvider.PathStrategy result = STRATEGY_CACHE.get(authority);
            if(result == null) {
                try {
                    result = parseStrategy(context, authority);
                } catch (IOException e) {
                    throw new IllegalArgumentException
                            ("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
                } catch (XmlPullParserException e) {
                    throw new IllegalArgumentException
                            ("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
                }
                STRATEGY_CACHE.put(authority, result);
            }

            return result;
        }
    }

    /**
     * Works without any attached provider instance because it goes through the static cache;
     * getUriForFile throws IllegalArgumentException when no configured root contains the file.
     */
    public  static Uri getUriForFile2(Context context, String authority, File file) {
        PathStrategy strategy =  getStrategy(context, authority);
        if (strategy == null) {
            return null;
        }
        return strategy.getUriForFile(file);
    }

    /**
     * Maps the mode string to a ParcelFileDescriptor flag set; "w" and "wt" share one value, and
     * any other string, null included, throws IllegalArgumentException.
     */
    private static int parseMode(String mode) {
        int modeBits = 0;
        if("r".equals(mode)) {
            modeBits = 268435456;
        } else if(!"w".equals(mode) && !"wt".equals(mode)) {
            if("wa".equals(mode)) {
                modeBits = 704643072;
            } else if("rw".equals(mode)) {
                modeBits = 939524096;
            } else {
                if(!"rwt".equals(mode)) {
                    throw new IllegalArgumentException("Invalid mode: " + mode);
                }
                modeBits = 1006632960;
            }
        } else {
            modeBits = 738197504;
        }

        return modeBits;
    }


    /**
     * addRoot stores each of these in canonical form, so the trailing "." segment of the first
     * path does not survive into the stored root.
     */
    private static ShareProvider.ConfiguredPathStrategy addDefaultRoots(ShareProvider.ConfiguredPathStrategy configuredPathStrategy) {
        configuredPathStrategy.addRoot("files",new File("/storage/emulated/0/."));
        configuredPathStrategy.addRoot("micro", new File("/storage"));
        configuredPathStrategy.addRoot("otg", new File("/mnt/media_rw"));
        return configuredPathStrategy;
    }

    private static PathStrategy parseStrategy(Context context, String authority) throws IOException, XmlPullParserException {
        PathStrategy configuredPathStrategy = new ConfiguredPathStrategy(authority);
        ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority,PackageManager.GET_META_DATA);
        // Three cases fall back to the default roots: the authority does not resolve, loading the
        // meta-data throws IllegalArgumentException, or it returns no parser; defaults are not
        // added when the XML is read.
        if (providerInfo == null) {
            LogUtil.e(TAG, "authority is:" + authority + "flag is:" +PackageManager.GET_META_DATA);
            addDefaultRoots((ConfiguredPathStrategy)configuredPathStrategy);
            return configuredPathStrategy;
        }
        XmlResourceParser in = null;
        try {
            in = providerInfo.loadXmlMetaData(context.getPackageManager(),"android.support.FILE_PROVIDER_PATHS");
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "info loadXmlMetaData execption :" + e.getMessage() + "Missing" + "android.support.FILE_PROVIDER_PATHS" + "meta-data");
            e.printStackTrace();
            addDefaultRoots((ConfiguredPathStrategy)configuredPathStrategy);
            return configuredPathStrategy;
        }
        if (in == null) {
            LogUtil.e(TAG, "Missing android.support.FILE_PROVIDER_PATHS meta-data");
            addDefaultRoots((ConfiguredPathStrategy)configuredPathStrategy);
            return configuredPathStrategy;
        }

        int type;
        // Reads parser events until event 1 and acts only on event 2, taking the tag name plus its
        // name and path attributes.
        while((type = in.next()) != 1) {
            if(type == 2) {
                String tag = in.getName();
                String name = in.getAttributeValue((String)null,"name");
                String path = in.getAttributeValue((String)null,"path");
                File target = null;
                // Each tag picks a base directory and appends the path attribute; tags not listed
                // here leave target null and are ignored.
                if("root-path".equals(tag)) {
                    target = buildFile(ROOT_DIR,path);
                } else if("files-path".equals(tag)) {
                    target = buildFile(context.getFilesDir(),path);
                } else if("cache-path".equals(tag)) {
                    target = buildFile(context.getCacheDir(), path);
                } else if("external-path".equals(tag)) {
                    File f =  ExternalStorageUtil.getExternalStorageDirectory();
                    if(f != null) {
                        target = buildFile(f,path);
                    }
                } else if("external-files-path".equals(tag)) {
                    // This tag ignores the path attribute and uses only the first external files
                    // directory, if any exists.
                    File[] externalDirs = ContextCompat.getExternalFilesDirs(context, (String)null);
                    if(externalDirs.length > 0) {
                        target = externalDirs[0];
                    }
                } else if ("micro-path".equals(tag)) {
                    target = buildFile(STORAGE_DIR,path);
                } else if ("otg-path".equals(tag)) {
                    target = buildFile(MEDIA_RW_DIR,path);
                } else if ("data-path".equals(tag)) {
                    target  = buildFile(DATA_DIR,path);
                }

                // addRoot throws IllegalArgumentException for a missing or empty name; getStrategy
                // does not catch it, so the exception reaches the caller. A repeated name replaces
                // the earlier root.
                if(target != null) {
                    ((ConfiguredPathStrategy)configuredPathStrategy).addRoot(name, target);
                }
            }
        }

        return configuredPathStrategy;
    }

    /**
     * The checks run after super.attachInfo and before the strategy is bound, so an exported
     * provider, or one that does not grant URI permissions, fails at startup instead of serving
     * files.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo initComm) {
        AppLogger.info(TAG,"attachInfo :: ");
        super.attachInfo(context, initComm);
        if(initComm.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        if(!initComm.grantUriPermissions) {
            throw new SecurityException("Provider must grant uri permissions");
        }

        this.strategy = getStrategy(context, initComm.authority);

    }

    /**
     * Returns 1 only when File.delete succeeds; an unknown root or a path outside its root throws
     * from getFileForUri rather than returning 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AppLogger.info(TAG, "delete :: " + uri);
        if (strategy == null)
            return 0;
        File f = strategy.getFileForUri(uri);
        boolean deleted = f.delete();
        if(deleted) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        if (strategy == null)
            return "application/octet-stream";

        File file = strategy.getFileForUri(uri);
        // The MIME type comes from the text after the last dot: "report.pdf" looks up "pdf" and
        // "a.tar.gz" looks up "gz"; a name without a dot, or an unknown extension, yields the
        // generic type.
        int lastDot = file.getName().lastIndexOf(46);
        if(lastDot >= 0) {
            String extension = file.getName().substring(lastDot + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if(mime != null) {
                return mime;
            }
        }

        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        AppLogger.info(TAG, "insert :: " + uri);
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        AppLogger.info(TAG, "onCreate :: ");
        return true;
    }

    /**
     * parseMode runs after the URI is resolved, so an invalid mode string is reported only for a
     * URI that maps inside a root.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        AppLogger.info(TAG, "openFile :: " + uri + " " + mode);
        if (strategy == null) {
            throw new FileNotFoundException("mStrategy is null");
        }
        File file = strategy.getFileForUri(uri);
        int fileMode = parseMode(mode);
        return ParcelFileDescriptor.open(file, fileMode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection != null) {
            AppLogger.info(TAG, "query :: " + uri + ", projection =  " + Arrays.toString(projection) + ", selection = " + selection + ", selectionArgs = " + Arrays.toString(selectionArgs) + ", sortOrder = " + sortOrder);
        }
        if (strategy == null)
            return null;
        File file = strategy.getFileForUri(uri);
        // With a caller projection {DISPLAY_NAME, "foo", SIZE}, the loop fills two slots and the
        // cursor gets just the name and size columns; a column listed twice is filled twice.
        projection = projection != null?projection: DEFAULT_PROJECTION;
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        String[] cursor = projection;
        int result = projection.length;

        // Only name, size and path columns are filled; other requested columns are skipped
        for(int e = 0; e < result; ++e) {
            String column = cursor[e];
            if(DISPLAY_NAME.equals(column)) {
                cols[i] = DISPLAY_NAME;
                values[i++] = file.getName();
            } else if(MediaStore.MediaColumns.SIZE.equals(column)) {
                cols[i] = MediaStore.MediaColumns.SIZE;
                values[i++] = Long.valueOf(file.length());
            } else if(MediaStore.MediaColumns.DATA.equals(column)) {
                cols[i] = MediaStore.MediaColumns.DATA;
                // The index i++ is evaluated before getCanonicalPath, so if that call throws, the
                // DATA column is kept with a null value.
                try {
                    values[i++] = file.getCanonicalPath();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        cursor = copyStrings(cols, i);
        Object[] rowValues = copyObjects(values, i);
        // The cursor always holds exactly one row, describing the single file the URI names.
        MatrixCursor matrixCursor = new MatrixCursor(cursor, 1);
        matrixCursor.addRow(rowValues);
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppLogger.info(TAG, "update :: " + uri);
        throw new UnsupportedOperationException("No external updates");
    }


    /**
     * Keeps the root name to canonical directory table for one authority and translates in both
     * directions against it.
     */
    static class ConfiguredPathStrategy implements PathStrategy{

        private final String authority;
        private final HashMap<String, File> roots = new HashMap();

        public ConfiguredPathStrategy(String authority) {
            this.authority = authority;
        }

        /**
         * Matching adds a separator before the prefix test, so with root "/storage" the path
         * "/storage/a" matches but "/storage2/a" does not; a root that already ends with the
         * separator, such as "/", is used as is.
         */
        private static boolean isWithinRoot(String path, String rootPath) {
            if (path.equals(rootPath)) {
                return true;
            }
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return path.startsWith(prefix);
        }

        public void addRoot(String name, File note) {
            if(TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Name must not be empty");
            }
            try {
                note = note.getCanonicalFile();
                this.roots.put(name,note);
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + note,e);
            }
        }

        @Override
        public File getFileForUri(Uri uri) {
            AppLogger.info(TAG, "getFileForUri :: uri = " + uri);
            String path = uri.getEncodedPath();
            int splitIndex = path.indexOf(47,1);
            String tag  = Uri.decode(path.substring(1,splitIndex));
            path = Uri.decode(path.substring(splitIndex + 1));

            File root = this.roots.get(tag);
            if (root == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            } else {
                Object file = new File(root,path);

                try {
                    file = ((File)file).getCanonicalFile();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
                }

                if (!isWithinRoot(((File)file).getPath(), root.getPath())) {
                    throw new SecurityException("Resolved path jumped beyond configured root");
                } else {
                    AppLogger.debug(TAG, "getFileForUri :: " + ((File)file).getAbsolutePath());
                    return (File)file;
                }
            }
        }

        /**
         * The file is canonicalized first so that it compares against the canonical roots stored
         * by addRoot.
         */
        @Override
        public Uri getUriForFile(File file) {
            Object path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }

            Iterator<Map.Entry<String, File>> iterator = roots.entrySet().iterator();

            // Pick the root with the longest path that contains the file
            Map.Entry<String, File> mostSpecific = null;
            while(iterator.hasNext()) {
                Map.Entry<String, File> candidate = iterator.next();
                String rootPath = candidate.getValue().getPath();
                // Only a strictly longer root replaces the current pick, so among roots of equal
                // length the first one seen in HashMap iteration order wins.
                if(isWithinRoot((String)path, rootPath) && (mostSpecific == null || rootPath.length() > mostSpecific.getValue().getPath().length())) {
                    mostSpecific = candidate;
                }
            }

            if (mostSpecific == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + (String) path);
            } else {
                String rootPath = mostSpecific.getValue().getPath();
                // Strips the root and its separator; a root such as "/" already ends with one, so
                // only its own length is removed.
                if (rootPath.endsWith("/")) {
                    path = ((String)path).substring(rootPath.length());
                } else {
                    path = ((String)path).substring(rootPath.length() + 1);
                }

                String encodedPath = Uri.encode(mostSpecific.getKey()) + '/' + Uri.encode((String)path, "/");
                return (new Uri.Builder()).scheme("content").authority(this.authority).encodedPath(encodedPath).build();
            }
        }
    }

    interface PathStrategy {

        File getFileForUri(Uri uri);

        Uri getUriForFile(File file);
    }
}
