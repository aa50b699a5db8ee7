/*
 * Callbacks an issue list adapter invokes for row clicks and for refreshing an issue's action
 * view, typed per Issue subtype.
 */
package com.selnenia.cedarkiosk.listeners;

import android.view.View;

import com.selnenia.cedarkiosk.data.entities.Issue;

public interface IssuesAdapterCallback<T extends Issue>
{
    void onIssueActionWrapperClick(View v, T data);

    void onIssueActionRightIconClick(View v, View rightIcon, T data);

    void updateIssueAction(View actionView, T data);

    void onIssueMoreClick(View v, T data);
}
