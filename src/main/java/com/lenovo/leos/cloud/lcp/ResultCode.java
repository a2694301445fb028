/*
 * Represents the outcome of an operation as an integer code plus an optional description, and
 * holds the set of code constants the program uses. Server status strings are turned into codes
 * through the static errorMap. Caught exceptions become codes through parseResultFromException,
 * and codes become short labels through codeParse. isSuccess, needUnlock and isNeedPolicy each
 * sort the current code into a group. The object passes between Android components as a
 * Parcelable, so its write order and read order must stay in step.
 */
package com.lenovo.leos.cloud.lcp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Codes fall into numeric bands: negatives for cancel, pause and similar stops; small positives
 * for local errors; 400–505 matching HTTP statuses; 601–699 for network failures; 10002–10014 for
 * sync; 11000–11102 for the photo API; and 12000–12025 for file storage.
 */
public class ResultCode implements Parcelable {
	/**
	 * Current code. It defaults to 0, which equals RESULT_OK, so a ResultCode built with the
	 * no-argument constructor counts as success until something sets it.
	 */
	protected int result;
	/**
	 * Free-text description. It is null unless a constructor or subclass sets it, and it is
	 * written to the parcel after result.
	 */
	protected String codeDesc;
	public final static int RESULT_OK = 0;
	public final static int RESULT_TASK_OK_NO_OPERATE = 100;
	public final static int RESULT_TASK_OK_NO_DATA = 110;
	public final static int RESULT_TRACK_ERROR = 1;
	public final static int RESULT_ERROR = 2;
	public final static int RESULT_NOT_SPECIFIED_NETWORK = 3;
	public final static int RESULT_ERROR_AUTHORIZATION = 4;
	public final static int RESULT_ERROR_SERVER = 5;
	public final static int RESULT_ERROR_NETWORK_UNKNOWN_HOST = 6;
	public final static int RESULT_ERROR_DISK_FULL = 7;
	public final static int RESULT_ERROR_FILE_NOT_FOUND = 8;
	public final static int RESULT_DOC_FILE_NOT_FOUND = 9;
	public final static int RESULT_ERROR_NO_PERMISSION_WRITE_SMS = 10;
	public final static int RESULT_ERROR_NO_SPACE = 11;
	public final static int RESULT_ERROR_EXCEED = 12;
	public final static int RESULT_ERROR_FORMAT = 13;
	public final static int RESULT_ERROR_COMPRESS = 14;
	public final static int RESULT_ERROR_TASK_START_FAILED = 15;
	public final static int RESULT_ERROR_DECOMPRESS = 16;
	public final static int RESULT_ERROR_NONE_DATA = 17;
	public final static int RESULT_ERROR_MOVE_IMAGE = 18;
	public final static int RESULT_ERROR_FILE_NAME_ERROR = 19;
	public final static int RESULT_ERROR_PERMISSION_DENIED = 20;
	public final static int RESULT_ERROR_RECOVER_IMAGE = 21;
	public final static int RESULT_ERROR_JSON_FORMAT_ERROR = 22;
	public final static int RESULT_ERROR_IMAGE_UPLOAD_INVALID_FILE_SIZE = 25;
	/**
	 * Each value equals the HTTP status number it is named after, so a response status can be
	 * compared with it directly.
	 */
	public final static int RESULT_ERROR_HTTP_400 = 400;
	public final static int RESULT_ERROR_HTTP_401 = 401;
	public final static int RESULT_ERROR_HTTP_403 = 403;
	public final static int RESULT_ERROR_HTTP_404 = 404;
	public final static int RESULT_ERROR_HTTP_405 = 405;
	public final static int RESULT_ERROR_HTTP_407 = 407;
	public final static int RESULT_ERROR_HTTP_500 = 500;
	public final static int RESULT_ERROR_HTTP_501 = 501;
	public final static int RESULT_ERROR_HTTP_502 = 502;
	public final static int RESULT_ERROR_HTTP_503 = 503;
	public final static int RESULT_ERROR_HTTP_504 = 504;
	public final static int RESULT_ERROR_HTTP_505 = 505;
	
	public final static int RESULT_ERROR_CLIENT_WRITE_DB = 201;
	public final static int RESULT_ERROR_CLIENT_NOT_SURPPORT = 202;
	public final static int RESULT_ERROR_CLIENT_POWER_LEVEL = 203;
	
