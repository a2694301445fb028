/*
 * Carries a share command between devices: protocol version, command code, session id, path lists,
 * extra text and result codes, with constants for the known command codes and error codes. It
 * implements both Serializable and Parcelable, and the download error is kept as the first element
 * of retCodes.
 */
package com.syteza.filemanager.smartconnect.biz

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The suppression covers the lint check that a Parcelable class declares a CREATOR field.
 */
@SuppressLint("ParcelCreator")
class ShareHupPackage(
        var ver: String,
        var cmd: String,
        var sid : String,
        var paths : ArrayList<String>?,
        var sharePaths: ArrayList<String>?,
        var extra:  String?,
        var retCodes:  ArrayList<Int>?



        ) : Serializable, Parcelable {
    companion object{

        const val SHAREHUP_VERSION = "1.0.1"
        const val CMD_OPEN_CODE = "5001"
        const val CMD_DOWNLOAD_CODE = "5002"
        const val CMD_EDIT_CODE = "5003"
        const val CMD_UNMOUNT_CODE = "5004"
        const val ERROR_START_CREATE_DIR_FAILED = 1001 // 服务端开启分享没权限创建文件夹
        const val ERROR_SHARE_PARAM_SMP_INVALID = 1002 //5002解析出的smp没在共享中
        const val ERROR_SHARE_CREATE_DIR_FAILED = 1003 // 服务端通知添加共享结果 创建分享文件夹失败
        const val ERROR_SHARE_CREATE_FILE_FAILED= 1004 // 服务端通知添加共享结果 创建分享文件失败
        const val ERROR_SHARE_PARAM_SRP_INVALID= 1005 // 服务端通知添加共享结果 srp在另一个共享中
        const val ERROR_UNSHARE_PARAM_SMP_INVALID= 1006 //服务器取消分享操作 smp不存在共享列表中
        const val ERROR_UNSHARE_DELETE_DIR_FAILED = 1007 // 服务端通知移除共享结果 删除分享文件夹失败
        const val ERROR_UNSHARE_DELETE_FILE_FAILED = 1008 // 服务端通知移除共享结果 删除分享文件失败
        const val ERROR_UNSHARE_PARAM_SMP_NOT_EXIST = 1009 //服务器取消分享操作 smp本身就不存在
        const val ERROR_STOP_DELETE_ROOT_PATH_FAILED = 1010 //服务器停止共享服务成功，删除共享文件夹失败

        const val ERROR_DEVICE_OFFLINE = 1011//远程设备已离线
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the first result code, or 0 when retCodes is null or empty.
     */
    fun getDownloadErrorCode():Int{
        return if(retCodes?.isNotEmpty() == true){
            retCodes!![0]
        }else{
            0
        }
    }
    /**
     * Replaces any existing codes with a one-element list, so a later getDownloadErrorCode returns
     * exactly this value.
     */
    fun setDownloadErrorCode(error:Int){
        retCodes = ArrayList()
        retCodes?.add(error)


    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
