/*
 * Plain holder of a render ad's material. Its getters and setters store and return each field as
 * given, with no checks and no copies, so any field, list or nested bean stays null until it is
 * set. The nested beans group the app details, the image and video entries, and the text items.
 * Title and description share TitleBean.
 */
package com.yd.saas.sa.bean;

import java.util.List;

/**
 * Material of a render (self-rendered) ad, for the caller to lay out: app, images, videos, title
 * and description.
 */
public class SARenderAdBean {
    /**
     * App details for the ad; it stays null when the material carries none, so callers check it
     * before reading the nested fields.
     */
    private AdAppBean adApp;
    /**
     * The list reference is kept as passed to setImgList; entries may be in any order and the list
     * may be empty or null.
     */
    private List<ImgBean> imgList;
    /**
     * Same as the image list: the reference is kept as passed, and it may be empty or null.
     */
    private List<VideoBean> videoList;
    /**
     * title and desc share the TitleBean type, which holds only one text string.
     */
    private TitleBean title;
    private TitleBean desc;

    public AdAppBean getAdApp() {
        return adApp;
    }

    public void setAdApp(AdAppBean adApp) {
        this.adApp = adApp;
    }

    /**
     * Returns the stored list itself, so a change the caller makes to it also shows up in this
     * bean.
     */
    public List<ImgBean> getImgList() {
        return imgList;
    }

    /**
     * Keeps the caller's list reference; later edits to that list change this bean's content as
     * well.
     */
    public void setImgList(List<ImgBean> imgList) {
        this.imgList = imgList;
    }

    public List<VideoBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoBean> videoList) {
        this.videoList = videoList;
    }

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    public TitleBean getDesc() {
        return desc;
    }

    public void setDesc(TitleBean desc) {
        this.desc = desc;
    }

    /**
     * A single text value, used for both the title and the description.
     */
    public static class TitleBean {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * All app details are strings, including count, score and size values, so callers that need
     * numbers must parse them and deal with null or malformed text.
     */
    public static class AdAppBean {
        private String appName;
        private String iconUrl;
        private String packageName;
        /**
         * A string as delivered, not a number; it may be null.
         */
        private String commentCount;
        /**
         * Also a string; no numeric range is enforced here.
         */
        private String score;
        /**
         * Also a string; its unit and format are not checked here.
         */
        private String packageSize;
        /**
         * Stored as given; no length or format check is made.
         */
        private String packageMd5;
        private String appVersion;
        /**
         * Stored as given; not checked to be a valid URL.
         */
        private String descUrl;
        /**
         * Stored as given; not checked to be a valid URL.
         */
        private String privacyUrl;
        /**
         * Stored as given; not checked to be a valid URL.
         */
        private String permissionUrl;
        private String developer;
        private String appBeiAn;
        private String appAge;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPackageSize() {
            return packageSize;
        }

        public void setPackageSize(String packageSize) {
            this.packageSize = packageSize;
        }

        public String getPackageMd5() {
            return packageMd5;
        }

        public void setPackageMd5(String packageMd5) {
            this.packageMd5 = packageMd5;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getDescUrl() {
            return descUrl;
        }

        public void setDescUrl(String descUrl) {
            this.descUrl = descUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public String getPermissionUrl() {
            return permissionUrl;
        }

        public void setPermissionUrl(String permissionUrl) {
            this.permissionUrl = permissionUrl;
        }

        public String getDeveloper() {
            return developer;
        }

        public void setDeveloper(String developer) {
            this.developer = developer;
        }

        public String getAppBeiAn() {
            return appBeiAn;
        }

        public void setAppBeiAn(String appBeiAn) {
            this.appBeiAn = appBeiAn;
        }

        public String getAppAge() {
            return appAge;
        }

        public void setAppAge(String appAge) {
            this.appAge = appAge;
        }
    }

    /**
     * Image entry; width and height are ints and stay 0 when never set, so a 0 can mean unknown as
     * well as empty.
     */
    public static class ImgBean {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Video entry; duration, width and height are ints that stay 0 when never set, and no unit is
     * fixed for duration here.
     */
    public static class VideoBean {
        private String url;
        private int duration;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