	public final static int RESULT_ERROR_PHOTOAPI_INIT_UNKNOWN_ERROR = 11101;
	public final static int RESULT_ERROR_PHOTOAPI_INIT_INNER_EXCEPTION = 11102;
	
	/**
	 * Start and end of the upload error band, 11000 to 11050; the named upload errors 11001–11011
	 * lie inside it.
	 */
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_ERROR_START = 11000;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_TYPE_ERROR = 11001;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_PARAM_ERROR = 11002;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_LOCALCHECKFILE_ERROR = 11003;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_IO_ERROR = 11004;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_NETDISK_ERROR = 11005;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_NETDISK_CALLBACK_ERROR = 11006;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_INNER_EXCEPTION = 11007;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_CHECKSUM_ERROR = 11008;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_USERSPACE_NO_ENOUGH = 11009;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_ALBUM_NUM_EXCEED_MAXIMUM_LIMIT = 11010;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_TOKEN_ERROR = 11011;
	/**
	 * Shares the value 11000 with the band start, so a check for the unknown upload error also
	 * matches the start marker.
	 */
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_UNKNOWN_ERROR = RESULT_ERROR_PHOTOAPI_UPLOAD_ERROR_START;
	public final static int RESULT_ERROR_PHOTOAPI_UPLOAD_ERROR_END = 11050;
	
	/**
	 * Negative codes mark runs that stopped without failing. isNeedPolicy treats -1, -2 and -3 as
	 * not needing a policy.
	 */
	public final static int RESULT_CANCEL  = -1;
	public final static int RESULT_USER_CANCEL = -2;
	public final static int RESULT_USER_PAUSE = -3;
	public final static int RESULT_NEED_SPECIFIED_NETWORK = -4;
	public final static int RESULT_ERROR_BIZ = -5;
	public final static int RESULT_ERROR_SAME_PHOTO = -6;
	
	/**
	 * Generic network code at the top of the band. parseResultFromException produces the specific
	 * codes 602–604, 606 and 607 from exception types.
	 */
	public final static int RESULT_ERROR_NETWORK = 699;
	public final static int RESULT_ERROR_NETWORK_CONNECT_HOST = 601;
	public final static int RESULT_ERROR_NETWORK_SOCKET = 602;
	public final static int RESULT_ERROR_NETWORK_SOCKET_TIMEOUT = 603;
	public final static int RESULT_ERROR_NETWORK_CONNECT_TIMEOUT = 604;
	public final static int RESULT_ERROR_NETWORK_NO_RESPONSE = 605;
	public final static int RESULT_ERROR_NETWORK_CONNECT = 606;
	public final static int RESULT_ERROR_NETWORK_SSLEXCEPTION = 607;
	
	public final static int RESULT_ERROR_CLOUD_OVER_DELETE = 10003;
	public final static int RESULT_ERROR_CLOUD_RECOVER_FAILED = 10004;
	public final static int RESULT_ERROR_COMMUNICATE_PROVIDER = 10009;
	public final static int RESULT_ERROR_FETCH_VERSION = 10014;
	public final static int RESULT_ERROR_NEW_USER = 10013;
	public final static int RESULT_ERROR_LOCAL_OVER_DELETE = 10002;
	public final static int RESULT_ERROR_LOCAL_CONTACT_ZERO = 10010;
	public final static int RESULT_ERROR_LOCAL_RECOVER_FAILED = 10011;
	public final static int RESULT_ERROR_QUERY_CLOUD_FAILED = 10005;
	public final static int RESULT_ERROR_INSERT_CLOUD_FAILED = 10006;
	public final static int RESULT_ERROR_INSERT_PHOTO_FAILED = 10007;
	public final static int RESULT_ERROR_INSERT_GROUP_FAILED = 10008;
	public final static int RESULT_ERROR_VALIDATE = 10012;
	
	/**
	 * Has the same value as RESULT_ERROR_HTTP_405, so the number 405 alone cannot tell these two
	 * apart.
	 */
	public static final int RESULT_ERROR_PHOTO_NO_ALBUM = 405;
	
	public final static int RESULT_ERROR_NETDISK_AUTH_UPLOAD_FAILED = 1000;
	public final static int RESULT_ERROR_NETDISK_UPLOAD_FAILED_IRREGULAR_CHARS = 1001;
	
