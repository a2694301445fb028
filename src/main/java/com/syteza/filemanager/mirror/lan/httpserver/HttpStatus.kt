/*
 * Maps an HTTP status code to the reason phrase for a response status line through one when
 * expression on the code. It keeps no state, and any code without a branch falls back to a single
 * default phrase.
 */
package com.syteza.filemanager.mirror.lan.httpserver

/**
 * http相应报文的状态码信息
 *
 */
class HttpStatus {
    companion object {
        /**
         * 根据状态码获取对应的原因描述
         *
         * @param statusCode 状态码
         * @return 状态码对应的原因描述
         */
        fun getReasonPhrase(statusCode: Int): String {
            // Each branch returns directly. Any code without a branch ends in else, so 500, which
            // has no branch of its own, still gets "Internal Server Error", and so do unlisted
            // codes such as 419, 509 or 999.
            when (statusCode) {
                // Informational 1xx codes, sent ahead of a final status.
                100 -> return "Continue"
                101 -> return "Switching Protocol"
                102 -> return "Processing"
                103 -> return "Early Hints"
                // Successful 2xx codes; 226 is listed while 209 to 225 are not and take the else
                // phrase.
                200 -> return "OK"
                201 -> return "Created"
                202 -> return "Accepted"
                203 -> return "Non-Authoritative Information"
                204 -> return "No Content"
                205 -> return "Reset Content"
                206 -> return "Partial Content"
                207 -> return "Multi-Status"
                208 -> return "Already Reported"
                226 -> return "IM Used"
                // Redirection 3xx codes, covering every value from 300 to 308.
                300 -> return "Multiple Choice"
                301 -> return "Moved Permanently"
                302 -> return "Found"
                303 -> return "See Other"
                304 -> return "Not Modified"
                305 -> return "Use Proxy"
                306 -> return "unused"
                307 -> return "Temporary Redirect"
                308 -> return "Permanent Redirect"
                // Client error 4xx codes; gaps such as 419, 420 and 430 have no branch and take
                // the else phrase.
                400 -> return "Bad Request"
                401 -> return "Unauthorized"
                402 -> return "Payment Required"
                403 -> return "Forbidden"
                404 -> return "Not Found"
                405 -> return "Method Not Allowed"
                406 -> return "Not Acceptable"
                407 -> return "Proxy Authentication Required"
                408 -> return "Request Timeout"
                409 -> return "Conflict"
                410 -> return "Gone"
                411 -> return "Length Required"
                412 -> return "Precondition Failed"
                413 -> return "Payload Too Large"
                414 -> return "URI Too Long"
                415 -> return "Unsupported Media Type"
                416 -> return "Range Not Satisfiable"
                417 -> return "Expectation Failed"
                418 -> return "I'm a teapot"
                421 -> return "Misdirected Request"
                422 -> return "Unprocessable Entity"
                423 -> return "Locked"
                424 -> return "Failed Dependency"
                425 -> return "Too Early"
                426 -> return "Upgrade Required"
                428 -> return "Precondition Required"
                429 -> return "Too Many Requests"
                431 -> return "Request Header Fields Too Large"
                451 -> return "Unavailable For Legal Reasons"
                // Server error 5xx codes from 501 upward; 509 has no branch.
                501 -> return "Not Implemented"
                502 -> return "Bad Gateway"
                503 -> return "Service Unavailable"
                504 -> return "Gateway Timeout"
                505 -> return "HTTP Version Not Supported"
                506 -> return "Variant Also Negotiates"
                507 -> return "Insufficient Storage"
                508 -> return "Loop Detected"
                510 -> return "Not Extended"
                511 -> return "Network Authentication Required"
                else -> return "Internal Server Error"
            }
        }
    }
}
