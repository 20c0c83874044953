/*
 * Gson model of a bid response: a code and a list of ads, each with its price, action type, event
 * URL lists, creative (deeplink, images, videos, title, description), app details, interaction
 * settings and a further target object. Gson fills fields by name and leaves any absent key at the
 * Java default, so lists and nested objects may be null and numbers 0. To cross Intent boundaries,
 * the whole object is written as a single JSON string and read back with Gson, so the nested
 * classes need not be Parcelable themselves.
 */
package com.yd.saas.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A bid response, read by Gson (field names are the JSON names). It goes into Intents as its own
 * JSON.
 */
public class BidBean implements Parcelable {
    /**
     * 0 when the response has no code key.
     */
    private int code;
    /**
     * Null, not empty, when the response carries no ads key, so callers check for null before
     * iterating.
     */
    private List<AdsBean> ads;

    public int getCode() {
        return code;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored; the parcel holds one string, the Gson JSON of this object, which by
        // Gson's default omits null fields.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Static CREATOR that Android uses to rebuild a BidBean from a parcel that writeToParcel
     * wrote.
     */
    public static final Creator<BidBean> CREATOR = new Creator<BidBean>() {
        @Override
        public BidBean createFromParcel(Parcel in) {
            // Parses the string back with Gson; fields omitted as null come back null, so the copy
            // has the same values as the original.
            return new Gson().fromJson(in.readString(), BidBean.class);
        }

        @Override
        public BidBean[] newArray(int size) {
            // Array used for Parcelable array reading; its elements start null.
            return new BidBean[size];
        }
    };

    /**
     * One ad from the response; every field is set only by Gson, since the class has no setters.
     */
    public static class AdsBean {
        private String id;
        /**
         * A whole number as the response gives it; no unit conversion happens here.
         */
        private int bidPrice;
        /**
         * Stored as given, without range checks.
         */
        private int actionType;
        /**
         * Each nested object from here down is null when its key is missing from the response.
         */
        private EventsBean events;
        private CreativeBean creative;
        /**
         * Together with creative and wxInfo, these are the parts that MaterialBean reuses for
         * self-rendered native ads.
         */
        private AdAppBean adApp;
        private InteractionBean interaction;
        /**
         * An empty class, so Gson keeps no data from this key, only whether it was present as an
         * object.
         */
        private WxInfoBean wxInfo;

        public String getId() {
            return id;
        }

        public int getBidPrice() {
            return bidPrice;
        }

        public int getActionType() {
            return actionType;
        }

        public EventsBean getEvents() {
            return events;
        }

        public CreativeBean getCreative() {
            return creative;
        }

        public AdAppBean getAdApp() {
            return adApp;
        }

        public InteractionBean getInteraction() {
            return interaction;
        }

        public WxInfoBean getWxInfo() {
            return wxInfo;
        }

        /**
         * URL lists keyed by ad event, one list per JSON key; a missing key leaves its list null
         * rather than empty.
         */
        public static class EventsBean {
            private List<String> winUrls;
            private List<String> loseUrls;
            private List<String> impUrls;
            private List<String> clickUrls;
            private List<String> dpStartUrls;
            private List<String> dpEndUrls;
            private List<String> videoStartUrls;
            /**
             * The three video progress lists are separate keys, so one can be present while the
             * others are null.
             */
            private List<String> videoFirstQuartileUrls;
            private List<String> videoMidPointUrls;
            private List<String> videoThirdQuartileUrls;
            private List<String> videoCompleteUrls;
            private List<String> videoCloseUrls;
            /**
             * Download and install lists are separate keys as well and may be absent independently
             * of each other.
             */
            private List<String> downloadedUrls;
            private List<String> installedUrls;

            public List<String> getWinUrls() {
                return winUrls;
            }

            public List<String> getLoseUrls() {
                return loseUrls;
            }

            public List<String> getImpUrls() {
                return impUrls;
            }

            public List<String> getClickUrls() {
                return clickUrls;
            }

            public List<String> getDpStartUrls() {
                return dpStartUrls;
            }

            public List<String> getDpEndUrls() {
                return dpEndUrls;
            }

            public List<String> getVideoStartUrls() {
                return videoStartUrls;
            }

            public List<String> getVideoFirstQuartileUrls() {
                return videoFirstQuartileUrls;
            }

            public List<String> getVideoMidPointUrls() {
                return videoMidPointUrls;
            }

            public List<String> getVideoThirdQuartileUrls() {
                return videoThirdQuartileUrls;
            }

            public List<String> getVideoCompleteUrls() {
                return videoCompleteUrls;
            }

            public List<String> getVideoCloseUrls() {
                return videoCloseUrls;
            }

            public List<String> getDownloadedUrls() {
                return downloadedUrls;
            }

            public List<String> getInstalledUrls() {
                return installedUrls;
            }
        }

        /**
         * The ad's creative: a deeplink string and the adm object, either of them null when
         * absent.
         */
        public static class CreativeBean {
            private String deeplink;
            private AdmBean adm;

            public String getDeeplink() {
                return deeplink;
            }

            public AdmBean getAdm() {
                return adm;
            }

            /**
             * Title and description share TitleBean, each holding just a text field; images and
             * videos come as lists that may be null or empty.
             */
            public static class AdmBean {
                private List<ImgBean> imgs;
                private List<VideoBean> videos;
                private TitleBean title;
                private TitleBean desc;

                public List<ImgBean> getImgs() {
                    return imgs;
                }

                public List<VideoBean> getVideos() {
                    return videos;
                }

                public TitleBean getTitle() {
                    return title;
                }

                public TitleBean getDesc() {
                    return desc;
                }

                /**
                 * Width and height read 0 when the response omits them.
                 */
                public static class ImgBean {
                    private String url;
                    private int width;
                    private int height;

                    public String getUrl() {
                        return url;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public int getHeight() {
                        return height;
                    }
                }

                /**
                 * Duration, width and height are ints, 0 when omitted; no unit is applied here.
                 */
                public static class VideoBean {
                    private String url;
                    private int duration;
                    private int width;
                    private int height;

                    public String getUrl() {
                        return url;
                    }

                    public int getDuration() {
                        return duration;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public int getHeight() {
                        return height;
                    }
                }

                public static class TitleBean {
                    private String text;

                    public String getText() {
                        return text;
                    }
                }
            }
        }

        /**
         * App details of the ad, all kept as strings, including counts, score and size, so no
         * numeric parsing happens when they are read.
         */
        public static class AdAppBean {
            private String appName;
            private String iconUrl;
            private String packageName;
            private String commentCount;
            private String score;
            private String packageSize;
            private String packageMd5;
            private String appVersion;
            private String descUrl;
            private String privacyUrl;
            private String permissionUrl;
            private String developer;
            private String appBeiAn;
            private String appAge;
            private String downloadUrl;

            public String getAppName() {
                return appName;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getPackageName() {
                return packageName;
            }

            public String getCommentCount() {
                return commentCount;
            }

            public String getScore() {
                return score;
            }

            public String getPackageSize() {
                return packageSize;
            }

            public String getPackageMd5() {
                return packageMd5;
            }

            public String getAppVersion() {
                return appVersion;
            }

            public String getDescUrl() {
                return descUrl;
            }

            public String getPrivacyUrl() {
                return privacyUrl;
            }

            public String getPermissionUrl() {
                return permissionUrl;
            }

            public String getDeveloper() {
                return developer;
            }

            public String getAppBeiAn() {
                return appBeiAn;
            }

            public String getAppAge() {
                return appAge;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }
        }

        /**
         * Interaction settings of the ad as ints and booleans; booleans read false and ints 0 when
         * their keys are absent.
         */
        public static class InteractionBean {
            private int countdown;
            private int closeCountdown;
            private int shake;
            private int rotate;
            private int slide;
            private boolean fullScreenClick;
            private boolean redPacketRain;
            private boolean videoSound;
            private boolean feedGlide;
            private boolean adCache;
            private String redPacketRainIcon;
            /**
             * feedGlideDelay and feedsGlideDisplay are spelled differently, and each must match
             * its JSON name exactly for Gson to fill it.
             */
            private int feedGlideDelay;
            private int feedsGlideDisplay;

            public int getCountdown() {
                return countdown;
            }

            public int getCloseCountdown() {
                return closeCountdown;
            }

            public int getShake() {
                return shake;
            }

            public int getRotate() {
                return rotate;
            }

            public int getSlide() {
                return slide;
            }

            public boolean isFullScreenClick() {
                return fullScreenClick;
            }

            public boolean isRedPacketRain() {
                return redPacketRain;
            }

            public boolean isVideoSound() {
                return videoSound;
            }

            public boolean isFeedGlide() {
                return feedGlide;
            }

            /**
             * Gson reads fields, not getters, so this get-prefixed boolean getter does not affect
             * parsing.
             */
            public boolean getAdCache() {
                return adCache;
            }

            public String getRedPacketRainIcon() {
                return redPacketRainIcon;
            }

            public int getFeedGlideDelay() {
                return feedGlideDelay;
            }

            public int getFeedsGlideDisplay() {
                return feedsGlideDisplay;
            }
        }

        /**
         * The WeChat target of an ad with action type 3; the SDK only passes it on.
         */
        public static class WxInfoBean {
        }
    }
}
