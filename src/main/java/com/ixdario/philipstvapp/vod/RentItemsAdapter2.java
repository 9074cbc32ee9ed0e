/*
 * Fills the rent dialog list with one row per supplier tag of the fragment's selected item. Each
 * row shows the tag's title, a store name and a rent button. Store names come from the
 * recommender's store list, matched by supplier id.
 */
package com.ixdario.philipstvapp.vod;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.Iterator;
import java.util.List;

final class RentItemsAdapter2 extends BaseAdapter {
    final VodFragment fragment;
    final List items;

    public RentItemsAdapter2(VodFragment vodfragment) {
        super();
        fragment = vodfragment;
        // The tag list is read once at construction, so a change of selectedItem later needs a new
        // adapter.
        items = vodfragment.selectedItem.tags;
    }

    @Override
	public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
	public final Object getItem(int i) {
        // Returns null here and 0 for the id; rows are reached through the items list and the
        // click listener instead.
        return null;
    }

    @Override
	public final long getItemId(int i) {
        return 0L;
    }

    @Override
	public final View getView(int i, View v, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = fragment.getActivity().getLayoutInflater();
        RelativeLayout layout = (RelativeLayout)v;
        if(layout == null)
        {
            layout = (RelativeLayout)layoutinflater.inflate(R.layout.rent_items, viewgroup, false);
        }
        String s = "";
        TextView textview = (TextView)layout.findViewById(R.id.itemName);
        TextView textview1 = (TextView)layout.findViewById(R.id.storeName);
        Supplier supplier = (Supplier)items.get(i);
        textview.setText(supplier.supplierElementTitle);
        String s1 = s;
        Supplier supplier3;
        // Scans every store and keeps the name of the last one whose id equals the tag's supplier
        // id; with no match the store text stays empty.
        for(Iterator iterator = AppEngine.getInstance().epgManager.vodRecommender.storeList.iterator(); iterator.hasNext(); s1 = supplier.supplierId.equals(supplier3.supplierId) ? supplier3.name : s1)
            supplier3 = (Supplier)iterator.next();

        textview1.setText(s1);
        ((Button)layout.findViewById(R.id.dialog_rent)).setOnClickListener(new RentClickListener2(this, i));
        return layout;
    }
}
