package com.ixdario.upnp;

public class UPnPAVObject$Resource {
        private long mDuration = -1;
        private int mResBitRate = -1;
        private int mResBitsPerSample = -1;
        private int mResColorDepth = -1;
        private float mResFrameRate = -1.0f;
        private String mResID = null;
        private int mResNumChannel = -1;
        private String mResProtocolInfo = null;
        private float mResSampleFrequency = -1.0f;
        private String mResURL = null;
        private int mResXSize = -1;
        private int mResYSize = -1;
        private long mSize = -1;
        private String misProtected = null;

        public UPnPAVObject$Resource() {
        }

        public UPnPAVObject$Resource(String URL, String protocolInfo) {
            this.mResURL = URL;
            this.mResProtocolInfo = protocolInfo;
        }

        public String getResID() {
            return this.mResID;
        }

        public String getURL() {
            return this.mResURL;
        }

        public String getProtocolInfo() {
            return this.mResProtocolInfo;
        }

        public long getDuration() {
            return this.mDuration;
        }

        public long getSize() {
            return this.mSize;
        }

        public int getXSize() {
            return this.mResXSize;
        }

        public int getYSize() {
            return this.mResYSize;
        }

        public int getBitrate() {
            return this.mResBitRate;
        }

        public int getColorDepth() {
            return this.mResColorDepth;
        }

        public int getNumChannel() {
            return this.mResNumChannel;
        }

        public int getBitsPerSample() {
            return this.mResBitsPerSample;
        }

        public float getSampleFrequency() {
            return this.mResSampleFrequency;
        }

        public float getFrameRate() {
            return this.mResFrameRate;
        }

        public String getProtectionStatus() {
            return this.misProtected;
        }

        public void setResID(String ID) {
            this.mResID = ID;
        }

        public void setURL(String URL) {
            this.mResURL = URL;
        }

        public void setProtocolInfo(String protocolInfo) {
            this.mResProtocolInfo = protocolInfo;
        }

        public void setDuration(long duration) {
            this.mDuration = duration;
        }

        public void setSize(long size) {
            this.mSize = size;
        }

        public void setXSize(int XSize) {
            this.mResXSize = XSize;
        }

        public void setYSize(int YSize) {
            this.mResYSize = YSize;
        }

        public void setBitrate(int bitrate) {
            this.mResBitRate = bitrate;
        }

        public void setColorDepth(int colorDepth) {
            this.mResColorDepth = colorDepth;
        }

        public void setNumChannel(int numChannel) {
            this.mResNumChannel = numChannel;
        }

        public void setBitsPerSample(int bitsPerSample) {
            this.mResBitsPerSample = bitsPerSample;
        }

        public void setSampleFrequency(float sampleFrequency) {
            this.mResSampleFrequency = sampleFrequency;
        }

        public void setFrameRate(float frameRate) {
            this.mResFrameRate = frameRate;
        }

        public void setProtection(String isProtected) {
            this.misProtected = isProtected;
        }
    }
