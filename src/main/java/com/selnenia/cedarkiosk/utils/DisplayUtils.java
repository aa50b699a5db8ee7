package com.selnenia.cedarkiosk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, which the grids divide into columns.
 */
public class DisplayUtils
{
    public static Resolution retreiveResolution(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Resolution(dm.widthPixels, dm.heightPixels);
    }

    public static class Resolution
    {
        private int mWidth;
        private int mHeight;

        public Resolution(int width, int height)
        {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth()
        {
            return mWidth;
        }

        public int getHeight()
        {
            return mHeight;
        }
    }
}
