/*
 * Keeps suffix and report settings used to classify files and to build SQLite WHERE clauses over a
 * table's _data, mime_type and _size columns. The constructor loads built-in defaults through
 * setDefault, and the set methods later replace the blacklist, classification lists, data paths
 * and report parameters. Document and archive suffixes are kept both as flat lists, used by
 * getFileType and getAvaiSuffix, and as maps keyed by suffix length, from which getDocWhere and
 * getArchiveWhere build substr clauses. Changing the blacklist starts a background thread that
 * compares old and new suffixes, updates the local file index database and then asks the sync
 * adapter to check for events.
 */
package com.syteza.filemanager.mirror.configure;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.data.MediaStoreStorage;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.utils.ReportSwitchUtils;

import app.taskdb.model.FileIndex;
import app.mirror.sync.FileIndexSyncAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each suffix clause compares the lowercased last n characters of _data with suffixes of length n
 * and requires the character before them not to be '/', so a file named only ".zip" does not
 * match.
 */
public class SuffixConfig implements Serializable {

    /**
     * Archive files (.zip, .rar, .7z), matched by suffix length
     */
    public static final String sArchiveBaseWhere = " ((lower(substr(_data, -4)) in ('.zip', '.rar') and substr(_data, -5, 1) != '/') "
            + " or (lower(substr(_data, -3)) = '.7z' and substr(_data, -4, 1) != '/') ) "
            ;


    /**
     * Application files (.apk, .apk.1), matched by suffix length
     */
    public static final String sAppBaseWhere = "((lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/') "
            + " ) or ((lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') )";

    /**
     * Document files, matched by suffix length
     */
    public static final String sDocBaseWhere = " ((lower(substr(_data, -4)) in ('.dot', '.pdf', '.csv'," +
            "'.xla','.xlc','.xlm','.xlt','.xlw', '.doc', '.ppt','.pot','.pps'," +
            "'.vdx','.vsd','.vss','.vst','.vsw','.vsx','.vtx', '.xls') and substr(_data, -5, 1) != '/') " +
            "or (lower(substr(_data, -5)) in ('.epub', '.html', '.docx', '.pptx', '.xlsx') and substr(_data, -6, 1) != '/') " +
            "or (lower(substr(_data, -3)) in ('.rp') and substr(_data, -4, 1) != '/')" +
            ") ";


    /**
     * Images of at least 10 KB, videos and audio
     */
    public static final String sBaseWhere = "((mime_type like 'image/%') and (_size >= 10*1024)) or (mime_type like 'video/%') or (mime_type like 'audio/%') ";

    /**
     * Same media filter as sBaseWhere but without the 10 KB minimum, so every image matches.
     */
    public static final String sSCBaseWhere = "(mime_type like 'image/%') or (mime_type like 'video/%') or (mime_type like 'audio/%') ";

    /**
     * Like sBaseWhere but leaves out audio: only images of at least 10 KB, and videos.
     */
    public static final String sHasThumbWhere = "((mime_type like 'image/%') and (_size >= 10*1024)) or (mime_type like 'video/%') ";

    /**
     * UNKNOWN through ZIP are the values getFileType returns.
     */
    public final static int UNKNOWN = 0;
    public final static int IMAGE = 1;
    public final static int VIDEO = 2;
    public final static int AUDIO = 3;
    public final static int DOC = 4;
    public final static int ZIP = 5;
    public static final int DIR = 100;

    /**
     * Entries keep their leading dot as written and are split on commas without trimming. The
     * default list names .json and .dat twice; applyBlackSuffixDiff collapses such duplicates into
     * sets.
     */
    private String[] blackSuffixArray =null;

    private String checksumBlack = "";

    /**
     * Three setters write checksumClassify, so it holds whichever checksum was passed last.
     */
    private String checksumClassify = "";

    /**
     * Maps a category name to its comma-separated suffixes. setDocSuffixMap merges into it and
     * nothing here clears it.
     */
    private final Map<String, String> docSuffixMap = new HashMap<>();

