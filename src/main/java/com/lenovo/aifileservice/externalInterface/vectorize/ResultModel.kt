/*
 * Carries the outcome of a vectorize call across a Parcel: a success flag plus an optional error
 * code and message, with the companion holding the known error codes and the CREATOR that rebuilds
 * instances.
 */
package com.lenovo.aifileservice.externalInterface.vectorize

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ResultModel(val result: Boolean, val errorCode: Int?, val errorMessage: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "result: $result errorCode: $errorCode, errorMessage: $errorMessage"
    }

    /**
     * Writes result as 1 or 0, then the error code slot, then the message; createFromParcel must
     * read in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(if (result) 1 else 0)
            // The inner writeInt(1) runs before the outer call, so code 101 is written as 1 then
            // 101, while null becomes a single 0.
            writeInt(if (errorCode == null) 0 else {
            out.writeInt(1)
            errorCode
            })
            writeString(errorMessage)
        }
    }

    class Creator: Parcelable.Creator<ResultModel> {
        override fun createFromParcel(parcel: Parcel): ResultModel {
            return ResultModel(parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else {
                parcel.readInt()
                }, parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ResultModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val DATA_TOKEN_IS_INVALID = 101;// data token失效
        const val TEXT_ID_EXIST = 201; //textId已经存在
        const val NUMBER_OVER_LIMIT = 202; //数量超过限制
        const val VECTORIZE_FAILED = 203; //向量化失败
        const val DELETE_FAILED = 401; //删除失败
        const val TEXT_ID_NOT_EXIST = 301;// textId不存在
        const val UPDATE_FAILED = 302;//更新失败

        @JvmField
        val CREATOR: Parcelable.Creator<ResultModel> = Creator()
    }
}
