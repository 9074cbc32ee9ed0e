/*
 * Fetches the children of one container from the device named by udn through
 * ControlPointManager.browse and reports to the listener. Each run ends with exactly one call,
 * either onBrowseComplete or onBrowseFailed. A positive itemCount asks for exactly that many
 * items. Zero or less fetches everything, page by page.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.List;

public class BrowseTask implements Runnable
{
  private final String TAG = BrowseTask.class.getSimpleName();
  private final ControlPointManager browser;
  private final int startIndex;
  private final String udn;
  private final UPnPAVObject container;
  private final String key;
  private final BrowseResultListener listener;
  private final int itemCount;
  
  public BrowseTask(ControlPointManager browser, int startIndex, String udn, UPnPAVObject container, String key, BrowseResultListener listener, int itemCount)
  {
    this.browser = browser;
    this.startIndex = startIndex;
    this.udn = udn;
    this.container = container;
    this.key = key;
    this.listener = listener;
    this.itemCount = itemCount;
    new StringBuilder(" -------------mStartIndex: ").append(startIndex);
    new StringBuilder(" --------------------mUdn: ").append(udn);
    new StringBuilder(" --------------------mKey: ").append(key);
    new StringBuilder(" --mNumberOfItemsToBrowse: ").append(itemCount);
  }
  
  public void run()
  {
    String folderID = "";
    if (container != null) {
      // Field 7 of the container is used as the folder ID passed to browse.
      folderID = container.getStringValue(7);
    }
    // This local shadows the itemCount field and counts the items received so far.
    int itemCount = 0;
    
    if (this.itemCount > 0)
    {
      UPnPAVObject[] items = new UPnPAVObject[this.itemCount];
      do
      {
        // Each call asks for the items still missing, starting after those already received.
        UPnPAVObject[] list = browser.browse(udn, folderID, startIndex + itemCount, this.itemCount - itemCount, 1);
        // A null or empty reply, or a nonzero field 50 on the first result, stops the loop; the
        // shortfall then reports failure.
        if ((list == null) || (list.length == 0) || (list[0].getIntegerValue(50) != 0))
        {
          new StringBuilder(" run()==> list: ").append(list);
          break;
        }
        System.arraycopy(list, 0, items, itemCount, list.length);
        itemCount += list.length;
      } while (this.itemCount > itemCount);
      
      // For example, a request for 30 that gets 20 and then 10 completes; 20 followed by an empty
      // reply fails.
      if (this.itemCount == itemCount)
        listener.onBrowseComplete(startIndex, items, container, key);
      else
        listener.onBrowseFailed(key, container, startIndex);
    }
    else
    {
      new StringBuilder().append(TAG).append("--Neek");
      List<UPnPAVObject> temp = new ArrayList<UPnPAVObject>();
      
      // Browse everything in pages until a short page arrives
      int outputCount = -1;
      do
      {
        // A count of 0 requests an open-ended page; the loop goes on only while a page has exactly
        // 100 entries, so 250 items arrive as pages of 100, 100 and 50.
        UPnPAVObject[] list = browser.browse(udn, folderID, startIndex + itemCount, 0, 1);
        new StringBuilder(" run()==> get ALL list: ").append(list);
        // Unlike the fixed-count branch, an empty list is accepted here: it sets outputCount to 0
        // and ends the loop.
        if ((list == null) || ((list.length > 0) && (list[0].getIntegerValue(50) != 0)))
          break;
        outputCount = list.length;
        itemCount += outputCount;
        new StringBuilder(" run()==> list size ").append(outputCount).append(">>").append(itemCount);
        for (UPnPAVObject obj : list)
          temp.add(obj);
      } while (outputCount == 100);
      // outputCount stays -1 only when the first call breaks; a break on a later page still
      // reports success with the items collected so far.
      if (outputCount != -1)
      {
        UPnPAVObject[] browsedItems = temp.toArray(new UPnPAVObject[itemCount]);
        new StringBuilder().append(TAG).append("--Neek");
        new StringBuilder(" run()==> browsedItems: ").append(browsedItems.length);
        listener.onBrowseComplete(startIndex, browsedItems, container, key);
      }
      else
      {
        new StringBuilder().append(TAG).append("--Neek");
        listener.onBrowseFailed(key, container, startIndex);
      }
    }
    new StringBuilder(" run()==> mNumberOfItemsToBrowse:").append(this.itemCount).append(" ,itemCount:").append(itemCount);
  }
}