    /**
     * Suffix length to suffixes of that length. Entries are only appended, so suffixes from
     * earlier calls stay in later WHERE clauses.
     */
    private final Map<Integer, List<String>> classifyDocSuffixListMap = new HashMap<>();

    private final Map<Integer, List<String>> classifyZipSuffixListMap = new HashMap<>();

    private final Map<String, String> androidDataPathMap = new HashMap<>();

    /**
     * These flat lists come from Arrays.asList, so they are fixed-size, and each setter replaces
     * them wholesale.
     */
    private List<String> classifyDocSuffixList;
    private List<String> classifyZipSuffixList;
    private List<String> classifyAudioSuffixList;

    private boolean reportEnabaled = true;
    private long fileIndexReportIntervalMsecs = 120000;
    private long fileIndexReportMinIntervalMsecs = 5000;
    private int fileIndexReportfileCount = 10;
    private int phoneCountLimit = 500;
    private int phoneThumbNum = 1000;

    /**
     * setDefault fills every list and map in turn, so the getters and getFileType find non-null
     * flat lists after construction.
     */
    private void setDefault() {

        // Splitting on commas without trimming means a space in this text would become part of a
        // suffix.
        String[] blackSuffix = (
                ".log,.qlog,.0,.cnt,.uc!,.dat,.ini,.sharp,.ex,.qrc,.romaqrc,.translrc,.mlog,.xlog,.cfg,.ulog," +
                        ".json,.sge,.idx,.qmgv,.qmf,.ttf,.otf,.bin,.db,.xml,.qmgp,.ml,.slog,.lock,.cu,.mggc0"
                        + ",.pub,.priv,.krc,.ver,.ku,.ca,.log3,.ucmd,.ucmd2,.db-journal,.mcqq,.aucf"
                        + ",.asp,.aspx,.c,.cc,.class,.clw,.cpp,.cs,.css,.dsp,.dsw"
                        + ",.frm,.frx,.h,.hpp,.html,.java,.js,.ocx,.py,.pyc,.pm,.pl"
                        + ",.vbp,.vbs,.vba,.clj,.dart,.e,.el,.erl,.es6,.f,.fs,.go,.groovy,.hs"
                        + ",.jl,.json,.jsp,.kt,.lisp,.lua,.m,.mm,.pas,pascal,.perl,.php,.r,.rb"
                        + ",.rs,.rust,.sh,.scala,.sql,.swift,.ts,.v,.vb"
                        + ",.sln,.vcxproj,.vcproj,.filters,.csproj,.obj,.pem,.lnk,.dat,.tmp,.smali"
        ).split(",");

        this.blackSuffixArray = blackSuffix;

        try {
            Map<String, String> suffixtypemap = new HashMap<>();
            // Each key is a category name and each value is a comma-separated suffix list for that
            // category.
            JSONObject curjson = new JSONObject("{\"word\": \".doc,.docx,.dot\",\"excel\": \".csv,.xla,.xlc,.xlm,.xls,.xlsx,.xlt,.xlw\",\"ppt\": \".pot,.pps,.ppt,.pptx\",\"pdf\": \".pdf\",\"visio\": \".vdx,.vsd,.vss,.vst,.vsw,.vsx,.vtx\"}");
            Iterator<String> it = curjson.keys();
            while (it.hasNext()) {
                String key = it.next();
                String valueString = curjson.optString(key);
                suffixtypemap.put(key, valueString);
            }
            docSuffixMap.putAll(suffixtypemap);
            // docSuffixMap gets the raw category entries; buildDocSuffixLists then derives the
            // flat list and the length map from the same values.
            buildDocSuffixLists(suffixtypemap);

            Map<String, String> pathtypemap = new HashMap<>();
            curjson = new JSONObject("{\"com.tencent.mobileqq\": \"/Tencent/QQfile_recv/\",\"com.tencent.mm\": \"/MicroMsg/Download/\",\"com.tencent.tim\": \"/Tencent/TIMfile_recv/\"}");
            it = curjson.keys();
            while (it.hasNext()) {
                String key = it.next();
                // The stored value is the key followed by the path; for example, key "p" with
                // "/d/" becomes "p/d/".
                String valueString = key + curjson.optString(key);
                pathtypemap.put(key, valueString);
            }
            setAndroidDataPathMap(pathtypemap);

        } catch (JSONException e) {
            // If parsing fails, the doc and path maps stay unset. The zip and audio setup below
            // the catch still runs.
            LogUtil.w("mirror SuffixConfig", "setDefault error" + e.getMessage());
            e.printStackTrace();
        }

        // Both calls pass an empty checksum, and the second one overwrites checksumClassify again.
        setClassifyZipSuffixListMap(".7z,.gtar,.gz,.lzh,.rar,.tar,.tgz,.zip,.zipx,.iso", "");
        setClassifyAudioSuffixList(".aaf,.aif,.aifc,.aiff,.au,.m3u,.mid,.midi,.mp3,.ra,.ram,.rmi,.rpm,.smd,.smx,.smz,.snd,.wav,.wax,.wma", "");
    }