	public final static int RESULT_ERROR_NO_PATH = 12000;
	public final static int RESULT_ERROR_MULTIPLE_DEST = 12001;
	public final static int RESULT_ERROR_BAD_PARENTDIR = 12002;
	public final static int RESULT_ERROR_NAME_INVALID = 12003;
	public final static int RESULT_ERROR_NAME_CONFLICT = 12004;
	public final static int RESULT_ERROR_SERVER_INNER_ERROR = 12005;
	public final static int RESULT_ERROR_REQUEST_PARAM_ERROR = 12006;
	public final static int RESULT_ERROR_SIGNATURE_INVALID = 12007;
	public final static int RESULT_ERROR_URL_EXPIRED = 12008;
	public final static int RESULT_ERROR_FILE_CHECKSUM_ERROR = 12009;
	public final static int RESULT_ERROR_OSS_STORE_ERROR = 12010;
	public final static int RESULT_ERROR_CALLBACK_ERROR = 12011;
	public final static int RESULT_ERROR_FILE_NOT_EXIST_OR_IS_DIRECTORY = 12012;
	public final static int RESULT_ERROR_FILE_NOT_UPLOADING_URL = 12013;
	public final static int RESULT_ERROR_FILE_UPLOADING_IO = 12014;
	public final static int RESULT_ERROR_FILE_DOWNLOAD_IO = 12015;
	public final static int RESULT_ERROR_FILE_DOWNLOAD_FAILED = 12016;
	public final static int RESULT_ERROR_FILE_RESPONSE_JSON_EX = 12017;
	public final static int RESULT_ERROR_FILE_SKIP = 12018;
	public final static int RESULT_USERSPACE_NOT_ENOUGH = 12019;
	public final static int RESULT_FILE_MD5_NEED = 12020;
	public final static int RESULT_FILE_SIZE_OUT_OF_BOUNDS = 12021;
	public final static int RESULT_FILE_TO_MANY = 12022;
	public final static int RESULT_FILE_TO_SMALL = 12023;
	public final static int RESULT_ZIP_FILE_IS_ENCRYPTED = 12025;
	
	/**
	 * Status strings that errorMap translates into codes; every string in this group, from SUCCESS
	 * to ZIP_FILE_IS_ENCRYPTED, has a map entry.
	 */
	public final static String SUCCESS = "SUCCESS";
	public final static String NAME_INVALID = "NAME_INVALID";
	public final static String NAME_CONFLICT = "NAME_CONFLICT";
	public final static String SERVER_INNER_ERROR = "SERVER_INNER_ERROR";
	public final static String REQUEST_PARAM_ERROR = "REQUEST_PARAM_ERROR";
	public final static String SIGNATURE_INVALID = "SIGNATURE_INVALID";
	public final static String URL_EXPIRED = "URL_EXPIRED";
	public final static String FILE_CHECKSUM_ERROR = "FILE_CHECKSUM_ERROR";
	public final static String OSS_STORE_ERROR = "OSS_STORE_ERROR";
	public final static String CALLBACK_ERROR = "CALLBACK_ERROR";

	public final static String FILE_NOT_EXIST_OR_IS_DIRECTORY = "FILE_NOT_EXIST_OR_IS_DIRECTORY";
	public final static String FILE_NOT_UPLOADING_URL = "FILE_NOT_UPLOADING_URL";
	public final static String FILE_UPLOADING_IO = "FILE_UPLOADING_IO";
	public final static String FILE_DOWNLOAD_IO = "FILE_DOWNLOAD_IO";
	public final static String FILE_DOWNLOAD_FAILED = "FILE_DOWNLOAD_FAILED";
	public final static String FILE_RESPONSE_JSON_EX = "FILE_RESPONSE_JSON_EX";
	public final static String FILE_SKIP = "FILE_SKIP";
	public final static String USERSPACE_NOT_ENOUGH = "USERSPACE_NOT_ENOUGH";
	public final static String FILE_MD5_NEED = "FILE_MD5_NEED"; 
	public final static String FILE_SIZE_OUT_OF_BOUNDS= "FILE_SIZE_OUT_OF_BOUNDS"; 
	public final static String ZIP_FILE_IS_ENCRYPTED= "ZIP_FILE_IS_ENCRYPTED"; 

	/**
	 * These two strings have no entry in errorMap, so looking them up there returns null.
	 */
	public final static String OPERATION_UNSUPPORT_IO_FAT32_4G = "OPERATION_UNSUPPORT_IO_FAT32_4G";
	public final static String OPERATION_NO_SPACE_CONFIRM = "OPERATION_NO_SPACE_CONFIRM";

