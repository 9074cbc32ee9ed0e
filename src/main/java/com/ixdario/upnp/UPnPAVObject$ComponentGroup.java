package com.ixdario.upnp;

import java.util.ArrayList;
import java.util.List;

public class UPnPAVObject$ComponentGroup {
        private List mComponentList = null;
        private String mGroupID = null;
        private int mIsRequired = 1;

        public UPnPAVObject$ComponentGroup() {
        }

        public UPnPAVObject$ComponentGroup(String groupID, int isRequired) {
            this.mGroupID = groupID;
            this.mIsRequired = isRequired;
        }

        public boolean isComponentRequired() {
            return this.mIsRequired == 0;
        }

        public String getGroupID() {
            return this.mGroupID;
        }

        public void addComponent(UPnPAVObject$Component component) {
            if (component != null) {
                if (this.mComponentList == null) {
                    this.mComponentList = new ArrayList();
                }
                this.mComponentList.add(component);
            }
        }

        public void addComponent(String id, String componentClass, String mimeType, String extendedType, String protocolInfo, String URL) {
            addComponent(new UPnPAVObject$Component(id, componentClass, mimeType, extendedType, protocolInfo, URL));
        }

        public List getComponentList() {
            return this.mComponentList;
        }
    }