    public SuffixConfig() {
        super();
        setDefault();
    }

    public List<String> getAllAndroidDataPath(){
        // Returns a new list of the path values, so a caller changing it does not touch the map.
        return new ArrayList<>(androidDataPathMap.values());
    }
    public String getAndroidDataPath(String pkgname){
        return androidDataPathMap.get(pkgname);
    }

    public Map<String, String> getAndroidDataPathMap() {
        // Unlike getAllAndroidDataPath, this returns the live map itself.
        return androidDataPathMap;
    }

    /**
     * Builds one clause per suffix length; for length 3 with ".7z" and ".gz" it appends "
     * (lower(substr(_data,-3)) in ('.7z','.gz') and substr(_data, -4, 1) != '/') or ". The groups
     * come in HashMap key order.
     */
    public String getArchiveWhere() {
        String res = "";

        StringBuilder sBuilder = new StringBuilder();

        Set<Integer> sKeySet = classifyZipSuffixListMap.keySet();
        sBuilder.append(" (");

        for(Integer k : sKeySet) {
            sBuilder.append(" (lower(substr(_data,")
                    .append(-k)
                    .append(")) in (");
            for(String s : Objects.requireNonNull(classifyZipSuffixListMap.get(k))) {
                sBuilder.append("'")
                        .append(s)
                        .append("',");
            }

            // deleteCharAt removes the comma after the last quoted suffix. The offset -(k+1)
            // checks the character just before the suffix.
            sBuilder.deleteCharAt(sBuilder.length() -1)
                    .append(") and substr(_data, ")
                    .append(-(k+1))
                    .append(", 1) != '/')")
                    .append(" or ");
        }

        // Removes " or" from the last group, keeping one space, and closes the outer parenthesis.
        sBuilder.delete(sBuilder.length() - 4, sBuilder.length() - 1).append(")");
        res = sBuilder.toString();

        return res;
    }

    /**
     * This one list is shared across calls instead of being built fresh each time.
     */
    ArrayList<String> avaiSuffixList = new ArrayList<>();

    public List<String> getAvaiSuffix(){

        // Cleared and refilled on each call, so every caller gets the same object and the next
        // call replaces its contents. The order is audio, doc, then zip, and duplicates are kept.
        avaiSuffixList.clear();

        avaiSuffixList.addAll(classifyAudioSuffixList);
        avaiSuffixList.addAll(classifyDocSuffixList);
        avaiSuffixList.addAll(classifyZipSuffixList);

        return avaiSuffixList;
    }

    public String[] getBlackSuffixArray() {
        return blackSuffixArray;
    }

    public String getChecksumBlack() {
        return checksumBlack;
    }


    public String getChecksumClassify() {
        return checksumClassify;
    }


