/*
 * Callback through which uploads, downloads and searches report progress, one ProgressEvent per
 * call.
 */
package com.syteza.filemanager.sync.inter;

import com.syteza.filemanager.sync.vo.ProgressEvent;

public interface LcpIProgressEvent {


    /**
     * 唯一入口
     *
     * @param event 进度事件
     */
    void onEvent(ProgressEvent event);
}
