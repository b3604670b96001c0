/*
 * Holds one party record as plain data. The top level carries a type string and an isLayout int,
 * and wraps a single ObjBean. That bean carries the party's call settings, media flags, traffic
 * counters and an optional list of LayoutsBean cells. Nothing here computes or validates anything:
 * each accessor reads or writes exactly one field, so the JSON shape comes only from field names
 * and types. The @Expose marks are the Gson annotation. Every nested class also implements
 * Serializable, so Java serialization can copy the whole object graph.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes that value, and bytes written by the older shape then fail to
 * deserialize with InvalidClassException.
 */
public class PartyCreateModel implements Serializable{


    /**
     * Free text with no allowed set of values enforced; it stays null when the key is absent.
     */
    @Expose
    private String type;

    /**
     * Null when the JSON has no obj key or carries null there, so callers must check it before
     * calling any ObjBean getter.
     */
    @Expose
    private ObjBean obj;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }


    /**
     * Being static, it needs no enclosing PartyCreateModel instance to be built, so it can be
     * created and filled on its own. Like the outer class, it has no explicit serialVersionUID.
     */
    public static class ObjBean implements Serializable {
        @Expose
        private String alias;
        @Expose
        private String conferenceName;
        @Expose
        private String classroomId;
        @Expose
        private String partyId;
        @Expose
        private String dispName;

        /**
         * Call settings and rates are kept as strings, so a value such as "384" passes through as
         * text and is never parsed or range-checked.
         */
        @Expose
        private String callDirection;
        @Expose
        private String rxBaudRate;
        @Expose
        private String txBaudRate;
        @Expose
        private String cascadeWay;
        /**
         * Each boolean flag falls back to false when its key is missing, so a missing flag cannot
         * be told apart from an explicit false.
         */
        @Expose
        private boolean lecturer;
        @Expose
        private boolean encryption;
        @Expose
        private String sipAddress;
        @Expose
        private boolean onlyAudio;
        @Expose
        private boolean audioBlock;
        @Expose
        private boolean recording;
        @Expose
        private String lineRate;
        @Expose
        private String videoProtocol;
        @Expose
        private String name;
        @Expose
        private boolean contentOwner;
        @Expose
        private boolean content;
        @Expose
        private boolean audioSource;
        @Expose
        private String layoutMode;
        @Expose
        private String videoLayout;
        @Expose
        private String maxResolution;
        @Expose
        private boolean audioMute;
        @Expose
        private boolean videoMute;
        @Expose
        private boolean videoSelfMute;
        @Expose
        private boolean audioSelfMute;
        /**
         * Typed String rather than boolean, unlike the mute flags above, so any textual value
         * passes through unchanged.
         */
        @Expose
        private String speaking;

        /**
         * Address and identifier strings get no format or uniqueness check; two parties may hold
         * the same uniqueId without any error here.
         */
        @Expose
        private String ipAddr;
        @Expose
        private String endpointMediaType;
        @Expose
        private String mcuProductSN;
        @Expose
        private String state;
        @Expose
        private String realId;
        @Expose
        private String confId;
        /**
         * A boolean, unlike the top-level isLayout, which is an int; the two are never linked or
         * compared.
         */
        @Expose
        private boolean confLayout;
        @Expose
        private String uniqueId;

        /**
         * Packet counters are ints and default to 0 when absent. A JSON value with a fraction,
         * such as 1.5, or one beyond the int range, such as 3000000000, makes Gson's int parsing
         * throw instead of truncating.
         */
        @Expose
        private int videoInNumberOfPackets;
        @Expose
        private int videoInPacketLoss;
        /**
         * Bit rates stay strings, unlike the packet counts beside them, so no arithmetic can be
         * done on them without parsing first.
         */
        @Expose
        private String videoInBitRate;
        @Expose
        private int videoOutNumberOfPackets;
        @Expose
        private int videoOutPacketLoss;
        @Expose
        private String videoOutBitRate;

        /**
         * Null when the key is absent, not an empty list; code that iterates it must handle null.
         */
        @Expose
        private List<LayoutsBean> layouts;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        /**
         * Reads a field declared further down; Java allows this, and a field's position in the
         * class does not change how Gson matches it to a JSON key.
         */
        public String getAliasType() {
            return aliasType;
        }

        public void setAliasType(String aliasType) {
            this.aliasType = aliasType;
        }

        /**
         * Declared among the accessors, but it is an ordinary exposed field like the rest.
         */
        @Expose
        private String aliasType;


        public boolean isAudioBlock() {
            return audioBlock;
        }

        public void setAudioBlock(boolean audioBlock) {
            this.audioBlock = audioBlock;
        }

        public boolean isAudioMute() {
            return audioMute;
        }

        public void setAudioMute(boolean audioMute) {
            this.audioMute = audioMute;
        }

        public boolean isAudioSelfMute() {
            return audioSelfMute;
        }

        public void setAudioSelfMute(boolean audioSelfMute) {
            this.audioSelfMute = audioSelfMute;
        }

        public boolean isAudioSource() {
            return audioSource;
        }

        public void setAudioSource(boolean audioSource) {
            this.audioSource = audioSource;
        }

        public String getCallDirection() {
            return callDirection;
        }

        public void setCallDirection(String callDirection) {
            this.callDirection = callDirection;
        }

        public String getCallType() {
            return callType;
        }

        public void setCallType(String callType) {
            this.callType = callType;
        }

        /**
         * Placed after its accessors, and it takes part in mapping the same as the fields grouped
         * above.
         */
        @Expose
        private String callType;

        public String getCascadeWay() {
            return cascadeWay;
        }

        public void setCascadeWay(String cascadeWay) {
            this.cascadeWay = cascadeWay;
        }

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        public String getConfId() {
            return confId;
        }

        public void setConfId(String confId) {
            this.confId = confId;
        }

        public boolean isConfLayout() {
            return confLayout;
        }

        public void setConfLayout(boolean confLayout) {
            this.confLayout = confLayout;
        }

        public String getConferenceName() {
            return conferenceName;
        }

        public void setConferenceName(String conferenceName) {
            this.conferenceName = conferenceName;
        }

        public boolean isContent() {
            return content;
        }

        public void setContent(boolean content) {
            this.content = content;
        }

        public boolean isContentOwner() {
            return contentOwner;
        }

        public void setContentOwner(boolean contentOwner) {
            this.contentOwner = contentOwner;
        }

        public String getDispName() {
            return dispName;
        }

        public void setDispName(String dispName) {
            this.dispName = dispName;
        }

        public boolean isEncryption() {
            return encryption;
        }

        public void setEncryption(boolean encryption) {
            this.encryption = encryption;
        }

        public String getEndpointMediaType() {
            return endpointMediaType;
        }

        public void setEndpointMediaType(String endpointMediaType) {
            this.endpointMediaType = endpointMediaType;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public void setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
        }

        public String getLayoutMode() {
            return layoutMode;
        }

        public void setLayoutMode(String layoutMode) {
            this.layoutMode = layoutMode;
        }

        public boolean isLecturer() {
            return lecturer;
        }

        public void setLecturer(boolean lecturer) {
            this.lecturer = lecturer;
        }

        public String getLineRate() {
            return lineRate;
        }

        public void setLineRate(String lineRate) {
            this.lineRate = lineRate;
        }

        public String getMaxResolution() {
            return maxResolution;
        }

        public void setMaxResolution(String maxResolution) {
            this.maxResolution = maxResolution;
        }

        public String getMcuProductSN() {
            return mcuProductSN;
        }

        public void setMcuProductSN(String mcuProductSN) {
            this.mcuProductSN = mcuProductSN;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isOnlyAudio() {
            return onlyAudio;
        }

        public void setOnlyAudio(boolean onlyAudio) {
            this.onlyAudio = onlyAudio;
        }

        public String getPartyId() {
            return partyId;
        }

        public void setPartyId(String partyId) {
            this.partyId = partyId;
        }

        public String getRealId() {
            return realId;
        }

        public void setRealId(String realId) {
            this.realId = realId;
        }

        public boolean isRecording() {
            return recording;
        }

        public void setRecording(boolean recording) {
            this.recording = recording;
        }

        public String getRxBaudRate() {
            return rxBaudRate;
        }

        public void setRxBaudRate(String rxBaudRate) {
            this.rxBaudRate = rxBaudRate;
        }

        public String getSipAddress() {
            return sipAddress;
        }

        public void setSipAddress(String sipAddress) {
            this.sipAddress = sipAddress;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getTxBaudRate() {
            return txBaudRate;
        }

        public void setTxBaudRate(String txBaudRate) {
            this.txBaudRate = txBaudRate;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public String getVideoInBitRate() {
            return videoInBitRate;
        }

        public void setVideoInBitRate(String videoInBitRate) {
            this.videoInBitRate = videoInBitRate;
        }

        public int getVideoInNumberOfPackets() {
            return videoInNumberOfPackets;
        }

        public void setVideoInNumberOfPackets(int videoInNumberOfPackets) {
            this.videoInNumberOfPackets = videoInNumberOfPackets;
        }

        public int getVideoInPacketLoss() {
            return videoInPacketLoss;
        }

        public void setVideoInPacketLoss(int videoInPacketLoss) {
            this.videoInPacketLoss = videoInPacketLoss;
        }

        public String getVideoLayout() {
            return videoLayout;
        }

        public void setVideoLayout(String videoLayout) {
            this.videoLayout = videoLayout;
        }

        public boolean isVideoMute() {
            return videoMute;
        }

        public void setVideoMute(boolean videoMute) {
            this.videoMute = videoMute;
        }

        public String getVideoOutBitRate() {
            return videoOutBitRate;
        }

        public void setVideoOutBitRate(String videoOutBitRate) {
            this.videoOutBitRate = videoOutBitRate;
        }

        public int getVideoOutNumberOfPackets() {
            return videoOutNumberOfPackets;
        }

        public void setVideoOutNumberOfPackets(int videoOutNumberOfPackets) {
            this.videoOutNumberOfPackets = videoOutNumberOfPackets;
        }

        public int getVideoOutPacketLoss() {
            return videoOutPacketLoss;
        }

        public void setVideoOutPacketLoss(int videoOutPacketLoss) {
            this.videoOutPacketLoss = videoOutPacketLoss;
        }

        public String getVideoProtocol() {
            return videoProtocol;
        }

        public void setVideoProtocol(String videoProtocol) {
            this.videoProtocol = videoProtocol;
        }

        public boolean isVideoSelfMute() {
            return videoSelfMute;
        }

        public void setVideoSelfMute(boolean videoSelfMute) {
            this.videoSelfMute = videoSelfMute;
        }

        public String getSpeaking() {
            return speaking;
        }

        public void setSpeaking(String speaking) {
            this.speaking = speaking;
        }

        /**
         * Returns the stored list itself, so changes made through the result show up in this bean.
         */
        public List<LayoutsBean> getLayouts() {
            return layouts;
        }

        /**
         * Keeps the caller's reference without copying it, and accepts null.
         */
        public void setLayouts(List<LayoutsBean> layouts) {
            this.layouts = layouts;
        }


        /**
         * One layout cell, pairing a cell id with a party id, a party name and a force state, all
         * as strings.
         */
        public static class LayoutsBean implements Serializable {
            @Expose
            private String cellId;
            @Expose
            private String forceState;
            /**
             * Not checked against ObjBean's own partyId; a cell may name any party, or none.
             */
            @Expose
            private String partyId;
            @Expose
            private String partyName;

            public String getCellId() {
                return cellId;
            }

            public void setCellId(String cellId) {
                this.cellId = cellId;
            }

            public String getForceState() {
                return forceState;
            }

            public void setForceState(String forceState) {
                this.forceState = forceState;
            }

            public String getPartyId() {
                return partyId;
            }

            public void setPartyId(String partyId) {
                this.partyId = partyId;
            }

            public String getPartyName() {
                return partyName;
            }

            public void setPartyName(String partyName) {
                this.partyName = partyName;
            }
        }
    }

    /**
     * Declared after the nested classes but still an exposed top-level field; it is 0 when the key
     * is absent.
     */
    @Expose
    private int isLayout;

    /**
     * Gson maps the field, not this accessor, so the JSON key stays isLayout whatever the getter
     * is called.
     */
    public int getIsLayout() {
        return isLayout;
    }

    public void setIsLayout(int isLayout) {
        this.isLayout = isLayout;
    }


}
