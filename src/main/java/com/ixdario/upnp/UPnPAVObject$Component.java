package com.ixdario.upnp;

public class UPnPAVObject$Component {
        private String mClass = null;
        private String mExtendedType = null;
        private String mID = null;
        private String mMimeType = null;
        private String mResProtocolInfo = null;
        private String mResURL = null;

        public UPnPAVObject$Component() {
        }

        public UPnPAVObject$Component(String id, String componentClass, String mimeType, String extendedType, String protocolInfo, String URL) {
            this.mID = id;
            this.mClass = componentClass;
            this.mMimeType = mimeType;
            this.mExtendedType = extendedType;
            this.mResProtocolInfo = protocolInfo;
            this.mResURL = URL;
        }

        public String getComponentID() {
            return this.mID;
        }

        public String getComponentClass() {
            return this.mClass;
        }

        public String getComponentMimeType() {
            return this.mMimeType;
        }

        public String getComponentExtendedType() {
            return this.mExtendedType;
        }

        public String getComponentResProtocolInfo() {
            return this.mResProtocolInfo;
        }

        public String getComponentResURL() {
            return this.mResURL;
        }
    }
