/*
 * Holds a parsed response made of a numeric code and a list of ListBean records, each a flat set
 * of settings fields with getters and setters and no logic of its own. Every field carries
 * @Expose, so Gson reads and writes it even when the Gson instance is built to skip unannotated
 * fields. The JSON keys are the Java field names as written, because no field has @SerializedName.
 * Both classes are Serializable with no serialVersionUID, so the JVM derives one from the class
 * shape, and any field change stops older serialized copies from being read back.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The top-level wrapper: callers read getCode, then walk getList. Nothing here links the two, so a
 * list can be present whatever value code holds.
 */
public class ProfileModel implements Serializable {

    /**
     * An int, so a missing code key leaves 0, which reads the same as a code of 0 sent in the
     * JSON.
     */
    @Expose
    private int code;
    /**
     * Has no initializer, so getList returns null when the key is absent or the object is built
     * directly; check it before iterating.
     */
    @Expose
    private List<ListBean> list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One record per element of the list array. Fields use three types: int for values that must
     * arrive as a JSON number or numeric string, String for text, and Object where the JSON type
     * is left open. Gson fills an Object field with a Double for any number, a String, a Boolean,
     * a List for an array, a Map for an object, or null.
     */
    public static class ListBean implements Serializable {

        /**
         * As with every int field here, an absent key leaves 0. A value that is neither a number
         * nor a numeric string makes Gson throw and fail the whole parse instead of using a
         * default.
         */
        @Expose
        private int lecturemode;
        @Expose
        private int isContentFs;
        @Expose
        private int status;
        /**
         * Object-typed, so a JSON 25 arrives as the Double 25.0, and equals against
         * Integer.valueOf(25) returns false. Cast to Number and call intValue before comparing.
         */
        @Expose
        private Object rdFrames;
        /**
         * Object-typed flags like this one may hold a Double, a String or a Boolean, depending on
         * what the JSON sent. Test with instanceof before casting, or a ClassCastException
         * follows.
         */
        @Expose
        private Object mEnable;
        @Expose
        private Object mColor;
        @Expose
        private Object isMute;
        /**
         * Gson matches the field name sBgcolor, not the getter getSBgcolor, so only renaming the
         * field changes which key is read.
         */
        @Expose
        private String sBgcolor;
        /**
         * The JSON key matched is exactly videoautoscanlnterval, as spelled here. A change to the
         * field name must be matched by the JSON, or the value stays null.
         */
        @Expose
        private String videoautoscanlnterval;
        @Expose
        private String contentprotocol;
        /**
         * Held as Object, so a JSON 3 becomes the Double 3.0, while a quoted "3" stays a String.
         * Code reading it must handle both forms.
         */
        @Expose
        private Object mDisplayspeed;
        @Expose
        private Object mDisplaytimes;
        @Expose
        private String rdStream;
        @Expose
        private Object enableiframe;
        /**
         * When the JSON value is an object, Gson stores a Map with String keys here, and an array
         * becomes a List. Neither is converted into a model class.
         */
        @Expose
        private Object mContent;
        /**
         * Kept exactly as received. Nothing checks its format, so an empty or malformed value
         * passes through unchanged.
         */
        @Expose
        private String uuid;
        @Expose
        private Object rdFtpurl;
        /**
         * A String, unlike the int and Object flags in this class. Gson turns a JSON number 1 into
         * the text "1" and a boolean true into "true", so compare with equals against text.
         */
        @Expose
        private String vrdIsSeedtracking;
        /**
         * A long, so a value such as 3000000000, which is above the int limit of 2147483647, is
         * kept whole. An absent key leaves 0.
         */
        @Expose
        private long createtime;
        @Expose
        private Object samemode;
        @Expose
        private String videoresolution;
        /**
         * Accepts only whole numbers. A decimal such as 1.5 makes Gson throw instead of rounding,
         * and the entire response fails to parse.
         */
        @Expose
        private int lpr;
        @Expose
        private Object isSeedShuangliu;
        @Expose
        private String sFontsize;
        @Expose
        private Object mVerticalposition;
        @Expose
        private String sColor;
        @Expose
        private Object mBgtrans;
        /**
         * The three liveUrl fields are Object, while the matching liveStream fields are String.
         * Code reading both must treat these as possibly null, a String or a Map.
         */
        @Expose
        private Object liveUrlUd;
        @Expose
        private Object liveUrlHd;
        @Expose
        private Object liveUrlSd;
        @Expose
        private String sVerticalposition;
        @Expose
        private String liveplatstrategy;
        @Expose
        private int videoautolayout;
        @Expose
        private Object vrdZchoose;
        @Expose
        private Object simplemode;
        /**
         * An int, so JSON true or false cannot be read into it. Gson throws on a boolean token for
         * an int field.
         */
        @Expose
        private int automute;
        @Expose
        private Object liveFramesHd;
        @Expose
        private Object liveFramesSd;
        /**
         * The liveDistinguishability fields for Sd, Hd and Ud are Strings, while the liveFrames
         * fields with the same suffixes are Object. No field in either group is derived from
         * another; each is filled only from its own key.
         */
        @Expose
        private String liveDistinguishabilitySd;
        /**
         * An absent key and an explicit 0 give the same result here, so getIsSpeakLayout cannot
         * tell whether the value was sent.
         */
        @Expose
        private int isSpeakLayout;
        @Expose
        private String platMark;
        /**
         * Filled only from the key islunxun, spelled exactly as here.
         */
        @Expose
        private int islunxun;
        @Expose
        private String liveDistinguishabilityHd;
        @Expose
        private Object vrdFchoose;
        @Expose
        private Object rdSltranscribefs;
        @Expose
        private Object liveFramesUd;
        /**
         * Text as received. No parsing into parts happens in this class, so any structure inside
         * the string is left to the caller.
         */
        @Expose
        private String videolayout;
        @Expose
        private Object rdIsTranscribe;
        @Expose
        private String liveStreamSd;
        @Expose
        private String vrdIsParenttracking;
        /**
         * A String rather than an int. A numeric JSON value is still accepted and turned into its
         * text form, such as 2 becoming "2".
         */
        @Expose
        private String profileType;
        @Expose
        private Object mFontsize;
        @Expose
        private Object mBgcolor;
        /**
         * Plain text with no validation. An empty string and a missing key differ: the first gives
         * "", the second gives null.
         */
        @Expose
        private String meetingPattern;
        @Expose
        private String rate;
        @Expose
        private Object isCloseSound;
        /**
         * The setter assigns as-is, with no trimming and no null check.
         */
        @Expose
        private String name;
        @Expose
        private String contentbandwidth;
        /**
         * Object-typed: may be a Double, a String or null, so callers must branch on the runtime
         * type.
         */
        @Expose
        private Object contentquality;
        @Expose
        private String rdDistinguishability;
        @Expose
        private String sHorizontalposition;
        @Expose
        private String liveDistinguishabilityUd;
        /**
         * An int, defaulting to 0 when absent. Gson writes it back as 0 even if it was never set,
         * because a primitive cannot be null.
         */
        @Expose
        private int isMoren;
        @Expose
        private Object isFhcContent;
        /**
         * Kept as a String even if the JSON sends a number. A value of 30 is read as "30", and any
         * arithmetic needs an explicit parse.
         */
        @Expose
        private String voiceTime;
        @Expose
        private String rdSplitScreen;
        @Expose
        private String liveStreamHd;
        @Expose
        private String sBgtrans;
        @Expose
        private Object displayname;
        /**
         * An int, so it serializes as a bare number, and a missing key reads as 0.
         */
        @Expose
        private int encryption;
        @Expose
        private String liveStreamUd;
        @Expose
        private Object isCloseTracking;
        /**
         * May hold a nested Map when the JSON sends an object. Changes made through the returned
         * Map act on the same instance stored in this record.
         */
        @Expose
        private Object contentsetting;
        @Expose
        private String rdIsUpload;
        @Expose
        private String rdIsSubtitles;
        @Expose
        private String sDisplaymode;
        /**
         * A String, so "0" and "false" are both non-null, non-empty values. Test the content, not
         * just null.
         */
        @Expose
        private String liveIsLive;
        @Expose
        private String rdPattern;

