/*
 * Holds the data for one share (text fields, link, image location, app name, logo, default Weibo
 * text, image-share mode and gift flag). It is Serializable, so it can travel as the "shareConfig"
 * Intent extra, and it also offers one process-wide instance.
 */
package com.welvidex.share;

import java.io.Serializable;

/**
 * 分享配置：标题、摘要、内容、目标链接、图片地址、应用名、LOGO、微博默认文字和礼品分享标记。
 * 通过Intent的"shareConfig"传给ShareActivity；getInstance提供一份共用配置，releaseInstance释放它。
 */
public class ShareConfig implements Serializable {

    /**
     * A fixed version id keeps the serialized form readable by the receiving side as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Lazily created shared config. Being static, it is not part of any serialized copy, so a
     * config sent through an Intent reaches the receiver as a separate object.
     */
    private static ShareConfig instance;

    private String title;
    private String summary;
    private String content;
    private String targetUrl;
    private String imgUrl;
    private String appName;
    private int logo;
    private String wbDefaultText;
    /**
     * 1: 分享的是图片
     */
    private int imgShare;
    private boolean isGift;

    public ShareConfig() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance. The returned
     * object itself has no locking.
     */
    public static synchronized ShareConfig getInstance() {
        if (instance == null) {
            instance = new ShareConfig();
        }
        return instance;
    }

    /**
     * After release, the next getInstance returns a fresh config with every field unset, and
     * holders of the old reference keep their own copy.
     */
    public static synchronized void releaseInstance() {
        instance = null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getWbDefaultText() {
        return wbDefaultText;
    }

    public void setWbDefaultText(String wbDefaultText) {
        this.wbDefaultText = wbDefaultText;
    }

    public void setImgShare(int imgShare) {
        this.imgShare = imgShare;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
    }
}