    /**
     * Same construction as getArchiveWhere, driven by the document length map instead of the
     * archive one.
     */
    public String getDocWhere() {
        String res = "";

        StringBuilder sBuilder = new StringBuilder();

        Set<Integer> sKeySet = classifyDocSuffixListMap.keySet();
        sBuilder.append(" (");

        for(Integer k : sKeySet) {
            sBuilder.append(" (lower(substr(_data,")
                    .append(-k)
                    .append(")) in (");
            for(String s : Objects.requireNonNull(classifyDocSuffixListMap.get(k))) {
                sBuilder.append("'")
                        .append(s)
                        .append("',");
            }

            sBuilder.deleteCharAt(sBuilder.length() -1)
                    .append(") and substr(_data, ")
                    .append(-(k+1))
                    .append(", 1) != '/')")
                    .append(" or ");
        }

        sBuilder.delete(sBuilder.length() - 4, sBuilder.length() - 1).append(")");
        res = sBuilder.toString();

        return res;
    }

    public long getFileIndexReportIntervalMsecs() {
        return fileIndexReportIntervalMsecs;
    }

    public int getFileIndexReportfileCount() {
        return fileIndexReportfileCount;
    }

    /**
     * Takes a suffix without its dot. The checks run in order and the first match wins; image,
     * video and audio go through FileUtils, while doc and zip prepend "." before looking the
     * suffix up. For example, "zip" is tested as ".zip" against the zip list.
     */
    public int getFileType(String suffix) {
        if (isImageFile(suffix)) {
            return IMAGE;
        } else if (isVideoFile(suffix)) {
            return VIDEO;
        } else if (isAudioFile(suffix)) {
            return AUDIO;
        } else if (isDocFile(suffix)) {
            return DOC;
        } else if (isZipFile(suffix)) {
            return ZIP;
        } else{
            return UNKNOWN;
        }
    }

    public int getPhoneCountLimit() {
        return phoneCountLimit;
    }

    public int getPhoneThumbNum() {
        return phoneThumbNum;
    }

    public boolean isReportEnabaled() {
        return reportEnabaled;
    }

