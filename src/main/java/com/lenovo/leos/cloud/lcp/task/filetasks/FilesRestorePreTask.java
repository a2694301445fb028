/*
 * Prepares a restore of cloud files before the real transfer starts. It posts the selected file
 * IDs to a download-URL query and parses the reply into files. Each file becomes a SyncData with a
 * local path under destFile, the RENAME strategy and a conflict flag. The entries collect in
 * unFoldPaths, which getSyncData exposes. The static startSync hands such entries to
 * TaskCenterManager together with the network type and the restore type. Failures become result
 * codes: 11 for a full cloud disk, 699 for I/O errors, -5 for other errors and 12000 for nothing
 * to download.
 */
package com.lenovo.leos.cloud.lcp.task.filetasks;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.TaskCenterManager;
import com.lenovo.leos.cloud.lcp.common.TaskParams;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.task.BaseTask;
import com.lenovo.leos.cloud.lcp.task.PreTask;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.sync.impl.LcgFileImpl;
import com.syteza.filemanager.sync.utils.ConflictStrategy;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.net.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

import app.files.FileUtils;
import com.syteza.net.OkHttpFacade;

public class FilesRestorePreTask extends BaseTask implements PreTask {
  
  private static final String TAG = "FilesRestorePreTask";
  
  private Context mContext;
  private Collection<LcgFile> lcgFiles;
  private String destFile;
  
  /**
   * Insertion-ordered, so entries follow the order of the server reply; it is refilled on each
   * successful reply.
   */
  private LinkedHashSet<SyncData<LcgFile, String>> unFoldPaths = new LinkedHashSet<>();
  /**
   * When true, onTaskExecute skips the cloud disk overflow check.
   */
  private Boolean ignoreSpaceIsNotEnough;
  
  public FilesRestorePreTask(Context context, Collection<LcgFile> lcgFiles, String destFile, boolean isPrivate) {
	mContext = context;
	this.lcgFiles = lcgFiles;
	this.destFile = destFile;
	type(MessageCenter.HolderType.FILE);
    // PRIVATE_RESTORE also makes onTaskExecute add the privacy query parameter to the request URL.
    setTaskType(isPrivate? TaskHolder.TaskType.PRIVATE_RESTORE: TaskHolder.TaskType.RESTORE);
    ignoreSpaceIsNotEnough = false;
  }

    public FilesRestorePreTask(Context context, Collection<LcgFile> lcgFiles, String destFile, boolean isPrivate, Boolean ignoreSpaceIsNotEnough) {
        mContext = context;
        this.lcgFiles = lcgFiles;
        this.destFile = destFile;
        type(MessageCenter.HolderType.FILE);
        setTaskType(isPrivate? TaskHolder.TaskType.PRIVATE_RESTORE: TaskHolder.TaskType.RESTORE);
        this.ignoreSpaceIsNotEnough = ignoreSpaceIsNotEnough;
    }
  
  	@Override
  	public boolean alwaysWaiting() {
  		return false;
  	}
  
	@Override
	public boolean checkNet() {
  		return false;
	}
  
	@Override
	public String codeParse(int code) {
  		// 12000 comes from onInterceptExecTask, and from parseResultFromException for a
  		// NullPointerException.
  		if (code == 12000)
  			return "没有下载文件";
  		return super.codeParse(code);
	}
  
	@Override
	public String getExtra() {
  		return null;
	}
	
	public Collection<SyncData<LcgFile, String>> getSyncData() {
  		return unFoldPaths;
	}
	
	@Override
	public String getUUID() {
  		// Built from the current time, so two calls can return different IDs.
  		return String.valueOf(System.currentTimeMillis());
	}
  
	@Override
	public boolean needPersisted() {
  		return false;
	}
	
	@Override
	public void onDisconnected() {
  		AppLogger.debug(TAG,"onDisconnected");
	}
  
	@Override
	public void onInterceptExecTask() {
  		setResult(12000);
	}
  
