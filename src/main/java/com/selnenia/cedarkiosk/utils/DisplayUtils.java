/*
 * Reads the width in pixels from the context's display metrics and wraps it in a Resolution that
 * never changes after construction; height and density are not kept.
 */
package com.selnenia.cedarkiosk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width in pixels, which the grids divide into columns.
 */
public class DisplayUtils
{
    public static Resolution retreiveResolution(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Resolution(dm.widthPixels);
    }

    public static class Resolution
    {
        private int mWidth;

        public Resolution(int width)
        {
            mWidth = width;
        }

        public int getWidth()
        {
            return mWidth;
        }
    }
}
