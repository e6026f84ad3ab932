/*
 * Supplies a page count and an icon resource id per page index.
 */
package com.galsadex.emergency.pagerindicator;

public interface IconPagerAdapter
{
    int getIconResId(int index);

    int getCount();
}