	/**
	 * Filled once by the static block when the class loads. For example,
	 * errorMap.get("URL_EXPIRED") gives 12008, while a string not listed gives null, which throws
	 * if unboxed straight into an int.
	 */
	protected static Map<String, Integer> errorMap = new HashMap<String, Integer>();
	static {
		errorMap.put(NAME_INVALID, RESULT_ERROR_NAME_INVALID);
		// Maps a success response to 0, so a translated success then passes isSuccess.
		errorMap.put(SUCCESS,RESULT_OK);
		errorMap.put(NAME_CONFLICT, RESULT_ERROR_NAME_CONFLICT);
		errorMap.put(SERVER_INNER_ERROR, RESULT_ERROR_SERVER_INNER_ERROR);
		errorMap.put(REQUEST_PARAM_ERROR, RESULT_ERROR_REQUEST_PARAM_ERROR);
		errorMap.put(SIGNATURE_INVALID, RESULT_ERROR_SIGNATURE_INVALID);
		errorMap.put(URL_EXPIRED, RESULT_ERROR_URL_EXPIRED);
		errorMap.put(FILE_CHECKSUM_ERROR, RESULT_ERROR_FILE_CHECKSUM_ERROR);
		errorMap.put(OSS_STORE_ERROR, RESULT_ERROR_OSS_STORE_ERROR);
		errorMap.put(CALLBACK_ERROR, RESULT_ERROR_CALLBACK_ERROR);

		errorMap.put(FILE_NOT_EXIST_OR_IS_DIRECTORY, RESULT_ERROR_FILE_NOT_EXIST_OR_IS_DIRECTORY);
		errorMap.put(FILE_NOT_UPLOADING_URL, RESULT_ERROR_FILE_NOT_UPLOADING_URL);
		errorMap.put(FILE_UPLOADING_IO, RESULT_ERROR_FILE_UPLOADING_IO);
		errorMap.put(FILE_DOWNLOAD_IO, RESULT_ERROR_FILE_DOWNLOAD_IO);
		errorMap.put(FILE_DOWNLOAD_FAILED, RESULT_ERROR_FILE_DOWNLOAD_FAILED);
		errorMap.put(FILE_RESPONSE_JSON_EX, RESULT_ERROR_FILE_RESPONSE_JSON_EX);
		errorMap.put(FILE_SKIP, RESULT_ERROR_FILE_SKIP);

		errorMap.put(USERSPACE_NOT_ENOUGH, RESULT_USERSPACE_NOT_ENOUGH);
		errorMap.put(FILE_MD5_NEED, RESULT_FILE_MD5_NEED); 
		errorMap.put(FILE_SIZE_OUT_OF_BOUNDS, RESULT_FILE_SIZE_OUT_OF_BOUNDS); 
		errorMap.put(ZIP_FILE_IS_ENCRYPTED, RESULT_ZIP_FILE_IS_ENCRYPTED); 
	}

	/**
	 * Leaves result at 0 and codeDesc at null, so the new object reports success.
	 */
	public ResultCode() {
	}

	public ResultCode(int code, String desc) {
		this.result = code;
		this.codeDesc = desc;
	}
	
	/**
	 * True only for exactly 0; every cancel, pause or error code returns false.
	 */
	public boolean isSuccess() {
		return result == RESULT_OK;
	}
	
	/**
	 * True for 0, -1, -2, 1, 2 and 3; false for pause (-3) and for every more specific error, for
	 * example 603 for a socket timeout.
	 */
	public boolean needUnlock() {
		return result == RESULT_OK || result == RESULT_USER_CANCEL
				|| result == RESULT_TRACK_ERROR || result == RESULT_ERROR || result == RESULT_NOT_SPECIFIED_NETWORK
				|| result == RESULT_CANCEL;
	}
	
