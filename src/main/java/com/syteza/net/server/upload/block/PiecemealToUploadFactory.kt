/*
 * Cuts a file into numbered byte ranges (FilePiece) for piecewise upload, and reads raw bytes back
 * from any offset. Both splitFile overloads turn the wanted block size into an even piece size,
 * optionally capped at MAX_BLOCK_COUNT pieces. They then walk the file adding that size and clamp
 * the last piece to the file's last byte. The offset overload first puts the bytes before the
 * offset in piece 1. getBlock does not depend on the split.
 */
package com.syteza.net.server.upload.block

import android.util.SparseArray
import com.syteza.net.utils.NetLogger
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigDecimal
import kotlin.math.ceil

/**
 * Splits files into pieces for upload.
 * @see getBlock
 */
object PiecemealToUploadFactory {
    val TAG = javaClass.simpleName
    const val SUPFM_FILE_BLOCK_SIZE = 5242880L
    const val FILE_BLOCK_SIZE = 10485760L
    /**
     * Cap on piece count when hasBlockCountLimit is true; bigger files get bigger pieces, not more
     * of them.
     */
    const val MAX_BLOCK_COUNT = 100

    /**
     * Splits from fileOffset to the end into pieces keyed from index 1 with inclusive start and
     * end; missing file or an offset at or past the end gives an empty array.
     */
    fun splitFile(file: File, fileOffset: Long = 0, blockSize: Long = FILE_BLOCK_SIZE, hasBlockCountLimit: Boolean = true): SparseArray<FilePiece> {
        if (!file.exists()) return SparseArray(0)
        val splitLen = file.length() - fileOffset
        if(splitLen <= 0){
            //fileStart is out of file range
            NetLogger.e(TAG, "fileStart is out of file range")
            return SparseArray(0);
        }
        val blockArray = SparseArray<FilePiece>()
        if(fileOffset > 0){
            // The pieces computed below therefore start at index 2.
            blockArray.put(1, FilePiece(file, 0, fileOffset - 1, 1));
        }
        // Example: 26214400 bytes with the default 10485760 gives ceil(2.5) = 3; below 1 becomes
        // 1, and with the limit 205 is capped at 100.
        var desiredCount = ceil((splitLen.toFloat() / blockSize).toDouble()).toFloat()
        val blockCount = if (hasBlockCountLimit) MAX_BLOCK_COUNT.toFloat().coerceAtMost(desiredCount.let { if(it < 1) 1f else it }) else desiredCount.let { if(it < 1) 1f else it }
        // Rounds up so the pieces cover everything: 26214400 / 3 gives 8738134.
        val bs = ceil(BigDecimal(splitLen.toDouble() / blockCount.toDouble()).toDouble())
        val realBlockSize =  bs.toLong()
        // All of it fits in one piece, so the loop is skipped.
        if(splitLen <= realBlockSize){
            if(fileOffset > 0){
                val piece = FilePiece(file, fileOffset, file.length() - 1, 2);
                blockArray.put(2, piece)
                NetLogger.d(TAG + "-splitFile, fileStart:" + fileOffset + ", pieceSize:" + "2" + ", info:" + blockArray)
            } else {
                val piece = FilePiece(file, 0, file.length() - 1, 1)
                blockArray.put(1, piece)
            }
            return blockArray
        }
        NetLogger.d(
            TAG + "-splitFile, fileStart : " + fileOffset
                    + ", splitLength : " + splitLen + ""
                    + ", desiredCount : " + desiredCount + ""
                    + ", blockCount : " + blockCount
                    + ", realBlockSize : " + realBlockSize
                    + ", file.length() : " + file.length()
                    + ", bs : " + bs,
        )
        // start holds the previous piece's end, so offset - 1 makes the first loop piece begin
        // exactly at fileOffset.
        var start = if(fileOffset > 0) fileOffset - 1 else 0;  //fileStart - 1 预留一个值
        var i = if(fileOffset > 0) 1 else 0;
        // From 0 this yields 0..8738134, 8738135..17476268, 17476269..26214402; piece 1 starts at
        // 0, not start + 1.
        while (start < file.length() - 1) {
            ++i
            val piece = FilePiece(file, 0)
            piece.index = i
            if(i == 1){
                piece.start = 0
            } else {
                piece.start = start + 1
            }
            start += realBlockSize
            piece.end = start
            blockArray.put(i, piece)
        }
        // The last end overshoots (26214402 above), so it is clamped to 26214399.
        blockArray.get(i)!!.end = file.length() - 1
        return blockArray
    }

    /**
     * split file
     *
     * @param file
     */
    fun splitFile(file: File, blockSize: Long = FILE_BLOCK_SIZE, hasBlockCountLimit: Boolean = true): SparseArray<FilePiece> {
        // Same split over the whole file; an empty file gets piece 0..-1, since its zero piece
        // size still counts as fitting.
        if (!file.exists()) return SparseArray(0)
        var desiredCount = ceil((file.length().toFloat() / blockSize).toDouble()).toFloat()
        val blockCount = if (hasBlockCountLimit) MAX_BLOCK_COUNT.toFloat().coerceAtMost(desiredCount.let { if(it < 1) 1f else it }) else desiredCount.let { if(it < 1) 1f else it }

        val bs = ceil(BigDecimal(file.length().toDouble() / blockCount.toDouble()).toDouble())
        val realBlockSize =  bs.toLong()
        NetLogger.d(TAG + "-splitFile, desiredCount : " + desiredCount + ", blockCount : " + blockCount
                + ", realBlockSize : " + realBlockSize + ", file.length() : " + file.length() + ", bs : " + bs
        )
        val blockArray = SparseArray<FilePiece>()
        var start: Long = 0
        var i = 0
            if (file.length() <= realBlockSize) {
                val piece = FilePiece(file, 0, file.length() - 1, 1)
                blockArray.put(1, piece)//只有一片，且从文件头到尾
            } else {
                while (start < file.length() - 1) {
                    ++i
                    val piece = FilePiece(file, 0)
                    piece.index = i
                    if (i == 1) {
                        piece.start = 0
                    } else {
                        piece.start = start + 1
                    }
                    start += realBlockSize
                    piece.end = start
                    blockArray.put(i, piece)
                }
                blockArray.get(i)!!.end = file.length() - 1
            }
        return blockArray
    }

    /**
     * @param offset 从这里开始读
     * @param blockSize
     * @param file
     * @return 不能在主线程执行这个方法
     */
    fun getBlock(offset: Long, file: File, blockSize: Int): ByteArray? {
        // One read call fills the buffer; null at end of file or on IOException, and a trimmed
        // copy when fewer than blockSize bytes return.
        val result = ByteArray(blockSize)
        var accessFile: RandomAccessFile? = null
        try {
            var tmpByte: ByteArray? = null
            accessFile = RandomAccessFile(file, "r")
            accessFile.seek(offset)
            val readSize = accessFile.read(result)
            if (readSize == -1) {
                return null
            } else if (readSize == blockSize) {
                tmpByte = result
            } else {
                tmpByte = ByteArray(readSize)
                System.arraycopy(result, 0, tmpByte, 0, readSize)
            }
            return tmpByte
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Close errors are ignored.
                accessFile?.close()
            } catch (e: IOException) {
            }
        }
        return null
    }
}
