/*
 * Serializable carrier for one share request, passed between activities as an Intent extra. Its
 * shareType selects which of the public fields a sender reads. The transaction field defaults to
 * the creation time in milliseconds, so two objects built in the same millisecond get the same id.
 */
package com.syteza.filemanager.openapi;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;

public class ShareData implements Serializable {
    /**
     * 分享类型文本
     */
    public final static int SHARE_TYPE_TEXT = 0;

    /**
     * 分享类型图片
     */
    public final static int SHARE_TYPE_IMAGE = 1;

    /**
     * 分享类型文本和图片
     */
    public final static int SHARE_TYPE_TEXT_IMAGE = 2;

    /**
     * 分享类型网页
     */
    public final static int SHARE_TYPE_WEB_PAGE = 3;

    /**
     * 分享类型音乐
     */
    public final static int SHARE_TYPE_MUSIC = 4;

    /**
     * Video share type; for this type the sender reads videoUrl.
     */
    public final static int SHARE_TYPE_VIDEO = 5;

    /**
     * Fixed so that an instance serialized into an Intent extra reads back as this class; changing
     * the value breaks reading data written with the old one.
     */
    private static final long serialVersionUID = -4735594248833317645L;

    /**
     * 分享类型，取值为 SHARE_TYPE_* 常量
     */
    public int shareType = SHARE_TYPE_TEXT;

    /**
     * 交易id,用来唯一标识一个请求
     */
    public String transaction = String.valueOf(System.currentTimeMillis());

    /**
     * 分享场景
     */
    public int scene = 0;

    /**
     * 文本类型的内容
     */
    public String textContent;

    /**
     * 图片类型分享时的图片本地路径
     */
    public String imageContentLocalPath;

    /**
     * 图片类型的分享图片的网络地址
     */
    public String imageContentURL;

    /**
     * 图片类型分享时的图片对象
     */
    public Bitmap imageContent;

    /**
     * 可分享的图片列表
     */
    public List<Uri> images;

    /**
     * 分享时所带的缩略图
     */
    public byte[] thumbData;

    /**
     * 分享时的标题
     */
    public String title;

    /**
     * 分享时的描述
     */
    public String description;

    /**
     * 分享时的网页地址
     */
    public String webPageUrl;

    public String musicUrl;

    public String musicDataUrl;

    public String videoUrl;

    public String mimeType;
}
