/*
 * Registry for IObserver instances, which are notified with a changed Uri and whether it is a
 * directory.
 */
package com.syteza.filemanager.absstorage;

import android.net.Uri;

public interface ISubject {
    void registerObserver(IObserver o);//注册观察者
    void removeObserver(IObserver o);//移除观察者
    void notifyObservers(boolean isDir,Uri filePath);//通知观察者们更新数据 目录还是文件，以及位置
    void removeAllObserver();//移除所有观察者
}
