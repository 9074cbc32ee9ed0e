/*
 * Receives the results of paged browse requests and stores them on the container being browsed.
 * Each container carries a UPnPAVInfo in its tag that is created on the first page and reused by
 * later pages. Each child is given its own info record and placed at its absolute index. When a
 * page ends exactly at the container's total, the record is typed, reordered if it holds folders,
 * and marked complete. Success and failure both drop the request key from pendingKeys and post an
 * event.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class BrowseResultHandler implements BrowseResultListener
{
  final static String TAG = BrowseResultHandler.class.getSimpleName();
  /**
   * Keys of browse requests still outstanding; a key is removed when its result or failure
   * arrives.
   */
  public final List<String> pendingKeys = new ArrayList<String>();
  public ThreadPoolExecutor executor = null;
  public final ControlPointManager browser;
  
  public BrowseResultHandler(ControlPointManager browser)
  {
    this.browser = browser;
  }
  
  @Override
  public final void onBrowseComplete(int aStartIndex, UPnPAVObject[] aChilds, UPnPAVObject container, String pendingKey)
  {
    new StringBuilder("Download completed  for pageIndex:").append(aStartIndex).append(" object title: ").append(container.getStringValue(0));
    // The tag is shared across pages of the same container, so the info record is built only when
    // the first page arrives.
    UPnPAVInfo details = (UPnPAVInfo)container.getTag();
    if (details == null)
    {
      details = new UPnPAVInfo(estimateSize(container), container);
      container.setTag(details);
    }
    
    // Field 49 of the container gives the total child count; -1 means it is unknown, and this
    // page's length is used as the total instead.
    int total = container.getIntegerValue(49);
    if (total == -1)
      total = aChilds.length;
    
    // Called on every page with the total, before the children of this page are written at their
    // absolute positions.
    details.createChildArray(total);
    // List.remove removes only the first matching key and does nothing if the key is absent.
    pendingKeys.remove(pendingKey);
    // i holds the absolute index; for example, a page at start 100 with 50 children leaves i at
    // 150, which completes the container when the total is 150.
    int i = aStartIndex;
    if (aChilds != null)
    {
      new StringBuilder("data recieved size: ").append(aChilds.length).append(", child count: ").append(total);
      UPnPAVObject child;
      for (UPnPAVObject aChild : aChilds)
      {
        child = aChild;
        child.setTag(new UPnPAVInfo(estimateSize(child), container));
        details.setChild(child, i);
        i ++;
      }
      
      // A container with no children is marked complete at once, with no typing or reordering.
      if (details.getChildCount() == 0)
        details.setFetchComplete(true);
      else if (i == total)
      {
        details.determineTypeAndSetFolderCount();
        
        // Reordering runs only when typing found at least one folder.
        if (details.getFolderCount() > 0)
        {
          details.reorderItems();
        }
        
        details.setFetchComplete(true);
      }
    }
    // The access time is updated and the event posted even when no children arrived; in that case
    // the posted range is empty, with start and end both equal to aStartIndex.
    details.setAccessTime(System.currentTimeMillis());
    EventBus.post(EventType.DLNA_BROWSE_DATA_UPDATED, container, aStartIndex, i);
  }
  
  @Override
  public final void onBrowseFailed(String key, UPnPAVObject child, int pageIndex)
  {
    // The key is removed only if present; the event carries -1 as its end index.
    if (pendingKeys.contains(key))
      pendingKeys.remove(key);
    
    EventBus.post(EventType.BROWSE_FAILED, child, pageIndex, -1);
  }
  
  // Rough size of an object, summed from the lengths of its string fields
  private static int estimateSize(UPnPAVObject avObject)
  {
    // Null fields add nothing, so the result is a count of characters, not bytes; for example, a
    // 5-character field 0 plus one resource URL of 20 characters gives 25.
    int size = 0;
    if (avObject.getStringValue(7) != null)
      size += avObject.getStringValue(7).length();
    if (avObject.getStringValue(8) != null)
      size += avObject.getStringValue(8).length();
    if (avObject.getStringValue(0) != null)
      size += avObject.getStringValue(0).length();
    if (avObject.getStringValue(1) != null)
      size += avObject.getStringValue(1).length();
    if (avObject.getStringValue(2) != null)
      size += avObject.getStringValue(2).length();
    if (avObject.getStringValue(3) != null)
      size += avObject.getStringValue(3).length();
    if (avObject.getStringValue(4) != null)
      size += avObject.getStringValue(4).length();
    if (avObject.getStringValue(15) != null)
      size += avObject.getStringValue(15).length();
    if (avObject.getStringValue(16) != null)
      size += avObject.getStringValue(16).length();
    if (avObject.getStringValue(17) != null)
      size += avObject.getStringValue(17).length();
    if (avObject.getStringValue(18) != null)
      size += avObject.getStringValue(18).length();
    if (avObject.getStringValue(19) != null)
      size += avObject.getStringValue(19).length();
    if (avObject.getStringValue(20) != null)
      size += avObject.getStringValue(20).length();
    if (avObject.getStringValue(20) != null)
      size += avObject.getStringValue(20).length();
    if (avObject.getStringValue(22) != null)
      size += avObject.getStringValue(22).length();
    if (avObject.getStringValue(23) != null)
      size += avObject.getStringValue(23).length();
    if (avObject.getStringValue(24) != null)
      size += avObject.getStringValue(24).length();
    if (avObject.getStringValue(25) != null)
      size += avObject.getStringValue(25).length();
    if (avObject.getStringValue(30) != null)
      size += avObject.getStringValue(30).length();
    if (avObject.getStringValue(31) != null)
      size += avObject.getStringValue(31).length();
    if (avObject.getStringValue(33) != null)
      size += avObject.getStringValue(33).length();
    if (avObject.getStringValue(5) != null)
      size += avObject.getStringValue(5).length();
    if (avObject.getStringValue(11) != null)
      size += avObject.getStringValue(11).length();
    if (avObject.getStringValue(14) != null)
      size += avObject.getStringValue(14).length();
    // Each resource adds the lengths of its ID, protocol info and URL; the three string locals are
    // reused as temporaries by the loops below.
    List<UPnPAVObject.Resource> resources = avObject.getRessourcesList();
    String resID;
    String protocolInfo;
    String beginTag;
    if (resources != null)
    {
      for (int i = 0; i < resources.size(); i++)
      {
        resID = resources.get(i).getResID();
        if (resID != null)
          size += resID.length();
        protocolInfo = resources.get(i).getProtocolInfo();
        if (protocolInfo != null)
          size += protocolInfo.length();
        beginTag = resources.get(i).getURL();
        if (beginTag != null)
          size += beginTag.length();
      }
    }
    
    // Extensions are walked three levels deep: the extension ID, then each component group ID,
    // then the string fields of each component in that group.
    List<UPnPAVObject.ResourceExtension> exts = avObject.getResourceExtensionsList();
    if (exts != null)
    {
      for (int i = 0; i < exts.size(); i++)
      {
        resID = exts.get(i).getResExtID();
        if (resID != null)
          size += resID.length();
        List<UPnPAVObject.ComponentGroup> comps = exts.get(i).getComponentGroupList();
        if (comps != null)
        {
          for (int j = 0; j < comps.size(); j++)
          {
            protocolInfo = comps.get(j).getGroupID();
            if (protocolInfo != null)
              size += protocolInfo.length();
            List<UPnPAVObject.Component> subComps = comps.get(j).getComponentList();
            if (subComps != null)
            {
              for (int k = 0; k < subComps.size(); k++)
              {
                beginTag = subComps.get(k).getComponentID();
                if (beginTag != null)
                  size += beginTag.length();
                String endTag = subComps.get(k).getComponentID();
                if (endTag != null)
                  size += endTag.length();
                String res1 = subComps.get(k).getComponentClass();
                if (res1 != null)
                  size += res1.length();
                String res2 = subComps.get(k).getComponentMimeType();
                if (res2 != null)
                  size += res2.length();
                String res3 = subComps.get(k).getComponentExtendedType();
                if (res3 != null)
                  size += res3.length();
                String res4 = subComps.get(k).getComponentResProtocolInfo();
                if (res4 != null)
                  size += res4.length();
                String res5 = subComps.get(k).getComponentResURL();
                if (res5 != null)
                  size += res5.length();
              }
            }
          }
        }
      }
    }
    
    // The four channel lists below are summed the same way, skipping null entries and null lists.
    List<String> channelIds = avObject.getChannelIdList();
    String channelId;
    if (channelIds != null)
    {
      for (int i = 0; i < channelIds.size(); i++)
      {
        channelId = channelIds.get(i);
        if (channelId != null)
          size += channelId.length();
      }
    }
    
    List<String> channelIdTypeList = avObject.getChannelIdTypeList();
    if (channelIdTypeList != null)
    {
      for (int i = 0; i < channelIdTypeList.size(); i++)
      {
        channelId = channelIdTypeList.get(i);
        if (channelId != null)
          size += channelId.length();
      }
    }
    
    List<String> channelIDDistriNetworkNameList = avObject.getChannelIDDistriNetworkNameList();
    if (channelIDDistriNetworkNameList != null)
    {
      for (int i = 0; i < channelIDDistriNetworkNameList.size(); i++)
      {
        channelId = channelIDDistriNetworkNameList.get(i);
        if (channelId != null)
          size += channelId.length();
      }
    }
    
    List<String> channelIDDistriNetworkIDList = avObject.getChannelIDDistriNetworkIDList();
    if (channelIDDistriNetworkIDList != null)
    {
      for (int i = 0; i < channelIDDistriNetworkIDList.size(); i++)
      {
        channelId = channelIDDistriNetworkIDList.get(i);
        if (channelId != null)
          size += channelId.length();
      }
    }
    
    return size;
  }
}
