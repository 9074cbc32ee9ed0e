/*
 * Groups the owner's playlist objects by their field-66 string. For each non-TV server whose UDN
 * equals a group key, it then points that group's resource URLs at the server's current IP
 * address. It runs on an AsyncTask background thread, reading the owner's objectsByKey and writing
 * its replaceGroups. PlaylistManager starts it after loading a playlist and when a server
 * capability is added or lost. Grouping finishes before any server is looked at, so a missing
 * AppEngine or device manager leaves the groups built and every URL unchanged.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.os.AsyncTask;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.DeviceManager;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.upnp.UPnPAVObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class PlaylistGroupingTask extends AsyncTask {
    final PlaylistManager owner;

    PlaylistGroupingTask(PlaylistManager owner) {
        super();
        this.owner = owner;
    }

    /**
     * Always returns null; its effects are on replaceGroups and on the objects' resource values.
     * Only args being non-null matters, and its contents are never read.
     */
    private Void assignResourceUrls(UPnPAVObject[]... args) {

        if (args != null) {
            Collection collection = owner.objectsByKey.values();
            // A copy, so grouping can remove items without touching objectsByKey.
            List connections = new ArrayList<>(collection);
            ArrayList replacements = new ArrayList<>();

            StringBuilder append = new StringBuilder("array SIze: ").append(connections.size());

            for (int i = 0; i < connections.size(); i++) {
                final String stringValue = ((UPnPAVObject) connections.get(i)).getStringValue(66);

                // The inner scan collects and removes every item whose field-66 string equals the
                // current one, the current item included. For example, values A, B, A give group A
                // with the first and third items, then group B, and the now empty list ends the
                // loop.
                for (int j = 0; j < connections.size(); j++) {
                    String value = ((UPnPAVObject) connections.get(j)).getStringValue(66);
                    UPnPAVObject obj = (UPnPAVObject) connections.get(j);
                    if (stringValue.equals(value)) {
                        StringBuilder append1 = new StringBuilder("match found,adding to replace array: ").append(obj.getStringValue(0));
                        replacements.add(obj);
                        connections.remove(j);
                        // Stepping j back keeps the item shifted into slot j from being skipped.
                        j--;
                        // restart the outer scan from the first remaining item
                        i = -1;
                    }
                }
                if (replacements.size() != 0) {
                    PlaylistItemGroup group = new PlaylistItemGroup();
                    group.objects = new ArrayList<>(replacements);
                    // A key from an earlier run is replaced; keys absent from this run stay, since
                    // replaceGroups is not cleared here.
                    owner.replaceGroups.put(stringValue, group);
                    replacements.clear();
                }
            }

            AppEngine engine = AppEngine.getInstance();
            if (engine != null) {
                DeviceManager act = engine.activityManager;
                if (act != null) {
                    List servers = act.getNonTvServers();
                    StringBuilder append5 = new StringBuilder("Number of servers: ").append(servers.size());
                    for (int i = 0; i < servers.size(); i++) {
                        AppDevice connection = (AppDevice) servers.get(i);
                        String udn = connection.getDeviceUdn();
                        StringBuilder append6 = new StringBuilder("pos: ").append(i).append(" udn: ").append(udn);
                        // A group whose key matches no listed server keeps its URLs.
                        if (owner.replaceGroups.containsKey(udn)) {
                            String ipAddress = connection.getIpAddress();
                            if (ipAddress != null) {
                                PlaylistItemGroup group = (PlaylistItemGroup) owner.replaceGroups.get(udn);

                                if (group.objects != null) {
                                    String sourceUrl = group.getResourceUrl(0);
                                    if (sourceUrl != null) {
                                        // Only the first object's URL is tested: if it already
                                        // contains the IP, the whole group is left alone.
                                        if (!sourceUrl.contains(ipAddress)) {
                                            URL url;
                                            for (int j = 0; j < ((List) group.objects).size(); j++) {
                                                String resourceUrl = group.getResourceUrl(j);
                                                try {
                                                    url = new URL(resourceUrl);
                                                } catch (MalformedURLException error) {
                                                    StringBuilder append10 = new StringBuilder("MalformedURLException:").append(error.getMessage());
                                                    url = null;
                                                }

                                                if (url != null) {
                                                    String newUrl;
                                                    String host = url.getHost();
                                                    host = url.getFile();
                                                    newUrl = url.getProtocol() + "://" + ipAddress
                                                            + (url.getPort() != -1 ? ":" + url.getPort() : "") + host;

                                                    if (group.objects != null && group.objects.size() != 0) {
                                                        List objects = group.objects;
                                                        // The new URL goes back to the same index at
                                                        // resource field 35, 0, which getResourceUrl reads.
                                                        if (objects.get(j) != null) {
                                                            ((UPnPAVObject) objects.get(j)).setResourceValue(35, 0, newUrl);
                                                        }
                                                    }

                                                    group.modified = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                StringBuilder var16 = new StringBuilder("ipaddress for udn: ").append(udn).append("is null");
                            }
                        }
                    }

                    return null;
                }
            }
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return assignResourceUrls((UPnPAVObject[][]) params);
    }
}
