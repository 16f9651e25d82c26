/*
 * Binds each Pojo of the list to one row: the row view that the list hands back is reused,
 * otherwise a new one is inflated from the layout given to the constructor, and four of the Pojo's
 * fields fill the row's four text views.
 */
package com.syvevel.loadkaro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvevel.loadkaro.Pojo.Pojo;
import com.syvevel.loadkaro.R;

import java.util.ArrayList;

/**
 * Shows each Pojo's fields in a row of the given layout.
 */
public class OwnerAdapter extends ArrayAdapter<Pojo> {
    private final int resource;

    public OwnerAdapter(Context context, int resource, ArrayList<Pojo> data) {
        super(context, resource, data);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row on every scroll; passing false keeps the new
        // row out of parent, since the list attaches it itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Pojo pojo = getItem(position);
        ((TextView) row.findViewById(R.id.pincount)).setText(pojo.getPincount());
        ((TextView) row.findViewById(R.id.csc)).setText(pojo.getCsc());
        ((TextView) row.findViewById(R.id.name)).setText(pojo.getName());
        ((TextView) row.findViewById(R.id.pickuppin)).setText(pojo.getPickuppin());
        return row;
    }
}
