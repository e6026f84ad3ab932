/*
 * Supplies item views for a wheel widget by index, plus an empty item view. convertView lets an
 * earlier view be reused, and DataSetObserver registration lets the widget hear of data changes.
 */
package com.galsadex.emergency.widgets;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    public abstract int getItemsCount();

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    public abstract View getEmptyItem(View convertView, ViewGroup parent);

    public abstract void registerDataSetObserver(DataSetObserver observer);

    public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
