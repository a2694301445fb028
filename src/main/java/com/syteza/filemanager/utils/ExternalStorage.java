/*
 * Finds where an Android device keeps its storage: the built-in and removable SD card paths, the
 * volume with the most free space, a download root under a chosen volume, and free-space figures.
 * FstabReader builds a list of StorageInfo entries, first from StorageManager.getVolumePaths found
 * by reflection, otherwise from the *.fstab files under /system/etc or the default external
 * storage directory. getStorages then sets each entry's diskType from the static map
 * sStorageRemovabe, which loadStorageVolumneList clears and refills on every call and
 * isExternalStorageDirectory reads. Reflection lookups are done once and cached in static fields,
 * and every public entry point is a static method.
 */
package com.syteza.filemanager.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only helper; the private constructor stops instances, and all cached state lives in
 * static fields shared by every caller.
 */
public final class ExternalStorage {
	private static final String TAG = "ExternalStorage";

	/**
	 * 下载根目录名
	 */
	public static final String ROOT_NAME = "LeCloudDownload";
	
	public final static byte NO = 0;
	public final static byte YES = 1;
	
	/**
	 * Fixed mount-point strings used by getExternalSDCard to build candidate paths and by
	 * checkAndReplaceEmulatedPath to rewrite emulated paths.
	 */
	private static final String MNT_SDCARD = "/mnt/sdcard";
	private static final String STORAGE_SDCARD = "/storage/sdcard";
	private static final String MNT_SDCARD0 = "/mnt/sdcard0";
	private static final String MNT_SDCARD1 = "/mnt/sdcard1";
	private static final String MNT_SDCARD2 = "/mnt/sdcard2";
	private static final String STORAGE_EMULATED = "/storage/emulated/";

	private static final String STORAGE_SDCARD0 = "/storage/sdcard0"; // 内部
	private static final String STORAGE_SDCARD1 = "/storage/sdcard1"; // 外部

	// 以下是获取扩展sd卡所需变量、方法
	private static Boolean isCanGetRealSDCardState = null;
	/**
	 * Filled by initGetExternalStorageStateExtraSd. getDeclaredMethod throws rather than returning
	 * null, so when isCanGetRealSDCardState is true both methods were found.
	 */
	private static Method getRealSDCardState = null;
	private static Method getRealSDCardDirectory = null;

	/**
	 * 通过反射查询同名方法，判断是否支持调用StorageManager.getVolumePaths()方法
	 */
	private static byte HAS_GETVOLUMEPATHS_METHOD = (byte) -1;
	/**
	 * 仅在：{@link #HAS_GETVOLUMEPATHS_METHOD}==1时才有意义
	 */
	private static Method GETVOLUMEPATHS_METHOD = null;
	
	
	/** 保证变量初始化一次 */
	private static boolean initIsExternalStorageRemovable = false;
	/**
	 * Set at most once, in the case 0 branch of getExternalSDCard. It stays null when Environment
	 * has no public static isExternalStorageRemovable.
	 */
	private static Method isExternalStorageRemovable = null;


	private ExternalStorage() {
	}
	
