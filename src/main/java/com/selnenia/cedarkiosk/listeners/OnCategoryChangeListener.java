/*
 * Single callback that receives a category id when the category changes.
 */
package com.selnenia.cedarkiosk.listeners;

public interface OnCategoryChangeListener
{
    void onCategoryChanged(long categoryId);
}
