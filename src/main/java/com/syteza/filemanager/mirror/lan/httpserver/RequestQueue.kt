/*
 * Holds one process-wide list of request identifiers and reports its size to a single listener
 * after every add, remove or clear. The mutators are synchronized on the instance, and the
 * listener is called while that lock is held, on the caller's thread.
 */
package com.syteza.filemanager.mirror.lan.httpserver

import java.util.Collections

/**
 * RequestQueue 是一个单例类，用于管理和维护请求的队列。
 * 提供添加、删除、清空请求数组的方法。
 * 该类为单例模式，用于在应用程序中集中管理请求队列。
 */
class RequestQueue private constructor() {
    private var requests = Collections.synchronizedList(mutableListOf<String>()) // 存储请求数组
    private var listener: RequestCountListener? = null // 请求计数监听器

    companion object {
        @Volatile
        private var INSTANCE: RequestQueue? = null // 单例实例

        /**
         * 获取 RequestQueue 的单例实例。
         * 使用双重检查锁定确保线程安全。
         *
         * @return RequestQueue 的单例实例
         */
        fun getInstance(): RequestQueue? {
            // The first check skips locking once the instance exists; the second, inside the lock,
            // stops two threads from each creating one. After the first call the result is never
            // null.
            if (INSTANCE == null) {
                synchronized(RequestQueue::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = RequestQueue()
                    }
                }
            }
            return INSTANCE
        }
    }

    /**
     * 添加一个请求到请求数组中。
     *
     * @param request 请求的唯一标识符
     */
    @Synchronized
    fun addRequest(request: String) {
        requests.add(request)
        listener?.onCountChanged(requests.size)
    }

    /**
     * 从请求数组中移除指定的请求。
     *
     * @param request 请求的唯一标识符
     */
    @Synchronized
    fun removeRequest(request: String) {
        // List.remove drops only the first equal identifier, so an identifier added twice needs
        // two removes; removing an absent one still notifies the listener with the unchanged
        // count.
        requests.remove(request)
        listener?.onCountChanged(requests.size)
    }

    /**
     * 清空请求数组。
     */
    @Synchronized
    fun clearRequests() {
        requests.clear()
        listener?.onCountChanged(requests.size)
    }

    /**
     * 获取当前的请求数组。
     *
     * @return 当前的请求数组
     */
    @Synchronized
    fun getRequests(): List<String> {
        // Returns the live synchronized list itself, so later changes show through it and a caller
        // iterating it needs its own synchronization on that list.
        return requests
    }

    /**
     * 判断当前请求队列是否为空。
     *
     * @return 如果请求数组为空，则返回 true；否则返回 false。
     */
    @Synchronized
    fun isEmpty(): Boolean {
        return requests.size == 0
    }

    /**
     * 设置请求计数监听器。
     *
     * @param iRequestInterface RequestCountListener 实现，用于接收请求计数变化的通知
     */
    fun setListener(iRequestInterface: RequestCountListener) {
        this.listener = iRequestInterface
    }

    /**
     * 请求计数监听器接口，用于处理请求计数变化的回调。
     */
    interface RequestCountListener {
        /**
         * 当请求计数发生变化时调用。
         *
         * @param count 当前请求的计数
         */
        fun onCountChanged(count: Int)
    }
}
