/*
 * Supplies text items for a wheel picker by index, with a count and a maximum length.
 */
package com.galsadex.emergency.widgets;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	public abstract int getItemsCount();

	public abstract String getItem(int index);

	public int getMaximumLength();
}