	@Override
	public void onMobileConnected() {
  		AppLogger.debug(TAG, "onMobileConnected");
	}
  
	@Override
	public void onNotify() {
  		AppLogger.debug(TAG, "onNotify");
	}
	
	@Override
	protected boolean onPreExecute() {
  		// True means there is nothing to restore.
  		boolean ret = lcgFiles == null || lcgFiles.size() == 0;
  		AppLogger.debug(TAG, "onPreExecute $ret");
  		return ret;
	}
	
	
	@Override
	public void onTaskExecute() throws Exception {
      // The disk is refreshed before overflow() is read, so the check uses current usage; on
      // overflow no request is sent.
      if (!ignoreSpaceIsNotEnough && SyncHolder.getLcgDisk() != null) {
          SyncHolder.getLcgDisk().refresh();
          if (SyncHolder.getLcgDisk().overflow()) {
              setResult(11);
              return;
          }
      }
  		long startTime = System.currentTimeMillis();

  		JSONArray lcgFileDts = new JSONArray();
        // Only the file IDs go to the server, as a JSON array of strings.
        for (LcgFile lcgFile : lcgFiles) {
            String encryPathID = lcgFile.getFileId();
            lcgFileDts.put(encryPathID);
        }


		long size = 0;
  		try {
  			// lets the IOException handler below compile
  			if (false) {
  				throw (IOException) null;
  			}
  			String url = "https://files-api.example/clouddiskapi/v1/queryDownloadUrls";
  			// getTaskType() is an int, so it is compared with the enum ordinal.
  			if (getTaskType() == TaskHolder.TaskType.PRIVATE_RESTORE.ordinal()) {
                url = "https://files-api.example/clouddiskapi/v1/queryDownloadUrls" + "?x-app-from=clouddisk-privacy";
            }
  			final PostRequest request = (PostRequest) OkHttpFacade.post(url)
  					.upJson(
  							lcgFileDts);
  			String response = request.executeWithStrResponse();
  			AppLogger.debug(TAG,"/clouddiskapi/v1/queryDownloadUrls cost " + (System.currentTimeMillis() - startTime));
  			List<LcgFile> files = LcgFileImpl.Companion.parseHttpList(response);
  			AppLogger.debug(TAG,"files size " + files.size());
  			// Cleared only after a reply was parsed, so a failed request leaves earlier entries in
  			// place.
  			unFoldPaths.clear();

			for (LcgFile file : files) {
				// Sum of the cloud sizes, used for the space check after the try block.
				size += file.getSize();
				SyncData<LcgFile, String> fileSyncData = new SyncData<>();
				// Every entry uses RENAME instead of the SyncData default of SKIP.
				fileSyncData.op = ConflictStrategy.RENAME;
				String destPath = findDestAbsolutePath(file);
				fileSyncData.source = file;
				fileSyncData.dest = destPath;
				fileSyncData.parentDir = destFile;
				checkConflict(fileSyncData);
				unFoldPaths.add(fileSyncData);
			}
  			AppLogger.debug(TAG,"dest cost " + (System.currentTimeMillis() - startTime));
  		} catch (IOException e) {
  			e.printStackTrace();
  			setResult(699);
  			AppLogger.error(TAG,"onTaskExecute " + e);
  		} catch (Exception e2) {
  			e2.printStackTrace();
  			setResult(-5);
  			AppLogger.error(TAG,"onTaskExecute " + e2);
  		}

  		AppLogger.debug(TAG,"needSpace " + size);
  		// Also runs after a failed request, then with the size summed up to that point (0 if the
  		// request itself failed).
  		FileUtils.checkSpace(new File(destFile), size);
	}

