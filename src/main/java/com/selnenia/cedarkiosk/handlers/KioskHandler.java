/*
 * Scales fixed layout rectangles from a reference size to the actual size of a view, once that
 * view has been laid out. The constructor registers for global layout. The first callback then
 * computes the scaled slot and carousel rects, passes them to the subclass through
 * drawAtPositions, and unregisters itself.
 */
package com.selnenia.cedarkiosk.handlers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class KioskHandler implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Reference width and height, in the same coordinate space as the rects below.
     */
    private int[] initialDimensions = new int[]{1645, 1274};
    private Rect[] initialRects = new Rect[]
            {
                    //Rect (left,top,right,bottom)
                    new Rect(284, 185, 473, 425),
                    new Rect(1165, 185, 1360, 425),
                    new Rect(284, 428, 473, 676),
                    new Rect(1165, 428, 1360, 676),
                    new Rect(300, 679, 500, 935),
                    new Rect(1142, 679, 1335, 935),
                    new Rect(387, 968, 559, 1175),
                    new Rect(1082, 968, 1255, 1175)


            };
    private Rect[] initialCarousels = new Rect[]{

        new Rect(517, 334, 1127, 551),
        new Rect(517, 552, 1127, 770)
    };
    private int[] scaledDimensions = new int[2];
    private Rect[] scaledRects = new Rect[initialRects.length];
    private Rect[] scaledCarousels = new Rect[initialCarousels.length];

    private View mKioskView;

    public KioskHandler(View kioskView)
    {
        mKioskView = kioskView;

        kioskView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout()
    {
        int initW = initialDimensions[0], initH = initialDimensions[1];
        int currW = mKioskView.getWidth(), currH = mKioskView.getHeight();

        scaledDimensions[0] = currW;
        scaledDimensions[1] = currH;

        for (int i = 0; i < initialRects.length; i++)
        {
            Rect r = initialRects[i];
            // Each rect is multiplied before it is divided, which keeps integer precision. For
            // example, at a width of 822 a left edge of 284 becomes 284 * 822 / 1645 = 141 after
            // truncation.
            scaledRects[i] = new Rect((r.left * currW) / initW, (r.top * currH) / initH, (r.right * currW) / initW, (r.bottom * currH) / initH);
        }
        for (int i = 0; i < initialCarousels.length; i++)
        {
            Rect c = initialCarousels[i];
            scaledCarousels[i] = new Rect((c.left * currW)/initW, (c.top * currH)/initH, (c.right * currW)/initW, (c.bottom * currH)/initH);
        }

        drawAtPositions(scaledRects, scaledCarousels);

        // Removed after the first call, so later layout passes do not call drawAtPositions again.
        mKioskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    public abstract void drawAtPositions(Rect[] positions, Rect[] carousels);

}
