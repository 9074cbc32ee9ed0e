/*
 * Mutable record identifying one item list by id, item id, type and display name.
 */
package com.ixdario.philipstvapp.tvdata;

public final class ItemListInfo {
    /**
     * Every new instance is typed ANALOG until setType is called.
     */
    public ItemListType type = ItemListType.ANALOG;
    public String listId = null;
    public String itemId = null;

    final public void setType(ItemListType newListType) {
        new StringBuilder("setItemListType()==> ItemListType: ").append(newListType);
        type = newListType;
    }

    /**
     * Not part of toString, which prints only listId, itemId and type.
     */
    public String name = null;


    @Override
    public final String toString() {

        final String tagStr = "ItemListID:";
        final String tagItemId = ",ItemId:";
        final String tagItemType = ",ItemListType:";

        return "[ " + tagStr + listId + tagItemId + itemId + tagItemType + type + " ]";

    }
}
