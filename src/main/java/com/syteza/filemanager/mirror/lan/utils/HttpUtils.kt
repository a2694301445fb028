/*
 * Helpers for a LAN file server that turn streams into byte arrays, read a byte range of a file,
 * skip stream bytes, parse a Range header value, check IPv4 text, find the local address through a
 * UDP socket and probe an HTTP URL. The object keeps no state, so the methods can be called in any
 * order. Only the last two touch the network, and only tryConnectHttpServer moves its work onto
 * Dispatchers.IO.
 */
package com.syteza.filemanager.mirror.lan.utils

import com.syteza.filemanager.utils.AppLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HttpUtils {
    private const val TAG = "HttpUtils"

    /**
     * 把一个InputStream转换成byte数组.
     *
     * @param input : InputStream对象
     */
    @Throws(IOException::class)
    fun StreamtoByteArray(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val buff = ByteArray(4096) // buff用于存放循环读取的临时数据
        var rc = 0
        // Reads chunks of up to 4096 bytes until read returns -1, so the whole stream is consumed.
        // The input is not closed here.
        while (-1 != input.read(buff).also { rc = it }) {
            out.write(buff, 0, rc)
        }
        return out.toByteArray()
    }


    fun byteArraytoStream(bytes: ByteArray?): InputStream {
        return ByteArrayInputStream(bytes)
    }

    /**
     * 按照范围大小读取输入流
     *
     * @param startPos 开始读取的位置
     * @param endPos   结束读取的位置
     * @param fileName 文件名
     */
    @Throws(IOException::class)
    fun interceptStreamAsByteArray(startPos: Long, endPos: Long, fileName: String?): ByteArray {
        // 使用RandomAccessFile 访问文件
        var out = ByteArrayOutputStream()
        try {
            RandomAccessFile(fileName, "r").use { rFile ->
                val fileLength = rFile.length()
                // Clamping keeps the range inside the file. For startPos -5 and endPos 10000 on a
                // 1000-byte file, start becomes 0 and end becomes 1000.
                val start = startPos.coerceIn(0L, fileLength)
                // End is treated as exclusive: the length read is end - start, so 909 to 1102
                // yields 193 bytes.
                val end = endPos.coerceIn(start, fileLength)
                rFile.seek(start)
                // A ByteArray length is an Int, so larger ranges are cut to Int.MAX_VALUE bytes.
                val byteSize = minOf(end - start, Int.MAX_VALUE.toLong())
                val bytes = ByteArray(byteSize.toInt())
                // A single read may return fewer bytes than requested. Only readCount bytes are
                // copied, and -1 leaves the result empty.
                val readCount = rFile.read(bytes)
                if (readCount > 0) {
                    out.write(bytes, 0, readCount)
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return out.toByteArray()
    }

    /**
     * Skips by reading into a scratch buffer and returns the count actually skipped. That count is
     * less than n when the stream ends first.
     */
    fun skipBytesFromStream(inputStream: InputStream, n: Long): Long {
        val SKIP_BUFFER_SIZE = 2048
        val skipBuffer = ByteArray(SKIP_BUFFER_SIZE)
        var remaining = n
        var nr = 0
        val localSkipBuffer = skipBuffer
        if (n <= 0) {
            return 0
        }
        while (remaining > 0) {
            try {
                // An IOException ends the loop; only the bytes skipped before it are counted.
                nr = inputStream.read(
                    localSkipBuffer,
                    0,
                    Math.min(SKIP_BUFFER_SIZE.toLong(), remaining).toInt()
                )
            } catch (e: IOException) {
                e.printStackTrace()
                break
            }
            if (nr < 0) {
                break
            }
            // For n = 5000 the loop reads 2048, 2048 and then 904 bytes.
            remaining -= nr.toLong()
        }
        return n - remaining
    }

    /**
     * 输入 bytes=0-
     * 返回0,0  ; bytes=1024-
     * start:1024, end:0; bytes=909-1102
     * start:909,end:1102
     *
     * @param value Range
     * @return Range
     */
    fun getRange(value: String): LongArray {
        // With no '=' in the value, indexOf gives -1, so substring(0) keeps the whole string.
        val index = value
            .indexOf("=")
        val v = value.substring(index + 1)
        var headers = longArrayOf(0,0)
        // A value without '-' returns {0, 0}.
        if (v.contains("-")) {
            var str = v
            // The missing side is filled with 0: "-500" becomes [0, 500] and "500-" becomes [500,
            // 0]. An end of 0 therefore marks an open range.
            str = if (v.startsWith("-")) { // -500 表示从无到500
                "0$v"
            } else if (v.endsWith("-")) { //500- 表示从500-n
                "${v}0"
            } else {
                v
            }
            val s = str.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            headers = LongArray(2)
            // Parts that are not numbers throw NumberFormatException.
            headers[0] = s[0].toLong()
            headers[1] = s[1].toLong()
        }
        return headers
    }

    /**
     * 验证IP地址的正确性
     */
    fun checkIP(ip: String): Boolean {
        val pat =
            "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$"
        val p = Pattern.compile(pat)
        val m = p.matcher(ip)
        return m.matches()
    }

    @Throws(IOException::class)
    suspend fun updDetection(): String? {
        val serverUDP = "203.0.113.10"
        val serverPort = 8080
        val buf = "".toByteArray()
        var localIP = ""
        val inet = InetAddress.getByName(serverUDP)
        val ds = DatagramSocket()
        // Connecting a UDP socket makes the OS pick the outgoing interface. After the send,
        // localAddress reports that interface's address.
        ds.connect(inet, serverPort)
        val dp = DatagramPacket(buf, buf.size)
        ds.send(dp)
        localIP = ds.localAddress.hostAddress
        return localIP
    }

    suspend fun tryConnectHttpServer(deviceId: String, serverUrl: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(serverUrl)
                val conn = url.openConnection() as HttpURLConnection

                // Only the connect timeout is set. The read of the response code uses the default
                // read timeout.
                conn.connectTimeout = 1000
                conn.requestMethod = "GET"

                val responseCode = conn.responseCode
                // Any status below 500, including 404, counts as reachable. Only 5xx replies and
                // exceptions give false.
                responseCode < 500
            } catch (e: Throwable) {
                AppLogger.e("mirror DeviceIdentify","exception:"+e.message, e)
                // A timeout or any other failure, such as connection refused, means unreachable.
                false
            }
        }
    }
}
