/*
 * Lists the rental offers of the current program as rows with the offer title, a store name and a
 * rent button; the program's tags list holds these offers as Supplier entries. getView fills each
 * row and finds the store name by matching supplierId against the loader's store list. It then
 * binds a RentClickListener for the row's position.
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

import java.util.List;

final class RentItemsAdapter extends BaseAdapter
{
    final List   items;
    final VodDetails details;

    /**
     * Constructor for RentItemsAdapter
     */
    public RentItemsAdapter(VodDetails vodDetails)
    {
        this.details = vodDetails;
        this.items = this.details.program.tags;
    }

    /** {@inheritDoc} */
    @Override
    public final int getCount()
    {
        // A program without tags gives an empty list rather than failing.
        return items != null ? items.size() : 0;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        final LayoutInflater inflater = details.activity.getLayoutInflater();
        RelativeLayout view = (RelativeLayout) convertView;
        if (view == null)
        {
            view = (RelativeLayout) inflater.inflate(
                    R.layout.rent_items, parent, false);
        }

        final TextView itemName = (TextView) view.findViewById(R.id.itemName);
        final TextView storeName = (TextView) view.findViewById(R.id.storeName);

        final Supplier item = (Supplier) items.get(position);
        itemName.setText(item.supplierElementTitle);
        String storeNameTxt = "";
        // Look up the store name for the item's supplier
        for (Supplier st : (List<Supplier>) AppEngine.getInstance().epgManager.vodRecommender.storeList)
        {
            storeNameTxt = item.supplierId.equals(st.supplierId) ? st.name
                    : storeNameTxt;
        }
        storeName.setText(storeNameTxt);

        Button rent_button = (Button) view.findViewById(R.id.dialog_rent);
        // A new listener is bound on every call, so a recycled row rents the item at its new
        // position.
        rent_button.setOnClickListener(new RentClickListener(this, position));

        return view;
    }
}