    /**
     * Newly blacklisted suffixes mark their local file indices as deleted; suffixes removed from the
     * blacklist get their media store files inserted as new file indices.
     */
    private static void  applyBlackSuffixDiff(SuffixConfig s, String[] newSuffix) {
        // Every exception here is printed and swallowed, so a failed diff leaves no trace beyond
        // the stack trace.
        try {
            // Locking on the config makes diff threads for the same instance run one at a time.
            synchronized (s) {
                if(s.blackSuffixArray == null) {
                    return;
                }
                // Sets collapse duplicate suffixes and make the membership tests constant-time.
                Set<String> oldSuffixSet = new HashSet<>(Arrays.asList(s.blackSuffixArray));
                Set<String> newSuffixSet = new HashSet<>(Arrays.asList(newSuffix));
                List<String> reduceSuffixList = new ArrayList<>();
                List<String> addSuffixList = new ArrayList<>();
                for (String suffix : newSuffixSet) {
                    if (!oldSuffixSet.contains(suffix)) {
                        // Added suffixes lose their leading dot before the database query, so
                        // ".tmp" becomes "tmp". Removed suffixes keep the dot for the media store
                        // query.
                        addSuffixList.add(suffix.substring(1));
                    }
                }

                for (String suffix : oldSuffixSet) {
                    if (!newSuffixSet.contains(suffix)) {
                        reduceSuffixList.add(suffix);
                    }
                }

                if(addSuffixList.size() > 0) {
                    LogUtil.d("mirror SuffixConfig", "BlackSuffix added items:" + addSuffixList.toString());
                    
                    List<FileIndex> addFileIndicesFromDb = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getFileIndicesBySuffix(addSuffixList);
                    if(addFileIndicesFromDb != null && !addFileIndicesFromDb.isEmpty()) {
                        for (FileIndex fileIndex : addFileIndicesFromDb) {
                            // These rows already exist locally, so they are updated in place
                            // rather than inserted.
                            fileIndex.setSync(0);
                            fileIndex.setFileStatus(0);
                        }
                        FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getFileIndexDao().update(addFileIndicesFromDb);
                        LogUtil.d("mirror SuffixConfig", "BlackSuffix added fileIndices marked deleting have deleted from local DB data: " + addFileIndicesFromDb.toString());

                        FileIndexSyncAdapter.INSTANCE.checkEventSync();
                    }
                }

                if(reduceSuffixList.size() > 0) {
                    LogUtil.d("mirror SuffixConfig", "BlackSuffix reduced items:" + reduceSuffixList.toString());
                    String[] ss = new String[reduceSuffixList.size()];
                    reduceSuffixList.toArray(ss);


                    List<FileIndex> reduceFileIndicesFromDb = MediaStoreStorage.INSTANCE.getFileIndicesBySuffix(ContextUtil.getContext(), ss);
                    if(reduceFileIndicesFromDb != null && !reduceFileIndicesFromDb.isEmpty()) {
                        // The cached user id must be numeric. Otherwise parseLong throws, the
                        // outer catch ends the diff, and any blacklist additions have already been
                        // applied by then.
                        long userId= Long.parseLong(LsfWrapper.getCachedUserId());
                        for (FileIndex fileIndex : reduceFileIndicesFromDb) {
                            fileIndex.setUserId(userId);
                            fileIndex.setSync(0);
                            fileIndex.setFileStatus(1);
                        }
                        // These rows come from the media store, not the local database, so they
                        // are inserted with the current user id set.
                        FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getFileIndexDao().insert(reduceFileIndicesFromDb);
                        LogUtil.d("mirror SuffixConfig", "BlackSuffix reduced fileIndices marked adding have inserted to local DB data: " + reduceFileIndicesFromDb.toString());
                        FileIndexSyncAdapter.INSTANCE.checkEventSync();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares against the config held by SuffixConfigHelper, not necessarily this instance, and
     * does nothing when none is cached. The work runs on a new thread so the caller is not blocked
     * by database and media store queries.
     */
    public void checkDiff(String[] newSuffix){
        SuffixConfig suffixConfig = SuffixConfigHelper.INSTANCE.getCachedConfig();
        if(suffixConfig != null) {
            new Thread(() -> applyBlackSuffixDiff(suffixConfig, newSuffix)).start();
        }
    }


    public void setAndroidDataPathMap(Map<String, String> map) {
        // Clearing before putAll replaces the mapping instead of merging with it.
        this.androidDataPathMap.clear();
        this.androidDataPathMap.putAll(map);
    }


    public void setBlackSuffixArray(String string, String checksum) {
        this.checksumBlack = checksum;

        // The array is assigned before checkDiff starts its thread; that thread reads the cached
        // config's array under its lock.
        this.blackSuffixArray = string.split(",");
        checkDiff(this.blackSuffixArray);
    }


    public void setClassifyAudioSuffixList(String string, String checksum) {
        this.checksumClassify = checksum;

        this.classifyAudioSuffixList = Arrays.asList(string.split(","));
    }


    /**
     * The flat list is replaced, while the length map is only appended to. Empty pieces are
     * skipped, so ".7z" goes under 3, ".zip" under 4 and ".zipx" under 5.
     */
    public void setClassifyZipSuffixListMap(String string, String checksum) {
        this.checksumClassify = checksum;

        String[] strings = string.split(",");
        classifyZipSuffixList = Arrays.asList(strings);
        for(String s: strings) {
            final int l = s.length();
            if(l == 0) continue;

            List<String> straretmp = classifyZipSuffixListMap.get(l);
            if(straretmp == null) {
                straretmp = new ArrayList<>();
                straretmp.add(s);
                classifyZipSuffixListMap.put(l, straretmp);
            }
            else
                straretmp.add(s);
        }
    }


    private boolean isAudioFile(String suffix) {
        return FileUtils.isAudio(suffix);
    }

    private boolean isDocFile(String suffix) {
        // The lookup is a case-sensitive list scan, so "PDF" does not match ".pdf".
        return classifyDocSuffixList.contains("."+suffix);
    }


    private boolean isImageFile(String suffix) {
        return FileUtils.isImage(suffix);
    }


    private boolean isVideoFile(String suffix) {
        return FileUtils.isVideo(suffix);
    }


    private boolean isZipFile(String suffix) {
        return classifyZipSuffixList.contains("."+suffix);
    }

    /**
     * The category map and length map accumulate, but the flat list is rebuilt from the given map
     * alone.
     */
    public void setDocSuffixMap(Map<String, String> map, String checksum) {
        this.docSuffixMap.putAll(map);
        this.checksumClassify = checksum;
        buildDocSuffixLists(map);
    }

    /**
     * Values are joined with a trailing comma before splitting, and split drops trailing empty
     * strings. For example, ".pdf" and ".pot,.ppt" become ".pdf,.pot,.ppt," and give three
     * entries, all stored under length 4. Interior empty pieces stay in the flat list, but the l
     * == 0 check keeps them out of the length map.
     */
    private void buildDocSuffixLists(Map<String, String> map) {

        StringBuilder sBuilder = new StringBuilder();
        for(String s: map.values()) {
            sBuilder.append(s);
            sBuilder.append(",");
        }
        final String[] strings =  sBuilder.toString().split(",");
        classifyDocSuffixList = Arrays.asList(strings);

        for(String s: strings) {
            final int l = s.length();
            if(l == 0) continue;

            List<String> straretmp = classifyDocSuffixListMap.get(l);
            if(straretmp == null) {
                straretmp = new ArrayList<>();
                straretmp.add(s);
                classifyDocSuffixListMap.put(l, straretmp);
            }
            else {
                straretmp.add(s);
            }
        }
    }


    /**
     * countLimit is stored as phoneCountLimit, which getPhoneCountLimit returns.
     */
    public void setFileIndexReportParams(long reportIntervalMsecs, long reportMinIntervalMsecs, int reportfileCount, int countLimit) {
        this.fileIndexReportIntervalMsecs = reportIntervalMsecs;
        this.fileIndexReportMinIntervalMsecs = reportMinIntervalMsecs;
        this.fileIndexReportfileCount = reportfileCount;
        this.phoneCountLimit = countLimit;
    }


    public void setPhoneThumbNum(int num) {
        this.phoneThumbNum = num;

    }


    public void setReportEnabaled(boolean enabaled) {
        this.reportEnabaled = enabaled;
        // The flag is also passed to ReportSwitchUtils, so the switch is applied there as well as
        // stored here.
        ReportSwitchUtils.setEnabled(enabaled);
    }

    @Override
    public String toString() {
        // Dereferences the flat lists, which setDefault fills during construction. phoneCountLimit
        // and phoneThumbNum are not included.
        return
                "SuffixConfig: checksum_black="+ checksumBlack
                +"\n blackSuffixArray="+ Arrays.toString(this.blackSuffixArray)
                + "\n checksum_classify="+ checksumClassify
                + "\n docSuffixMap="+this.docSuffixMap.toString()
                + "\n classifyDocSuffixListMap="+this.classifyDocSuffixListMap.toString()
                + "\n classifyDocSuffixList="+this.classifyDocSuffixList.toString()
                + "\n classfyZipSuffixListMap="+this.classifyZipSuffixListMap.toString()
                + "\n androidDataPathMap="+this.androidDataPathMap
                + "\n classifyZipSuffixList="+this.classifyZipSuffixList.toString()
                + "\n fileIndexReportIntervalSecs="+this.fileIndexReportIntervalMsecs
                + "\n fileIndexReportMinIntervalSecs="+this.fileIndexReportMinIntervalMsecs
                + "\n fileIndexReportfileCount="+this.fileIndexReportfileCount
                + "\n reportEnabaled="+this.reportEnabaled;
    }
}
