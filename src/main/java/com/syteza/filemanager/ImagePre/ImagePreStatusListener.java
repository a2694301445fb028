/*
 * Callback for the result of an image preview lookup: a status, whether the path is an original or
 * a thumbnail, and the path or URL itself.
 */
package com.syteza.filemanager.ImagePre;

public interface ImagePreStatusListener {
    void onImagePreGetStatus(ImageStatue imageStatue,PictureType pictureType,String filePath);
    //枚举类型定义预览图的获取状态
    public enum ImageStatue{
        //获取预览完成
        COMPLETE,
        //预览发生错误
        ERROR,
        //预览任务被取消
        CANCLE
    }
    //枚举类型定义预览图的类型
    public enum PictureType{
        //原图
        ORIGIN,
        //缩略图
        THUMB
    }

}