	private void checkConflict(SyncData<LcgFile, String> syncData) {
  		File destFile = new File(syncData.dest);
  		if(destFile.exists()) {
  			String md5 = FileUtils.calcFileMd5(destFile);
  			AppLogger.debug(TAG,destFile + " md5 " + md5);
  			// Set to true only when a local file at the path has the same MD5 as the cloud
  			// checksum; a missing file leaves it false.
  			syncData.isConflict = md5.equalsIgnoreCase(syncData.source.getFileChecksum());
  		}
	}

	/**
	 * Builds the path from the base name, an underscore and the file ID. Example: name
	 * "docs/report.pdf", ID "a1", destFile "/sd/x" gives "/sd/x/report_a1.pdf". The ID keeps names
	 * unique. A null destFile becomes "", so the path starts with "/".
	 */
	private String findDestAbsolutePath(LcgFile lcgFile) {
      if(destFile == null) {
        destFile = "";
      }
      String id = lcgFile.getFileId();
      String name = getLcgFileBaseName(lcgFile.getFileName());
      String fileNameNoExt = getLcgFileNameWithoutExtension(name);
      String fileExt = getLcgFileExtension(name);

      String fileName = fileNameNoExt + "_" + id + fileExt;
      String destAbsolutePath = destFile + "/" + fileName;
      return destAbsolutePath;
	}

	private String getLcgFileBaseName(String name) {
      if (name == null) {
        return "";
      }
      // Takes whichever separator comes last, so both '/' and '\\' are handled.
      int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
      return index >= 0 ? name.substring(index + 1) : name;
	}

	private String getLcgFileExtension(String fileNameWithExt) {
      int index = fileNameWithExt.lastIndexOf(".");
      // index > 0 means a leading dot is not treated as an extension; the returned extension
      // includes the dot.
      String ext = index > 0 ? fileNameWithExt.substring(index) : "";
      return ext.trim();
	}

	private String getLcgFileNameWithoutExtension(String fileNameWithExt) {
      int index = fileNameWithExt.lastIndexOf(".");
      String nameNoExt = index > 0 ? fileNameWithExt.substring(0, index) : "";
      return nameNoExt.trim();
	}

	@Override
	public void onWait() {
  		AppLogger.debug(TAG, "onWait");
  		// Does not stay waiting; it calls forceContinue straight away.
  		forceContinue();
	}
	
	@Override
	public int parseResultFromException(Throwable e) {
  		if(e instanceof NullPointerException) {
  			return 12000;
  		}else  if("USERSPACE_NOT_ENOUGH".equals(e.getMessage())){
  			return 12019;
  		}
  		return super.parseResultFromException(e);
	}
	
	@Override
	public void resolveTrackType(TrackEvent event) {
  	  AppLogger.debug(TAG, "resolveTrackType $event");
	}
	
	@Override
	public void setNetworkEnv(int type) {
  		// Only 0 and 1 are accepted, matching the check in startSync.
  		switch (type) {
  			case 0:
  			case 1:
  				return;
  		}
  		throw new RuntimeException();
	}
	
	@Override
	public void trackEventEnd(TrackEvent event) {
  	  AppLogger.debug(TAG, "trackEventStart $event");
	}
  
	@Override
	public void trackEventStart(TrackEvent event) {
  	  AppLogger.debug(TAG, "trackEventStart $event");	
	}

	/**
	 * @param env : network type, 0 or 1
	 * @param isPrivate : is private restore
	 */
	public static void startSync(Context context, Collection<SyncData<LcgFile,String>> syncDatas, int env, TrackEvent proxyModel, boolean isPrivate) {
        // Invalid types fail before any params are built.
        if(env != 1 && env != 0) {
            throw new RuntimeException("networkType error");
        }
        TaskParams params = new TaskParams.Files(context,proxyModel);
        TaskHolder.TaskType type = isPrivate ? TaskHolder.TaskType.PRIVATE_RESTORE : TaskHolder.TaskType.RESTORE;
        params.setTaskType(type);
        params.setNetworkEnv(env);

        TaskCenterManager.startSync(params,syncDatas);
    }
}
