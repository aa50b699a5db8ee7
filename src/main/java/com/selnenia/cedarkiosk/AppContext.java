/*
 * Holds app-wide state on the Application object: one BufferProvider, the listeners to call when
 * login or payment completes, and the current package issue selection. The provider and the list
 * are created on first read, so their getters never return null, while the listeners stay null
 * until set.
 */
package com.selnenia.cedarkiosk;

import android.app.Application;

import com.selnenia.cedarkiosk.data.entities.PackageIssue;
import com.selnenia.cedarkiosk.data.server.BufferProvider;
import com.selnenia.cedarkiosk.listeners.OnLoginCompleteListener;
import com.selnenia.cedarkiosk.listeners.OnPaymentCompleteListener;

import java.util.ArrayList;

public class AppContext extends Application {
    private BufferProvider mProvider;
    private OnLoginCompleteListener mOnLoginListener;
    private ArrayList<PackageIssue> mPackageSelectedIssues;
    private OnPaymentCompleteListener mOnPaymentListener;

    /**
     * Uses the application context, so the one cached provider holds no activity.
     */
    public BufferProvider getBufferProvider() {
        if (mProvider == null) {
            mProvider = new BufferProvider(getApplicationContext());
        }
        return mProvider;
    }

    public void setOnLoginListener(OnLoginCompleteListener listener) {
        mOnLoginListener = listener;
    }

    public OnLoginCompleteListener getOnLoginListener() {
        return mOnLoginListener;
    }

    public ArrayList<PackageIssue> getPackageSelectedIssues() {
        if (mPackageSelectedIssues == null) {
            mPackageSelectedIssues = new ArrayList<>();
        }
        return mPackageSelectedIssues;
    }

    /**
     * Null is accepted; the next getPackageSelectedIssues call then returns a new empty list.
     */
    public void setPackageSelectedIssues(ArrayList<PackageIssue> selection) {
        mPackageSelectedIssues = selection;
    }

    public OnPaymentCompleteListener getOnPaymentListener() {
        return mOnPaymentListener;
    }

    public void setOnPaymentListener(OnPaymentCompleteListener mOnPaymentListener) {
        this.mOnPaymentListener = mOnPaymentListener;
    }
}