        /**
         * The getters and setters below only read or write their field. None validates, copies or
         * converts, so an object returned by an Object getter is the same instance held here.
         */
        public int getLecturemode() {
            return lecturemode;
        }

        public void setLecturemode(int lecturemode) {
            this.lecturemode = lecturemode;
        }

        public int getIsContentFs() {
            return isContentFs;
        }

        public void setIsContentFs(int isContentFs) {
            this.isContentFs = isContentFs;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Object getRdFrames() {
            return rdFrames;
        }

        public void setRdFrames(Object rdFrames) {
            this.rdFrames = rdFrames;
        }

        /**
         * Accessor names capitalise the letter after the m or s prefix, as getMEnable does for
         * mEnable. Gson ignores accessor names, so renaming an accessor does not affect parsing.
         */
        public Object getMEnable() {
            return mEnable;
        }

        public void setMEnable(Object mEnable) {
            this.mEnable = mEnable;
        }

        public Object getMColor() {
            return mColor;
        }

        public void setMColor(Object mColor) {
            this.mColor = mColor;
        }

        public Object getIsMute() {
            return isMute;
        }

        public void setIsMute(Object isMute) {
            this.isMute = isMute;
        }

        public String getSBgcolor() {
            return sBgcolor;
        }

        public void setSBgcolor(String sBgcolor) {
            this.sBgcolor = sBgcolor;
        }

        public String getVideoautoscanlnterval() {
            return videoautoscanlnterval;
        }

        public void setVideoautoscanlnterval(String videoautoscanlnterval) {
            this.videoautoscanlnterval = videoautoscanlnterval;
        }

        public String getContentprotocol() {
            return contentprotocol;
        }

        public void setContentprotocol(String contentprotocol) {
            this.contentprotocol = contentprotocol;
        }

        public Object getMDisplayspeed() {
            return mDisplayspeed;
        }

        public void setMDisplayspeed(Object mDisplayspeed) {
            this.mDisplayspeed = mDisplayspeed;
        }

        public Object getMDisplaytimes() {
            return mDisplaytimes;
        }

        public void setMDisplaytimes(Object mDisplaytimes) {
            this.mDisplaytimes = mDisplaytimes;
        }

        public String getRdStream() {
            return rdStream;
        }

        public void setRdStream(String rdStream) {
            this.rdStream = rdStream;
        }

        public Object getEnableiframe() {
            return enableiframe;
        }

        public void setEnableiframe(Object enableiframe) {
            this.enableiframe = enableiframe;
        }

        public Object getMContent() {
            return mContent;
        }

        public void setMContent(Object mContent) {
            this.mContent = mContent;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public Object getRdFtpurl() {
            return rdFtpurl;
        }

        public void setRdFtpurl(Object rdFtpurl) {
            this.rdFtpurl = rdFtpurl;
        }

        public String getVrdIsSeedtracking() {
            return vrdIsSeedtracking;
        }

        public void setVrdIsSeedtracking(String vrdIsSeedtracking) {
            this.vrdIsSeedtracking = vrdIsSeedtracking;
        }

        /**
         * Returns the raw long with no unit conversion.
         */
        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public Object getSamemode() {
            return samemode;
        }

        public void setSamemode(Object samemode) {
            this.samemode = samemode;
        }

        public String getVideoresolution() {
            return videoresolution;
        }

        public void setVideoresolution(String videoresolution) {
            this.videoresolution = videoresolution;
        }

        public int getLpr() {
            return lpr;
        }

        public void setLpr(int lpr) {
            this.lpr = lpr;
        }

        public Object getIsSeedShuangliu() {
            return isSeedShuangliu;
        }

        public void setIsSeedShuangliu(Object isSeedShuangliu) {
            this.isSeedShuangliu = isSeedShuangliu;
        }

        public String getSFontsize() {
            return sFontsize;
        }

        public void setSFontsize(String sFontsize) {
            this.sFontsize = sFontsize;
        }

        public Object getMVerticalposition() {
            return mVerticalposition;
        }

        public void setMVerticalposition(Object mVerticalposition) {
            this.mVerticalposition = mVerticalposition;
        }

        public String getSColor() {
            return sColor;
        }

        public void setSColor(String sColor) {
            this.sColor = sColor;
        }

        public Object getMBgtrans() {
            return mBgtrans;
        }

        public void setMBgtrans(Object mBgtrans) {
            this.mBgtrans = mBgtrans;
        }

        public Object getLiveUrlUd() {
            return liveUrlUd;
        }

        public void setLiveUrlUd(Object liveUrlUd) {
            this.liveUrlUd = liveUrlUd;
        }

        public Object getLiveUrlHd() {
            return liveUrlHd;
        }

        public void setLiveUrlHd(Object liveUrlHd) {
            this.liveUrlHd = liveUrlHd;
        }

        public Object getLiveUrlSd() {
            return liveUrlSd;
        }

        public void setLiveUrlSd(Object liveUrlSd) {
            this.liveUrlSd = liveUrlSd;
        }

        public String getSVerticalposition() {
            return sVerticalposition;
        }

        public void setSVerticalposition(String sVerticalposition) {
            this.sVerticalposition = sVerticalposition;
        }

        public String getLiveplatstrategy() {
            return liveplatstrategy;
        }

        public void setLiveplatstrategy(String liveplatstrategy) {
            this.liveplatstrategy = liveplatstrategy;
        }

        public int getVideoautolayout() {
            return videoautolayout;
        }

        public void setVideoautolayout(int videoautolayout) {
            this.videoautolayout = videoautolayout;
        }

        public Object getVrdZchoose() {
            return vrdZchoose;
        }

        public void setVrdZchoose(Object vrdZchoose) {
            this.vrdZchoose = vrdZchoose;
        }

        public Object getSimplemode() {
            return simplemode;
        }

        public void setSimplemode(Object simplemode) {
            this.simplemode = simplemode;
        }

        public int getAutomute() {
            return automute;
        }

        public void setAutomute(int automute) {
            this.automute = automute;
        }

        public Object getLiveFramesHd() {
            return liveFramesHd;
        }

        public void setLiveFramesHd(Object liveFramesHd) {
            this.liveFramesHd = liveFramesHd;
        }

        public Object getLiveFramesSd() {
            return liveFramesSd;
        }

        public void setLiveFramesSd(Object liveFramesSd) {
            this.liveFramesSd = liveFramesSd;
        }

        public String getLiveDistinguishabilitySd() {
            return liveDistinguishabilitySd;
        }

        public void setLiveDistinguishabilitySd(String liveDistinguishabilitySd) {
            this.liveDistinguishabilitySd = liveDistinguishabilitySd;
        }

        public int getIsSpeakLayout() {
            return isSpeakLayout;
        }

        public void setIsSpeakLayout(int isSpeakLayout) {
            this.isSpeakLayout = isSpeakLayout;
        }

        public String getPlatMark() {
            return platMark;
        }

        public void setPlatMark(String platMark) {
            this.platMark = platMark;
        }

        public int getIslunxun() {
            return islunxun;
        }

        public void setIslunxun(int islunxun) {
            this.islunxun = islunxun;
        }

        public String getLiveDistinguishabilityHd() {
            return liveDistinguishabilityHd;
        }

        public void setLiveDistinguishabilityHd(String liveDistinguishabilityHd) {
            this.liveDistinguishabilityHd = liveDistinguishabilityHd;
        }

        public Object getVrdFchoose() {
            return vrdFchoose;
        }

        public void setVrdFchoose(Object vrdFchoose) {
            this.vrdFchoose = vrdFchoose;
        }

        public Object getRdSltranscribefs() {
            return rdSltranscribefs;
        }

        public void setRdSltranscribefs(Object rdSltranscribefs) {
            this.rdSltranscribefs = rdSltranscribefs;
        }

        public Object getLiveFramesUd() {
            return liveFramesUd;
        }

        public void setLiveFramesUd(Object liveFramesUd) {
            this.liveFramesUd = liveFramesUd;
        }

        public String getVideolayout() {
            return videolayout;
        }

        public void setVideolayout(String videolayout) {
            this.videolayout = videolayout;
        }

        public Object getRdIsTranscribe() {
            return rdIsTranscribe;
        }

        public void setRdIsTranscribe(Object rdIsTranscribe) {
            this.rdIsTranscribe = rdIsTranscribe;
        }

        public String getLiveStreamSd() {
            return liveStreamSd;
        }

        public void setLiveStreamSd(String liveStreamSd) {
            this.liveStreamSd = liveStreamSd;
        }

        public String getVrdIsParenttracking() {
            return vrdIsParenttracking;
        }

        public void setVrdIsParenttracking(String vrdIsParenttracking) {
            this.vrdIsParenttracking = vrdIsParenttracking;
        }

        public String getProfileType() {
            return profileType;
        }

        public void setProfileType(String profileType) {
            this.profileType = profileType;
        }

        public Object getMFontsize() {
            return mFontsize;
        }

        public void setMFontsize(Object mFontsize) {
            this.mFontsize = mFontsize;
        }

        public Object getMBgcolor() {
            return mBgcolor;
        }

        public void setMBgcolor(Object mBgcolor) {
            this.mBgcolor = mBgcolor;
        }

        public String getMeetingPattern() {
            return meetingPattern;
        }

        public void setMeetingPattern(String meetingPattern) {
            this.meetingPattern = meetingPattern;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public Object getIsCloseSound() {
            return isCloseSound;
        }

        public void setIsCloseSound(Object isCloseSound) {
            this.isCloseSound = isCloseSound;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContentbandwidth() {
            return contentbandwidth;
        }

        public void setContentbandwidth(String contentbandwidth) {
            this.contentbandwidth = contentbandwidth;
        }

        public Object getContentquality() {
            return contentquality;
        }

        public void setContentquality(Object contentquality) {
            this.contentquality = contentquality;
        }

        public String getRdDistinguishability() {
            return rdDistinguishability;
        }

        public void setRdDistinguishability(String rdDistinguishability) {
            this.rdDistinguishability = rdDistinguishability;
        }

        public String getSHorizontalposition() {
            return sHorizontalposition;
        }

        public void setSHorizontalposition(String sHorizontalposition) {
            this.sHorizontalposition = sHorizontalposition;
        }

        public String getLiveDistinguishabilityUd() {
            return liveDistinguishabilityUd;
        }

        public void setLiveDistinguishabilityUd(String liveDistinguishabilityUd) {
            this.liveDistinguishabilityUd = liveDistinguishabilityUd;
        }

        public int getIsMoren() {
            return isMoren;
        }

        public void setIsMoren(int isMoren) {
            this.isMoren = isMoren;
        }

        public Object getIsFhcContent() {
            return isFhcContent;
        }

        public void setIsFhcContent(Object isFhcContent) {
            this.isFhcContent = isFhcContent;
        }

        public String getVoiceTime() {
            return voiceTime;
        }

        public void setVoiceTime(String voiceTime) {
            this.voiceTime = voiceTime;
        }

        public String getRdSplitScreen() {
            return rdSplitScreen;
        }

        public void setRdSplitScreen(String rdSplitScreen) {
            this.rdSplitScreen = rdSplitScreen;
        }

        public String getLiveStreamHd() {
            return liveStreamHd;
        }

        public void setLiveStreamHd(String liveStreamHd) {
            this.liveStreamHd = liveStreamHd;
        }

        public String getSBgtrans() {
            return sBgtrans;
        }

        public void setSBgtrans(String sBgtrans) {
            this.sBgtrans = sBgtrans;
        }

        public Object getDisplayname() {
            return displayname;
        }

        public void setDisplayname(Object displayname) {
            this.displayname = displayname;
        }

        public int getEncryption() {
            return encryption;
        }

        public void setEncryption(int encryption) {
            this.encryption = encryption;
        }

        public String getLiveStreamUd() {
            return liveStreamUd;
        }

        public void setLiveStreamUd(String liveStreamUd) {
            this.liveStreamUd = liveStreamUd;
        }

        public Object getIsCloseTracking() {
            return isCloseTracking;
        }

        public void setIsCloseTracking(Object isCloseTracking) {
            this.isCloseTracking = isCloseTracking;
        }

        public Object getContentsetting() {
            return contentsetting;
        }

        public void setContentsetting(Object contentsetting) {
            this.contentsetting = contentsetting;
        }

        public String getRdIsUpload() {
            return rdIsUpload;
        }

        public void setRdIsUpload(String rdIsUpload) {
            this.rdIsUpload = rdIsUpload;
        }

        public String getRdIsSubtitles() {
            return rdIsSubtitles;
        }

        public void setRdIsSubtitles(String rdIsSubtitles) {
            this.rdIsSubtitles = rdIsSubtitles;
        }

        public String getSDisplaymode() {
            return sDisplaymode;
        }

        public void setSDisplaymode(String sDisplaymode) {
            this.sDisplaymode = sDisplaymode;
        }

        public String getLiveIsLive() {
            return liveIsLive;
        }

        public void setLiveIsLive(String liveIsLive) {
            this.liveIsLive = liveIsLive;
        }

        public String getRdPattern() {
            return rdPattern;
        }

        public void setRdPattern(String rdPattern) {
            this.rdPattern = rdPattern;
        }
    }
}
