package com.selnenia.cedarkiosk.composites;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * A plain Menu (appcompat's MenuBuilder) that a MenuInflater fills; getItems hands its items to a
 * list adapter.
 */
public class MenuImpl extends MenuBuilder {

    public MenuImpl(Context context) {
        super(context);
    }

    /**
     * The items in menu order; with visibleOnly, only those not hidden.
     */
    public ArrayList<MenuItem> getItems(boolean visibleOnly) {
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < size(); i++) {
            if (!visibleOnly || getItem(i).isVisible()) items.add(getItem(i));
        }
        return items;
    }
}