	/**
	 * 判断路径是否位于可移动存储上<br>
	 * 优先使用StorageVolume缓存的可移动标记，未命中时按默认外部存储目录判断
	 */
	public static boolean isExternalStorageDirectory(Context context, String path) {
		if (path == null) return false;
		try {
			// Uses the map filled by the latest FstabReader.getStorages call; before any such call
			// the map is empty and only the default-directory prefix test at the end applies.
			Set<String> pathList = sStorageRemovabe.keySet();
			for (String p : pathList) {
				if (path.startsWith(p)) {
					// The first key that prefixes the path decides; any exception here falls
					// through to the default external directory test.
					return sStorageRemovabe.get(p);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	/**
	 * 获取机身SD卡(internal)路径
	 * 
	 * @return null为不存在
	 */
	public static String getInnerSDCard() {

		// The later steps only run when this path is empty.
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!TextUtils.isEmpty(sdcard)) {
			return sdcard;
		}

		Context context = ContextUtil.getContext();
		final StorageManager storageManager = (StorageManager)context
				.getSystemService(Context.STORAGE_SERVICE);
		if(checkGetVolumePathsMethod(storageManager)) {
			AppLogger.d(TAG,"GetVolumePaths");
			final String[] paths = getVolumePathsByInvoke(storageManager);
			// getOTGType returns 0 for a null array, so paths is non-null in cases 1 and 2.
			final int otgType = getOTGType(paths);
			switch (otgType) {
			// Case 2 returns the persist.sys.emmc value when it starts with an sdcard prefix;
			// otherwise it falls through to case 1.
			case 2:
				AppLogger.d(TAG, "OTGType: 2");
				String emmc = SystemPropertiesProxy.getProperty(context, "persist.sys.emmc");
				AppLogger.d(TAG, "EMMC: " + emmc);
				if (emmc != null
						&& (emmc.startsWith(STORAGE_SDCARD) || emmc
								.startsWith(MNT_SDCARD))) {
					return emmc;
				}
				// 继续按OTGType 1处理
			case 1:
				AppLogger.d(TAG, "OTGType: 1");
				String fuse = SystemPropertiesProxy.getProperty(context, "persist.sys.fuse");
				AppLogger.d(TAG, "fuse: " + fuse);
				// "false" means no inner card, "true" picks the first volume path, and any other
				// value breaks out to the fstab scan below.
				if("false".equals(fuse)) return null;
				if("true".equals(fuse)) return paths[0];
				break;
			case 0:
			default:
				break;
			}
		}
		// Returns one of two specific nested paths when it exists as a directory; otherwise
		// getInternalSDDirectory decides.
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		for (StorageInfo info : infoList) {
			String path = info.rootPath;
			File rootPath = new File(path);
			if (rootPath.exists() && rootPath.isDirectory()) {
				if ("/mnt/sdcard/sdcard2".equals(path)
						|| "/mnt/sdcard/extra_sd".equals(path)) {
					AppLogger.d(TAG, "ODM");
					return path;
				}
			}
		}
		AppLogger.d(TAG, "getInternalSDDirectory");
		return getInternalSDDirectory();
	}

	private static String getInternalSDDirectory() {
		// Picks the entry classified as emulated, then rewrites an /storage/emulated/N form.
		String sdcard = findSDDirectory(StorageInfo.DISK_TYPE_EMULATED);
		return checkAndReplaceEmulatedPath(sdcard);
	}

	/**
	 * Returns the first entry whose diskType matches, without checking it exists. Otherwise it
	 * returns the first existing directory seen, or the default external directory. Example:
	 * entries [A exists, type 0; B, type 2] with diskType 1 give A.
	 */
	private static String findSDDirectory(int diskType) {
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		String sdcard = null;
		for (StorageInfo info : infoList) {
			String path = info.rootPath;
			File rootPath = new File(path);
			if (sdcard == null && rootPath.exists() && rootPath.isDirectory()) {
				sdcard = path;
			}
			if (info.diskType == diskType) {
				return path;
			}
		}
		return sdcard == null ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() : sdcard;
	}

	/**
	 * 获取机身扩展卡SD卡(external)路径
	 * 
	 * @return null为不存在
	 */
	@Deprecated
	public static String getExternalSDDirectory() {
		String sdcard = findSDDirectory(StorageInfo.DISK_TYPE_REMOVABLE);
		return checkAndReplaceEmulatedPath(sdcard);
	}
	
	/**
	 * Example: "/storage/emulated/0" matches the pattern, and replacing "/storage/emulated/" with
	 * "/storage/sdcard" gives "/storage/sdcard0". Null or empty input is returned unchanged.
	 */
	private static String checkAndReplaceEmulatedPath(String sdcard) {
		if (TextUtils.isEmpty(sdcard))
			return sdcard;
		Pattern p = Pattern.compile("/?storage/emulated/\\d{1,2}");
		Matcher m = p.matcher(sdcard);
		if (m.find()) {
			// String.replace swaps every occurrence of the prefix, not only the part the regex
			// matched.
			sdcard = sdcard.replace(STORAGE_EMULATED, STORAGE_SDCARD);
		}
		return sdcard;
	}
	

	/**
	 * 判断是否存在可用存储
	 */
	public static boolean isStorageExist(Context context) {
		// A mounted default storage answers at once; otherwise building a FstabReader runs the
		// full volume scan, and any entry found counts as storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		FstabReader fsReader = new FstabReader();
		if (fsReader.size() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取首个可用存储下的下载根目录
	 * 
	 * @return
	 */
	@Deprecated
	public static String getStorageRootPath() {
		
		String availableRootPath = getFirstAvailableStorage();
		// The download folder ROOT_NAME is appended to the root returned by
		// getFirstAvailableStorage.
		return availableRootPath + File.separator + ROOT_NAME;
	}
	
	

	/**
	 * 获取可用空间最大的存储下的下载根目录
	 * @return
	 */
	public static String getBiggestStorageRootPath() {
		String availableRootPath = getBiggestAvailableStorage();
		return availableRootPath + File.separator + ROOT_NAME;
	}
	
	/**
	 * 返回可用空间最大的有效存储路径<br>
	 * 没有存储列表时取默认外部存储目录
	 * 
	 * @return
	 */
	public static String getBiggestAvailableStorage() {
		// Each isValidStorage call below creates and deletes a temp file in the volume root, so
		// this method writes to every listed volume.
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		if(infoList == null || infoList.size() == 0) {
			if(Environment.getExternalStorageDirectory() == null){
				return null;
			}
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// The first entry is the starting candidate and is returned when no valid entry beats it.
		// Example: A valid 8000 KB, B valid 30000 KB: A fails 8000/1024 = 7 > 10, while B passes
		// 29 > 10 and beats 8000, so B wins.
		StorageInfo max = infoList.get(0);
		for (StorageInfo info : infoList) {
			if(!isValidStorage(info)) {
				continue;
			}
			// availableSpace is in KB, so /1024 > 10 requires at least 11 * 1024 = 11264 KB under
			// integer division.
			if(info.availableSpace / 1024 > 10 && (max.availableSpace < info.availableSpace)) {
				max = info;
			}
		}
		return max.rootPath;
	}
	
	/**
	 * 获取最大存储剩余空间大小
	 * @return
	 */
	public static long getBiggestStorageAvailableSpace() {
		// Result is in bytes, not the KB used by StorageInfo, and is 0 when StatFs fails.
		long availablesize = 0;
		String path = getBiggestAvailableStorage();
		if (path == null || "".equals(path)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		try {
			StatFs statfs = new StatFs(path);
			long nAvailaBlock = statfs.getAvailableBlocks();
			long nBlocSize = statfs.getBlockSize();
			// Both factors are long, so the product cannot overflow int even though StatFs returns
			// ints.
			availablesize = nAvailaBlock * nBlocSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availablesize;
	}	
	
	/**
	 * 返回第一个有效且可用空间足够的存储路径<br>
	 * 都不满足时取列表中的第一个，没有存储列表时取默认外部存储目录
	 * 
	 * @return
	 */
	public static String getFirstAvailableStorage() {
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		if(infoList == null || infoList.size() == 0) {
			if(Environment.getExternalStorageDirectory() == null){
				return null;
			}
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Returns the first valid entry with more than 10 in KB/1024; if none qualifies, the first
		// listed entry is returned unchecked.
		for (StorageInfo info : infoList) {
			if(!isValidStorage(info)) {
				continue;
			}
			if(info.availableSpace / 1024 > 10) {
				return info.rootPath;
			}
		}
		return infoList.get(0).rootPath;
		
		
	}
	
	/**
	 * 返回第一个有效且可用空间足够的存储信息，路径为其下的下载根目录
	 * 
	 * @return 没有满足条件的存储时为null
	 */
	public static StorageInfo getFirstAvailableStorageInfo() {
		
		// getStorages always returns a non-null list, so the size check is the only guard needed.
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		
		if(infoList.size() > 0) {
			for (StorageInfo info : infoList) {
				if(!isValidStorage(info)) {
					continue;
				}
				if(info.availableSpace / 1024 > 10) {
					// The new entry carries only rootPath (with ROOT_NAME appended) and
					// availableSpace; totalSpace, availableBlocks and diskType stay 0.
					StorageInfo storageInfo = new StorageInfo();
					storageInfo.rootPath = info.rootPath + File.separator + ROOT_NAME;
					storageInfo.availableSpace = info.availableSpace;
					return storageInfo;
				}
			}
		}
		return null;
	}
	
	private static boolean isValidStorage(StorageInfo storageInfo) {
		return isValidPath(storageInfo.rootPath);
	}
	
	/**
	 * On SDK 14 and up, writability is probed by creating and deleting "touch.txt.tmp" in the
	 * root. Any exception, such as a missing or read-only directory, gives false; older versions
	 * always pass.
	 */
	public static boolean isValidPath(String storagePath) {
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				File file = new File(storagePath + "/touch.txt.tmp");
				if (file.exists()) {
					// A leftover probe file is only deleted, and the delete result alone decides.
					return file.delete();
				} 
				if (file.createNewFile() && file.delete()) {
					return true;
				}
				return false;
			} catch (Exception ex) {
				AppLogger.d(TAG, " isValidPath e ： " + ex.getMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns KB (bytes / 1024), or 0 for a null file or a StatFs failure. blockSize is a long, so
	 * the multiply is done in long.
	 */
	public static long getSystemAvailableSize(File file) {
		try {
			if (file != null) {
				StatFs sf = new StatFs(file.getPath());
				long blockSize = sf.getBlockSize();
				long availCount = sf.getAvailableBlocks();
				return availCount * blockSize / 1024;
			}
		} catch (Exception e) {
			AppLogger.w(TAG, " getSystemAvailableSize e : " + e);
		}
		return 0;
	}
	/**
	 * 判断首个可用存储是否还有至少10MB空间
	 * @return
	 */
	public static boolean hasAvailableSize() {
		String path = getFirstAvailableStorage();
		if(path != null) {

			File file = new File(getFirstAvailableStorage());
			// 10*1024 KB is 10240 KB, a slightly lower cutoff than the 11264 KB needed for
			// getFirstAvailableStorage to prefer a volume.
			if (getSystemAvailableSize(file) >= 10*1024) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 读取StorageManager的挂载路径，或/system/etc/下的fstab文件，<br>
	 * 构建可读写的存储列表{@link #storages}
	 */
	public final static class FstabReader {
		/**
		 * Built once in the constructor; getStorages changes diskType on these same objects.
		 */
		List<StorageInfo> storages;
		
		/**
		 * Folder and file-name suffix that findFstabFiles uses to locate fstab files.
		 */
		private String etcDirectoryPath = "/system/etc/";
		private String fstabFileSubfix = ".fstab";


		/**
		 * Callback through which iterateFileSystem and its helpers hand over each storage they
		 * find.
		 */
		public interface OnFsFoundListener {
			void onFsFound(StorageInfo storageInfo);
		}

		/**
		 * 已经包含初始化
		 */
		public FstabReader() {
			// All scanning happens here, so each new reader repeats the reflection and file-system
			// probes.
			init();
		}
		
		public int size() {
			return storages == null ? 0 : storages.size();
		}
		
		public List<StorageInfo> getStorages() {
			// Refills the shared static map, which also changes what isExternalStorageDirectory
			// sees.
			loadStorageVolumneList(sStorageRemovabe);
			for (StorageInfo si : storages) {
				Boolean b = sStorageRemovabe.get(si.rootPath);
				if (b == null) {
					// A ConcurrentHashMap holds no null values, so a null here means the path is
					// absent. Such entries become UNKNOWN only when the map is empty and EMULATED
					// otherwise. Example: map {"/storage/sdcard1": true}, entry "/mnt/sdcard"
					// gives EMULATED. Matching is by exact string.
					si.diskType = (sStorageRemovabe.containsKey(si.rootPath) || sStorageRemovabe.isEmpty()) ? StorageInfo.DISK_TYPE_UNKNOWN
							: StorageInfo.DISK_TYPE_EMULATED;
				} else if (b) {
					si.diskType = StorageInfo.DISK_TYPE_REMOVABLE;
				} else {
					si.diskType = StorageInfo.DISK_TYPE_EMULATED;
				}
			}
			
			return storages;
		}

		private void init() {
			storages = getStorageInfoList(); 
		}
		
		/**
		 * Returns true only if at least one usable volume was added. A false result, from a
		 * missing method or a null array, sends getStorageInfoList to the fstab scan.
		 */
		protected boolean findStorageInfoListByVolumePaths(List<StorageInfo> storageList) {
			StorageManager storageManager = (StorageManager)ContextUtil.getContext()
					.getSystemService(Context.STORAGE_SERVICE);
			if(!checkGetVolumePathsMethod(storageManager)) {
				return false;
			}
			String[]paths = getVolumePathsByInvoke(storageManager);
			if(paths != null){
				for(String path:paths) {
					// Empty paths and any path containing "usb" are never listed.
					if(TextUtils.isEmpty(path) || path.contains("usb")) {
						continue;
					}
					
					try{
					File rootPath = new File(path);
					if (rootPath.exists()) {
						StatFs stat = new StatFs(path);
						// Volumes must be readable, writable and report non-zero block count and
						// size.
						if (rootPath.canRead() && rootPath.canWrite() && stat.getBlockCount() > 0 && stat.getBlockSize() > 0) {
							StorageInfo info = new StorageInfo();
							info.availableBlocks = stat.getAvailableBlocks();
							// The 1L forces long arithmetic. Example: 1,000,000 blocks of 4096
							// bytes is 4,096,000,000 bytes, past int's 2,147,483,647, and /1024
							// gives 4,000,000 KB.
							info.availableSpace = stat.getAvailableBlocks() * 1L * stat.getBlockSize() / 1024; // 似乎默认单位为KB
							info.totalSpace = stat.getBlockCount() * 1L * stat.getBlockSize() / 1024; // 似乎默认单位为KB
							info.rootPath = path;
							// contains uses StorageInfo.equals, so a path repeated in the array is
							// added once.
							if (!storageList.contains(info)) {
								storageList.add(info);
							}
						}
					}
					} catch (Exception e) {
						AppLogger.e(TAG, " findStorageInfoListByVolumePaths e : " + e);
					}
				}
				return storageList.size() > 0;
			}
			
			return false;
		}

		/**
		 * The file-system scan runs only when the volume-path lookup yields nothing.
		 */
		private List<StorageInfo> getStorageInfoList() {
			final List<StorageInfo> storageList = new ArrayList<StorageInfo>();
			if(findStorageInfoListByVolumePaths(storageList)) {
				return storageList;
			}
			iterateFileSystem(new OnFsFoundListener() {
				@Override
				public void onFsFound(StorageInfo storageInfo) {

					boolean alikes = isExistsLikeStorage(storageList, storageInfo);
					// An entry is skipped if its path is already listed or its space figures match
					// a listed entry through likes.
					if (!storageList.contains(storageInfo) && !alikes) {
						storageList.add(storageInfo);
					}
				}

				private boolean isExistsLikeStorage(final List<StorageInfo> storageList, StorageInfo storageInfo) {
					boolean alikes = false;
					for (StorageInfo info : storageList) {
						if (info.likes(storageInfo)) {
							alikes = true;
							break;
						}
					}
					return alikes;
				}
			});
			return storageList;
		}

		/**
		 * 查找/system/etc/下的fstab文件列表
		 * 
		 * @return 目录不存在时为null
		 */
		private File[] findFstabFiles() {
			File etcDirectory = new File(etcDirectoryPath);

			// Null when the folder is missing or is a plain file; listFiles itself may also return
			// null.
			if (!etcDirectory.exists() || etcDirectory.isFile()) {
				return null;
			}
			return etcDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename != null && filename.endsWith(fstabFileSubfix);
				}
			});
		}

		/**
		 * 遍历系统所有可用的文件存储节点
		 *
		 * @param listener
		 * 
		 */
		protected void iterateFileSystem(OnFsFoundListener listener) {
			File[] fstabFiles = findFstabFiles();
			// Without fstab files only the default storage is reported; with them, only fstab
			// entries are reported.
			if (fstabFiles == null || fstabFiles.length == 0) {
				browseDefaultStorage(listener);
				return;
			}
			for (File fstab : fstabFiles) {
				browseFstabFile(listener, fstab);
			}
		}

		/**
		 * 把应用层可以访问的Storage作为默认的Storage返回
		 * 
		 * @param listener
		 */
		@SuppressWarnings("deprecation")
		public void browseDefaultStorage(OnFsFoundListener listener) {
			// Reports the default external directory when it exists, with space in KB as
			// elsewhere.
			File externalStorageFile = Environment.getExternalStorageDirectory();
			if (externalStorageFile != null && externalStorageFile.exists()) {
				String path = externalStorageFile.getAbsolutePath();
				StatFs stat = new StatFs(path);
				StorageInfo info = new StorageInfo();
				info.availableBlocks = stat.getAvailableBlocks();
				info.availableSpace = stat.getAvailableBlocks() * 1L
						* stat.getBlockSize() / 1024; // 似乎默认单位为KB
				info.totalSpace = stat.getBlockCount() * 1L * stat.getBlockSize()
						/ 1024; // 似乎默认单位为KB
				info.rootPath = path;
				listener.onFsFound(info);
			}
		}

		/**
		 * 浏览fstab文件，提取其中可行可用的存储节点
		 * 
		 * @param listener
		 * @param fstabFile
		 */
		@SuppressWarnings("deprecation")
		private void browseFstabFile(OnFsFoundListener listener, File fstabFile) {
			if (!fstabFile.exists())
				return;
			InputStreamReader reader = null;
			BufferedReader br = null;
			try {
				reader = new InputStreamReader(new FileInputStream(fstabFile),
						"UTF-8");
				br = new BufferedReader(reader);
				String line = br.readLine();
				while (line != null) {
					// Only dev_mount lines are used, and the third whitespace-separated token is
					// the mount point. Example: "dev_mount sdcard /mnt/sdcard auto" gives
					// "/mnt/sdcard".
					if (line.startsWith("dev_mount")) {
						String[] temp = line.split("\\s");
						if (temp != null && temp.length >= 3) {
							String path = temp[2];
							// On Android O and up the path is made absolute and normalized, so
							// "/mnt/sdcard/../sdcard2" becomes "/mnt/sdcard2".
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								Path objPath = Paths.get(path);
								path = objPath.toAbsolutePath().normalize().toString();
							}
							if(!TextUtils.isEmpty(path)) {
								File rootPath = new File(path);
								if (rootPath.canRead() && rootPath.canWrite()) {
									StatFs stat = new StatFs(path);
									StorageInfo info = new StorageInfo();
									info.availableBlocks = stat.getAvailableBlocks();
									info.availableSpace = stat.getAvailableBlocks() * 1L * stat.getBlockSize() / 1024; // 似乎默认单位为KB
									info.totalSpace = stat.getBlockCount() * 1L * stat.getBlockSize() / 1024; // 似乎默认单位为KB
									info.rootPath = path;
									// Mounts reporting zero total size are not passed to the
									// listener.
									if (info.totalSpace > 0) {
										listener.onFsFound(info);
									}
								}
							}
						}
					}
					line = br.readLine();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both wrappers are closed quietly whether reading ended normally or not.
				IoUtils.closeQuietly(reader);
				IoUtils.closeQuietly(br);
			}
		}

	}
	
	

	/**
	 * Plain record of one volume. Space fields hold KB as the scanners compute them, and equality
	 * depends on rootPath alone.
	 */
	public static class StorageInfo {
		/**
		 * Values assigned to diskType by getStorages; a new instance starts at 0, UNKNOWN.
		 */
		public final static int DISK_TYPE_UNKNOWN = 0;
		public final static int DISK_TYPE_EMULATED = 1;
		public final static int DISK_TYPE_REMOVABLE = 2;
		public int availableBlocks;
		public long availableSpace;
		public long totalSpace;
		public String rootPath;
		public int diskType;

		/**
		 * 按空间信息判断两个存储是否可能是同一个
		 * 
		 * @param another
		 * @return
		 */
		public boolean likes(Object another) {
			if (another == null)
				return false;
			else if (!(another instanceof StorageInfo))
				return false;
			StorageInfo ssi = (StorageInfo) another;
			// Treats two entries as one mount seen under two paths when their block and space
			// figures are equal. It requires non-zero availableBlocks, so empty volumes never
			// match.
			return availableBlocks != 0
					&& availableSpace == ssi.availableSpace
					&& availableBlocks == ssi.availableBlocks
					&& totalSpace == ssi.totalSpace;
		}

		@Override
		public boolean equals(Object another) {
			if (another == null)
				return false;
			else if (!(another instanceof StorageInfo))
				return false;
			StorageInfo ssi = (StorageInfo) another;
			// Equal when both paths are null or the strings are equal.
			return rootPath == ssi.rootPath
					|| (rootPath != null && rootPath.equals(ssi.rootPath));
		}

		@Override
		public int hashCode() {
			// A null rootPath hashes as the string "null", which stays consistent with equals.
			return (rootPath + "").hashCode();
		}

	}
	
	
	/**
	 * 内存存储列表
	 */
	private static Map<String, Boolean> sStorageRemovabe = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Rebuilds a path-to-removable map. It clears first, so concurrent readers may briefly see an
	 * empty map.
	 */
	private static void loadStorageVolumneList(Map<String, Boolean> storageRemovabe) {
		storageRemovabe.clear();

		// When persist.sys.switch_storage names "sdcard", the default external directory is the
		// only entry and is marked removable.
		if (getSwitchStorage() != null && "sdcard".equalsIgnoreCase(getSwitchStorage())) {
			storageRemovabe.put(Environment.getExternalStorageDirectory().getAbsolutePath(), true);
			return;
		}

		Object storageManager = getStorageManager(); // StorageManager类
		Method m = null;
		if (storageManager != null) {
			// getDeclaredMethods looks only at the object's own class, and the first method named
			// getVolumeList is used.
			Method[] ms = storageManager.getClass().getDeclaredMethods();
			for (Method mi : ms) {
				if ("getVolumeList".equals(mi.getName())) { // getVolumeList方法
					m = mi;
					break;
				}
			}
		}
		if (m != null) {

			try {
				m.setAccessible(true);
				final Object[] volums = (Object[]) m.invoke(storageManager);

				for (Object sv : volums) {
					// Fields are read directly first; the public getPath and isRemovable methods
					// are tried only for values still missing.
					Field[] fs = sv.getClass().getDeclaredFields(); // StorageVolume成员
					String path = null;
					Boolean mRemovable = null;
					for (Field f : fs) { // StorageVolume类的成员变量
						String name = f.getName();
						if ("mPath".equals(name)) {
							f.setAccessible(true);
							Object p = f.get(sv);
							if (p == null) {
								continue;
							}
							if (p instanceof String) {
								path = (String) p;
							} else if (p instanceof File) {
								path = ((File) p).getAbsolutePath();
							} else {
								AppLogger.d("DEBUG", "Unsupport this type: " + p.getClass());
							}
						}
						/**
						 * 有的rom这个字段为空
						 */
						if ("mRemovable".equals(name)) {
							f.setAccessible(true);
							// Field.get boxes a primitive boolean field, so the cast to Boolean
							// holds.
							mRemovable = (Boolean) f.get(sv);
						}
					}

					if (path == null) {
						try {
							Method getPath = sv.getClass().getMethod("getPath");
							AppLogger.i("vol_debug", "getPath: " + getPath);
							if (getPath != null) {
								getPath.setAccessible(true);
								Object p = getPath.invoke(sv);
								if (p != null && p instanceof String) {
									path = (String) p;
								} else if (p != null && p instanceof File) {
									path = ((File) p).getAbsolutePath();
								} else {
									AppLogger.i("DEBUG",
											"Unsupport this type: " + (p == null ? "Object is null" : p.getClass()));
								}
								AppLogger.i("vol_debug", "path: " + path);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					if (mRemovable == null) {
						try {
							Method isRemovable = sv.getClass().getMethod("isRemovable");
							AppLogger.i("vol_debug", "isRemovable: " + isRemovable);
							if (isRemovable != null) {
								isRemovable.setAccessible(true);
								mRemovable = (Boolean) isRemovable.invoke(sv);
							}
							AppLogger.i("vol_debug", "mRemovable: " + mRemovable);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					// A volume is recorded only when both values were resolved and its path has no
					// "usb".
					if (path != null && mRemovable != null && !path.contains("usb")) {
						storageRemovabe.put(path, mRemovable);
					}
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Three-state cache: -1 not checked, 1 found, 0 absent. The lookup runs once per process, and
	 * absence is cached too.
	 */
	private static boolean checkGetVolumePathsMethod(StorageManager storageManager) {
		if (HAS_GETVOLUMEPATHS_METHOD == 1) {
			return true;
		} else if (HAS_GETVOLUMEPATHS_METHOD == 0) {
			return false;
		}
		
		try {
			Method method = storageManager.getClass().getMethod("getVolumePaths");
			if (Modifier.isPublic(method.getModifiers())) {
				GETVOLUMEPATHS_METHOD = method;
				method.setAccessible(true);
				HAS_GETVOLUMEPATHS_METHOD = 1;
				return true;
			}
		} catch (NoSuchMethodException e) {
			AppLogger.e(TAG, "checkGetVolumePathsMethod exception:", e);
		}

		HAS_GETVOLUMEPATHS_METHOD = 0;
		return false;
	}

	/**
	 * Relies on checkGetVolumePathsMethod having returned true first; otherwise the call fails, is
	 * logged, and null comes back.
	 */
	private static String[] getVolumePathsByInvoke(StorageManager storageManager) {
		try {
			return (String[]) GETVOLUMEPATHS_METHOD.invoke(storageManager);
		} catch (Exception e) {
			AppLogger.e(TAG, "getVolumePathsByInvoke exception:", e);
		}
		return null;
	}

	/**
	 * 根据挂载路径中usbotg出现的位置判断OTG接口的类型<br>
	 * 取值：0 不是OTG，1 第二个路径为usbotg，2 仅第三个路径为usbotg
	 * @param paths
	 * @return
	 */
	private static int getOTGType(String[] paths) {
		// Examples: ["/a", "/b/usbotg", "/c/usbotg"] gives 1, ["/a", "/b", "/c/usbotg"] gives 2,
		// ["/a", "/b/usbotg"] gives 1, and null or shorter arrays without a match give 0.
		if(paths == null) {
			return 0;
		}	
		if(paths.length > 2 && paths[2].contains("usbotg")) {
			return paths[1].contains("usbotg")? 1 : 2;
		}
		
		if(paths.length > 1 && paths[1].contains("usbotg")) {
			return 1;
		}
		
		return 0;
	}
 
	private static boolean initGetExternalStorageStateExtraSd() {
		// Probes once. If either method is missing, getDeclaredMethod throws and the flag becomes
		// false, though getRealSDCardState may already be set.
		if (isCanGetRealSDCardState == null) {
			try {
				Method method = Environment.class.getDeclaredMethod("getRealSDCardState");
				if (method != null) {
					method.setAccessible(true);
					getRealSDCardState = method;
					isCanGetRealSDCardState = true;
					AppLogger.d(TAG, "init getRealSDCardState yes");
				} else {
					AppLogger.d(TAG, "init getRealSDCardState no");
				}

				method = Environment.class.getDeclaredMethod("getRealSDCardDirectory");
				if (method != null) {
					method.setAccessible(true);
					getRealSDCardDirectory = method;
					AppLogger.d(TAG, "init getRealSDCardDirectory yes");
				} else {
					AppLogger.d(TAG, "init getRealSDCardDirectory no");
				}

			} catch (Exception e) {
				isCanGetRealSDCardState = false;
				AppLogger.e(TAG, "init getRealSDCardState|getRealSDCardDirectory exception", e);
			}
		}
		return isCanGetRealSDCardState;
	}

	private static boolean isMountedByGetRealSDCardState() {
		try {
			// Static method invoked with a null receiver; any state other than mounted, compared
			// ignoring case, or any failure gives false.
			String res = (String) getRealSDCardState.invoke(null);
			return Environment.MEDIA_MOUNTED.equalsIgnoreCase(res);
		} catch (Exception e) {
			AppLogger.e(TAG, "isMountedByGetExternalStorageStateExtraSd", e);
		}
		return false;
	}

	private static String getExternalSDCardByGetRealSDCardDirectory() {
		try {
			// Returns the directory only if it exists; otherwise null.
			File sdFile = (File) getRealSDCardDirectory.invoke(null);
			if (sdFile != null) {
				if (sdFile.exists()) {
					return sdFile.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			AppLogger.e(TAG, "getExternalSDCardByGetRealSDCardDirectory", e);
		}
		return null;
	}
	

	/**
	 * 获取机身扩展卡SD卡(external)路径
	 * 
	 * @return 不存在则为null
	 */
	public static String getExternalSDCard() {
		
		Context context = ContextUtil.getContext();
		
		boolean isMtk = false;
		String mount = null;

		// When the Environment methods exist their answer is final: unmounted gives null, and the
		// directory lookup, which is always found with the state method, gives the result.
		if (initGetExternalStorageStateExtraSd()) {
			if (!isMountedByGetRealSDCardState()) {
				return null;
			}
			if (getRealSDCardDirectory != null) {
				return getExternalSDCardByGetRealSDCardDirectory();
			}
		}

		final StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		if(checkGetVolumePathsMethod(storageManager)) {
			AppLogger.d(TAG, "GetVolumePaths");
			final String[] paths = getVolumePathsByInvoke(storageManager);
			final int otgType = getOTGType(paths);
			switch (otgType) {
			// For OTG type 2, persist.sys.emmc picks the opposite sdcard0/sdcard1 path in the same
			// /mnt or /storage style, falling back to the /storage form when the /mnt one is
			// missing; it then continues into case 1.
			case 2:
				AppLogger.d(TAG, "OTGType: 2");
				String emmc = SystemPropertiesProxy.getProperty(context, "persist.sys.emmc");
				AppLogger.d(TAG, "EMMC: " + emmc);
				if(STORAGE_SDCARD1.equals(emmc) || MNT_SDCARD2.equals(emmc)) {
					isMtk = true;
					mount = emmc.startsWith("/mnt/") ? MNT_SDCARD0 : STORAGE_SDCARD0;
					if (!new File(mount).exists()) {
						mount = STORAGE_SDCARD0;
					}
				} else if(STORAGE_SDCARD0.equals(emmc) || MNT_SDCARD.equals(emmc)) {
					isMtk = true;
					mount = emmc.startsWith("/mnt/") ? MNT_SDCARD1 : STORAGE_SDCARD1;
					if (!new File(mount).exists()) {
						mount = STORAGE_SDCARD1;
					}
				}
				// 继续按OTGType 1处理
			case 1:
				AppLogger.d(TAG, "OTGType: 1");
				String fuse = SystemPropertiesProxy.getProperty(context, "persist.sys.fuse");
				AppLogger.d(TAG, "fuse: " + fuse);
				// In case 1, and after case 2, fuse "false" replaces mount with the first volume
				// path, while "true" returns null at once.
				if("false".equals(fuse)) {
					mount = paths[0];
					isMtk = true;
				} else if("true".equals(fuse)){
					return null;
				}
				break;
			case 0:
				// Returns the default external directory only when the platform says it is
				// removable and it appears among the volume paths.
				if (paths != null && paths.length > 0) {
					String mDefMnt = Environment.getExternalStorageDirectory().getAbsolutePath();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						if (!initIsExternalStorageRemovable) {
							try {
								Method method = Environment.class.getMethod("isExternalStorageRemovable");
								if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
									isExternalStorageRemovable = method;
								}
							} catch (Exception e) {
							} finally {
								// Set in finally, so a failed lookup is not retried.
								initIsExternalStorageRemovable = true;
							}
						}

						if (isExternalStorageRemovable != null) {
							try {
								boolean isExternal = (Boolean) isExternalStorageRemovable.invoke(null);

								if (isExternal) {

									for (String p : paths) {
										if (mDefMnt.equals(p)) {
											return p;
										}
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * 对mount路径有效性检查,如果路径是无效挂载盘符，判定为获取无效
		 */
		if (mount != null && !isValidMountPoint(mount)) {
			isMtk = false;
			mount = null;
		}
		
		// Once a branch set isMtk, its mount (or null if missing) is the answer and the scan below
		// is skipped.
		if (isMtk) {
			if(mount != null) {
				if(!new File(mount).exists()) {
					mount = null;
				}
			}
			return mount;
		}
		
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		for (StorageInfo info : infoList) {
			String path = info.rootPath;
			File rootPath = new File(path);
			if (rootPath.exists() && rootPath.isDirectory()) {
				if ("/mnt/sdcard/sdcard2".equals(path)
						|| "/mnt/sdcard/extra_sd".equals(path)) {
					AppLogger.d(TAG, "ODM");
					// Returns the parent "/mnt/sdcard", whereas getInnerSDCard returns the matched
					// nested path itself.
					return "/mnt/sdcard";
				}
			}
		}
		AppLogger.d(TAG, "getExternalSDNullDirectory");
		return  getExternalSDNullDirectory(context);
	}
	
	/**
	 * 查找第一个存在且磁盘类型匹配的存储目录
	 * @param diskType
	 * @return 找不到时为null
	 */
	private static String findSDNullDirectory(int diskType) {
		
		// Unlike findSDDirectory, the path must exist, be a directory and match the type; there is
		// no fallback, so the result may be null.
		FstabReader fsReader = new FstabReader();
		List<StorageInfo> infoList = fsReader.getStorages();
		for (StorageInfo info : infoList) {
			String path = info.rootPath;
			if(path == null) {
				continue;
			}
			File rootPath = new File(path);
			if (rootPath.exists() && rootPath.isDirectory() && info.diskType == diskType) {
				return path;
			}
		}
		return null;
	}

	/**
	 * 查找可移动存储目录
	 * 
	 * @return 不存在则为null
	 */
	private static String getExternalSDNullDirectory(Context context) {
		// 2 equals StorageInfo.DISK_TYPE_REMOVABLE.
		return findSDNullDirectory(2);
	}
	
	
	private static boolean isValidMountPoint(String mountPoint) {
		if (TextUtils.isEmpty(mountPoint)) {
			return false;
		}
		try {
			File rootPath  = new File(mountPoint);
			if (rootPath.exists() && rootPath.isDirectory() && rootPath.canRead() && rootPath.canWrite()) {
				StatFs statFs = new StatFs(mountPoint);
				// The 1L keeps the product in long; any positive total size passes.
				long totalSize = statFs.getBlockCount() * 1L * statFs.getBlockSize() / 1024;
				if (totalSize > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object getStorageManager() {
		try {
			Class storageManagerClass = Class.forName("android.os.storage.StorageManager");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Constructor storageManagerConstructor = storageManagerClass.getConstructor(
						new Class[] { ContentResolver.class, Looper.class });
				return storageManagerConstructor.newInstance(new Object[] {
						ContextUtil.getContext().getContentResolver(), Looper.getMainLooper() });
			} else {
				Constructor storageManagerConstructor = storageManagerClass.getConstructor(new Class[] { Looper.class });
				return storageManagerConstructor.newInstance(new Object[] { Looper.getMainLooper() });
			}
		} catch (Exception e) {
			AppLogger.w(TAG, "getStorageManager reflection issue:" + e.getClass().getName());
			return ContextUtil.getContext().getSystemService(Context.STORAGE_SERVICE);
		}
	}
	
	/**
	 * Reads persist.sys.switch_storage through Build's private getString. Examples: "sdcard,1"
	 * gives "sdcard", while "sdcard,0" and "sdcard" give null.
	 */
	private static String getSwitchStorage() {
		String result = null;
		try {
			Method method = Build.class.getDeclaredMethod("getString", String.class);
			if (method != null) {
				method.setAccessible(true);
				String characteristics = (String) method.invoke(null, "persist.sys.switch_storage");
				if (characteristics != null) {
					String[] sp = characteristics.split(",");
					if (sp.length == 2 && !"0".equals(sp[1])) {
						result = sp[0];
					}
				}
			}
		} catch (Exception e) {
			AppLogger.w(TAG, " getSwitchStorage e : " + e);
		}

		return result;
	}

	/**
	 * 获取首个可用存储的可用空间大小
	 * 
	 * @return 可用空间字节数
	 */
	public static long getFirstAvailableSize() {
		// Returns bytes; the int block figures are widened before multiplying, and StatFs
		// exceptions are not caught here.
		String path = getFirstAvailableStorage();
		if (path == null || "".equals(path)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		final StatFs statFs = new StatFs(path);
		int availBlocks = statFs.getAvailableBlocks();
		int blockSize = statFs.getBlockSize();
		return ((long) availBlocks) * ((long) blockSize);
	}


	/**
	 * 获取sdcard目录
	 * 
	 * @return
	 */
	public static String getSystemDefaultStorage() {
		String sdcardPath = null;

		// Null unless the default storage is mounted and its directory exists.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();

			if (path.exists()) {
				sdcardPath = path.getAbsolutePath();
			}
		}

		return sdcardPath;
	}

	/**
	 * 获取磁盘的可用存储大小
	 * 
	 * @param path
	 * @return
	 */
	public static long getStorageSize(String path) {
		// Bytes from StatFs; any failure is logged and gives 0.
		long availablesize = 0;
		try {
			StatFs statfs = new StatFs(path);
			long nAvailaBlock = statfs.getAvailableBlocks();
			long nBlocSize = statfs.getBlockSize();
			availablesize = nAvailaBlock * nBlocSize;
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.e(TAG, " getStorageSize e : " + e);
		}

		return availablesize;
	}

	/**
	 * Uses the long block count on API 18 and up; older versions widen the int value.
	 */
	@SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
	private static long getBlockCountLong(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockCountLong();
        }

        return statFs.getBlockCount();
	}

	/**
	 * Same version split as getBlockCountLong, for available blocks.
	 */
	@SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
	private static long getAvailableBlocksLong(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong();
        }

        return statFs.getAvailableBlocks();
	}

	/**
	 * Same version split, for block size.
	 */
	@SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
	private static long getBlockSizeLong(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockSizeLong();
        }

        return statFs.getBlockSize();
	}

	/**
	 * 获取单一的存储文件路径。
	 * 
	 * @param context
	 * @param storageSize
	 *            指定存储空间
	 * @return 返回第一适合路径，如果找不到，则返回内部私有目录。
	 */
	public static File getFilesDir(Context context, long storageSize) {
		// storageSize is in bytes. Order: the app's external files dir if mounted and large
		// enough, then the internal files dir, then any external dir found, then internal.
		// Example: need 50 MB, external 20 MB, internal 30 MB: external is returned.
		File expectPath = null;
		// 先从外部空间找
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			expectPath = context.getExternalFilesDir(null);
			// 检查文件路径大小符合要求
			if (expectPath != null) {
				long aviaibleSize = getStorageAvailableSpace(expectPath);
				if (aviaibleSize >= storageSize) {
					return expectPath;
				}
			}
		}

		// 在内部存储路径查找
		File path = context.getFilesDir();
		// A StatFs failure yields -1, which fails this test whenever storageSize is 0 or more.
		long aviaibleSize = getStorageAvailableSpace(path);
		if (aviaibleSize >= storageSize) {
			return path;
		}

		// 如果所有路径均未达到存储大小，则返回最有可能存储的路径
		if (expectPath != null) {
			return expectPath;
		}

		return path;
	}

	/**
	 * 获取存储空间的可用空间大小。
	 * 
	 * @param storage
	 * @return 返回存储空间大小
	 */
	private static long getStorageAvailableSpace(File storage) {
		// A null file gives -1.
		if (storage != null) {
			return getStorageAvailableSpace(storage.getAbsolutePath());
		}

		return -1;
	}

	/**
	 * 获取存储空间的可用空间大小。
	 * 
	 * @param path
	 * @return 返回存储空间大小
	 */
	@SuppressWarnings("deprecation")
	private static long getStorageAvailableSpace(String path) {
		// Uses long getters on API 18 and up. An empty path or an IllegalArgumentException from
		// StatFs gives -1.
		long availableSize = -1;

		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				long blockSize = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
						? statfs.getBlockSize() : statfs.getBlockSizeLong();
				long availableBlocks = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
						? statfs.getAvailableBlocks() : statfs.getAvailableBlocksLong();
				availableSize = blockSize * availableBlocks;
			} catch (IllegalArgumentException e) {
				AppLogger.e(TAG, " getStorageAvailableSpace e : " + e);
			}
		}
		
		return availableSize;
	}

	/**
	 * 判断路径是否位于应用内部私有存储区域(getFilesDir)
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static boolean isInternalFilesDirPath(Context context, String path) {
	    // A plain string prefix test against the app's internal files dir; a null or empty path
	    // gives false.
	    if (!TextUtils.isEmpty(path)) {
	        File file = getInternalFielsDir(context);
	        if (file != null) {
	            return path.startsWith(file.getAbsolutePath());
	        }
	    }
	    
        return false;
	}

	/**
	 * 获取应用的私有存储区域
	 * @param context
	 * @return
	 */
	private static File getInternalFielsDir(Context context) {
	    return context.getFilesDir();
	}

}