	/**
	 * Maps eleven codes to labels using the val argument, not the result field. Any other code
	 * falls through the switch and returns the empty string; for example, codeParse(603) returns
	 * "".
	 */
	protected String codeParse(int val) {
		String ret = "";
		switch (val) {
		case ResultCode.RESULT_NOT_SPECIFIED_NETWORK:
			ret = "NOT_SPECIFIED_NETWORK";
			break;
		case ResultCode.RESULT_ERROR:
			ret = "UNKNOWN_ERROR";
			break;
		case ResultCode.RESULT_ERROR_AUTHORIZATION:
			// Some labels are Chinese-language text rather than constant-style names, so the
			// returned strings mix both forms.
			ret = "账号认证失败";
			break;
		case ResultCode.RESULT_ERROR_NETWORK_UNKNOWN_HOST:
			ret = "网络错误";
			break;
		case ResultCode.RESULT_ERROR_FILE_NOT_FOUND:
			ret = "文件不存在";
			break;
		case ResultCode.RESULT_ERROR_DISK_FULL:
			ret = "备份出错，请确定DISK是否已满";
			break;
		case ResultCode.RESULT_CANCEL:
			ret = "CANCEL";
			break;
		case ResultCode.RESULT_OK:
			ret = "OK";
			break;
		case ResultCode.RESULT_TRACK_ERROR:
			ret = "TRACK_ERROR";
			break;
		case ResultCode.RESULT_USER_CANCEL:
			ret = "USER_CANCEL";
			break;
		case ResultCode.RESULT_USER_PAUSE:
			ret = "PAUSE";
			break;
		}
		return ret;
	}
	

	/**
	 * False for 0, -1, -2, -3 and 1, and true for every other code. That includes 2 and 3, for
	 * which needUnlock is also true, so the two checks overlap but are not opposites.
	 */
	protected boolean isNeedPolicy() {
		return !(result == RESULT_OK || result == RESULT_CANCEL
				|| result == RESULT_USER_CANCEL || result == RESULT_USER_PAUSE
				|| result == RESULT_TRACK_ERROR);
	}
	
	/**
	 * Picks a code from the exception type and returns it without changing result. The most
	 * specific known type wins, an IOException is unwrapped through its cause, and otherwise the
	 * current result is kept, with 0 raised to RESULT_ERROR.
	 */
	protected int parseResultFromException(Throwable e) {
		int ret;
		
		if (e instanceof FileNotFoundException) {
			ret = ResultCode.RESULT_ERROR_FILE_NOT_FOUND;
		} else if (e instanceof ConnectException) {
			ret = ResultCode.RESULT_ERROR_NETWORK_CONNECT;
		} else if (e instanceof UnknownHostException) {
			// UnknownHostException and the types tested below are IOException subclasses, so each
			// must come before the generic IOException branch.
			ret = ResultCode.RESULT_ERROR_NETWORK_UNKNOWN_HOST;
		} else if (e instanceof SocketException) {
			ret = ResultCode.RESULT_ERROR_NETWORK_SOCKET;
		} else if (e instanceof SocketTimeoutException) {
			ret = ResultCode.RESULT_ERROR_NETWORK_SOCKET_TIMEOUT;
		}else if (e instanceof ConnectTimeoutException) {
			ret = ResultCode.RESULT_ERROR_NETWORK_CONNECT_TIMEOUT;
		} else if (e instanceof SSLException) {
			ret = ResultCode.RESULT_ERROR_NETWORK_SSLEXCEPTION;
		} else if (e instanceof IOException && e.getCause() != null) {
			ret = parseResultFromException(e.getCause());
		} else {
			// Reached for unmatched types and for a null argument, since instanceof is false on
			// null. With result 0 this gives 2; with result 5 it keeps 5.
			ret = result == ResultCode.RESULT_OK ? ResultCode.RESULT_ERROR : result;
		}
		
		return ret;
	}

	/**
	 * No file descriptors are written to the parcel, so no content flags are set.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the int first and then the string; the Parcel constructor reads them back in the
		// same order, so the two must change together.
		dest.writeInt(result);
		dest.writeString(codeDesc);
	}


	/**
	 * Protected so subclasses can read the same two leading fields before reading any of their
	 * own.
	 */
	protected ResultCode(Parcel source) {
		result = source.readInt();
		codeDesc = source.readString();
	}

	/**
	 * The Parcelable contract requires this static CREATOR for unmarshalling. It always builds a
	 * plain ResultCode, whatever type was written.
	 */
	public final static Parcelable.Creator<ResultCode> CREATOR =
		new Parcelable.Creator<ResultCode>() {
				public ResultCode createFromParcel(Parcel source) {
					return new ResultCode(source);
				}
		
				// Returns an array of the requested size whose slots are all null.
				public ResultCode[] newArray(int size) {
					return new ResultCode[size];
				}
		};
}
