package com.ixdario.upnp;

public enum UPnPAVInfo$ObjectType {
        MIXED(-1),
        CONTAINER(0),
        ITEM(1),
        AUDIOITEM(2),
        VIDEOITEM(3),
        IMAGEITEM(4),
        APPLITEM(5),
        EPGITEM(6),
        TEXTITEM(7);
        
        final int mId;

        private UPnPAVInfo$ObjectType(int id) {
            this.mId = id;
        }

        public static UPnPAVInfo$ObjectType getType(int typeId) {
            UPnPAVInfo$ObjectType ret = MIXED;
            UPnPAVInfo$ObjectType[] values = values();
            int length = values.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                UPnPAVInfo$ObjectType type = values[i];
                if (type.getId() == typeId) {
                    ret = type;
                    break;
                }
                i++;
            }
            return ret;
        }

        public final int getId() {
            return this.mId;
        }
    }
