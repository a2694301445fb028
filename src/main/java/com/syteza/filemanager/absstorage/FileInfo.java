/*
 * Holds the attributes of one file or folder as public fields: path, name, size, times, media
 * size, content Uri, search scoring and transfer status. Listing code fills them through the
 * setters. A FileInfo is passed around in three ways. As a Parcelable, the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. As JSON, toJson and fromJson carry
 * only some of the fields. By value, equals identifies a file by its path alone. The tree
 * DocumentFile crosses a Parcel only as its Uri and is rebuilt when read.
 */
package com.syteza.filemanager.absstorage;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.sync.LcgFile;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo implements Parcelable {
   public long id;
   public boolean isDir;
   public boolean isHidden;
   public boolean isLocked = false;
   public String fileName;
   public String filePath;
   public long fileSize;
   public long modifiedTimeMillis;
   public boolean flagged;
   public int mediaType;
   public long videoTime;
   public boolean isVideo;      // set by the media lists; not parcelled.
   public int width;
   public int height;
   public Uri url;
   public String mimeType;
   public Boolean selected;     // if the file is selected.
   public String sourceName;
   /**
    * Search ranking value; it is carried in a Parcel but is not written to JSON.
    */
   protected double score;
   /**
    * -1 means no search source has been set; both constructors start it there.
    */
   public int searchSource;
   /**
    * Not written to a Parcel or to JSON, so it is null after either round trip.
    */
   public DocumentFile documentFile;
   /**
    * Crosses a Parcel only as its tree Uri; a null document is written as a null Uri and stays
    * null when read.
    */
   public DocumentFile treeDocument;
   public double similarity;
   /**
    * Not parcelled, so a copy read back from a Parcel starts as IDLE again.
    */
   protected LcgFile.FileStatus status = LcgFile.FileStatus.IDLE;
   protected double progress;   // transfer progress (0..100) while the file is uploaded; not parcelled.

   public FileInfo() {
      height = 0;
      width = 0;
      searchSource = -1;
      similarity = 0;
   }


   public FileInfo(String filepath) {
      this.filePath = filepath;
      height = 0;
      width = 0;
      searchSource = -1;
      similarity = 0;
   }

   /****
    * Parcelable Interface
    ***/
   protected FileInfo(Parcel in) {
      // Reads must match writeToParcel in order and type. Height comes before width in both, and
      // each boolean travels as one byte where nonzero means true.
      id = in.readLong();
      isDir = in.readByte() != 0;
      isHidden = in.readByte() != 0;
      isLocked = in.readByte() != 0;
      fileName = in.readString();
      filePath = in.readString();
      fileSize = in.readLong();
      modifiedTimeMillis = in.readLong();
      flagged = in.readByte() != 0;
      mediaType = in.readInt();
      videoTime = in.readLong();
      height = in.readInt();
      width = in.readInt();
      url = in.readParcelable(Uri.class.getClassLoader());
      mimeType = in.readString();
      sourceName = in.readString();
      score = in.readDouble();
      Uri treeUri = in.readParcelable(Uri.class.getClassLoader());
      if (treeUri != null) {
         // Rebuilds the document with the application context from ContextUtil, so that context
         // must be available when the Parcel is read.
         treeDocument = DocumentFile.fromTreeUri(ContextUtil.getContext(), treeUri);
      }
      searchSource = in.readInt();
      similarity = in.readDouble();
   }

   public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
      @Override
      public FileInfo createFromParcel(Parcel in) {
         return new FileInfo(in);
      }

      @Override
      public FileInfo[] newArray(int size) {
         return new FileInfo[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   public double getScore() {
      return score;
   }

   @Override
   public boolean equals(Object obj) {
      // The same instance counts as equal first. Otherwise only filePath decides, so two different
      // objects with a null path are never equal.
      if (super.equals(obj)) {
         return true;
      }
      if (!(obj instanceof FileInfo)) {
         return false;
      }
      String objFilePath = ((FileInfo)obj).filePath;
      if (objFilePath == null || !objFilePath.equals(filePath)) {
         return false;
      }
      return true;
   }

   public LcgFile.FileStatus getStatus() {
      return status;
   }

   public void setScore(double score) {
      this.score = score;
   }

   public void setStatus(LcgFile.FileStatus status) {
      this.status = status;
   }

   public double getProgress() {
      return progress;
   }

   public void setProgress(double progress) {
      this.progress = progress;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The order of these writes is the layout that FileInfo(Parcel) reads back; a new field must
      // go at the same position in both.
      dest.writeLong(id);
      dest.writeByte((byte) (isDir ? 1 : 0));
      dest.writeByte((byte) (isHidden ? 1 : 0));
      dest.writeByte((byte) (isLocked ? 1 : 0));
      dest.writeString(fileName);
      dest.writeString(filePath);
      dest.writeLong(fileSize);
      dest.writeLong(modifiedTimeMillis);
      dest.writeByte((byte) (flagged ? 1 : 0));
      dest.writeInt(mediaType);
      dest.writeLong(videoTime);
      dest.writeInt(height);
      dest.writeInt(width);
      dest.writeParcelable(url, flags);
      dest.writeString(mimeType);
      dest.writeString(sourceName);
      dest.writeDouble(score);
      // Only the tree document's Uri is sent; documentFile, status and selected are not written.
      Uri treei = treeDocument == null? null : treeDocument.getUri();
      dest.writeParcelable(treei, flags);
      dest.writeInt(searchSource);
      dest.writeDouble(similarity);
   }

   @Override
   public String toString() {
      return "FileInfo [id=" + id + ", fileName=" + fileName + ", filePath=" + filePath + "]";
   }

   /**
    * Leaves out isLocked, flagged, mediaType, videoTime, score and both documents. A null url is
    * written as an empty string. Returns null if any put throws; JSONObject rejects a NaN or
    * infinite similarity, for example.
    */
   public JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put("id", id);
         jsonObject.put("isDir", isDir);
         jsonObject.put("isHidden", isHidden);
         jsonObject.put("width",width);
         jsonObject.put("height", height);
         jsonObject.put("fileSize", fileSize);
         jsonObject.put("fileName", fileName);
         jsonObject.put("filePath", filePath);
         jsonObject.put("modifiedTimeMillis", modifiedTimeMillis);
         jsonObject.put("url", url == null? "" : url.toString());
         jsonObject.put("mimeType", mimeType);
         jsonObject.put("sourceName", sourceName);
         jsonObject.put("searchSource", searchSource);
         jsonObject.put("similarity", similarity);
      } catch (JSONException e) {
         e.printStackTrace();
         return null;
      }
      return jsonObject;
   }

   /**
    * Missing keys take the optX defaults: 0, false, an empty string, and NaN for similarity. If
    * the text cannot be parsed, the stack trace is printed and a fresh FileInfo with constructor
    * defaults (searchSource -1) is returned rather than null.
    */
   public static FileInfo fromJson(String jsonString) {
      FileInfo info = new FileInfo();
      try {
         JSONObject jsonObject = new JSONObject(jsonString);
         info.id = jsonObject.optLong("id");
         info.isDir = jsonObject.optBoolean("isDir");
         info.isHidden = jsonObject.optBoolean("isHidden");

         info.width = jsonObject.optInt("width");
         info.height = jsonObject.optInt("height");

         info.fileSize = jsonObject.optLong("fileSize");
         info.fileName = jsonObject.optString("fileName");
         info.modifiedTimeMillis = jsonObject.optLong("modifiedTimeMillis");
         info.videoTime = jsonObject.optLong("videoTime");
         String uri = jsonObject.optString("url");
         // Turns the empty string that toJson writes for a null url back into null.
         info.url = TextUtils.isEmpty(uri)? null : Uri.parse(uri);
         info.mimeType = jsonObject.optString("mimeType");
         info.filePath = jsonObject.optString("filePath");
         info.sourceName = jsonObject.optString("sourceName");
         info.searchSource = jsonObject.optInt("searchSource");
         info.similarity = jsonObject.optDouble("similarity");
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return info;
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public void setFilePath(String filePath) {
      this.filePath = filePath;
   }

   public void setFileId(long id) {
      this.id = id;
   }

   public void setUri(Uri uri) {
      this.url = uri;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   public void setFolder(boolean isDir) {
      this.isDir = isDir;
   }

   /** For a folder, mediaType carries the number of its visible children. */
   public void setChildCount(int count) {
      this.mediaType = count;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
   }

   public void setLastModifyTime(long modifiedTimeMillis) {
      this.modifiedTimeMillis = modifiedTimeMillis;
   }

   /** flagged marks a file that has a thumbnail. */
   public void setThumbFile(boolean hasThumb) {
      this.flagged = hasThumb;
   }

   public void setSearchSource(int searchSource) {
      this.searchSource = searchSource;
   }

   public void setSimilarity(double similarity) {
      this.similarity = similarity;
   }
}
