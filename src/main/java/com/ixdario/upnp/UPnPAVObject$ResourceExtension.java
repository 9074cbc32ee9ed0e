package com.ixdario.upnp;

import java.util.ArrayList;
import java.util.List;

public class UPnPAVObject$ResourceExtension {
        private List mComponentGroupList = null;
        private String mResExtID = null;

        public UPnPAVObject$ResourceExtension() {
        }

        public UPnPAVObject$ResourceExtension(String ID) {
            this.mResExtID = ID;
        }

        public String getResExtID() {
            return this.mResExtID;
        }

        public void setResExtID(String ID) {
            this.mResExtID = ID;
        }

        public void addComponentGroup(UPnPAVObject$ComponentGroup componentGroup) {
            if (componentGroup != null) {
                if (this.mComponentGroupList == null) {
                    this.mComponentGroupList = new ArrayList();
                }
                this.mComponentGroupList.add(componentGroup);
            }
        }

        public UPnPAVObject$ComponentGroup getComponentGroup(String componentGroupID) {
            if (componentGroupID != null && this.mComponentGroupList != null) {
                for (int i = 0; i < this.mComponentGroupList.size(); i++) {
                    if (((UPnPAVObject$ComponentGroup) this.mComponentGroupList.get(i)).getGroupID().equals(componentGroupID)) {
                        return (UPnPAVObject$ComponentGroup) this.mComponentGroupList.get(i);
                    }
                }
            }
            return null;
        }

        public List getComponentGroupList() {
            return this.mComponentGroupList;
        }
    }
