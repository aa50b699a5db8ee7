package com.selnenia.cedarkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/** J20: a push message posts a notification that opens PopupActivity; open and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Opens the popup from the notification's content intent, as a tap on it does. */
    private static PopupActivity openPopup(Notification n) {
        Intent shown = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PopupActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(PopupActivity.class, shown).setup().get();
    }

    @Test
    public void messagePostsNotificationWhosePopupOpensTheAppOrCloses() {
        PushController service = Robolectric.buildService(PushController.class).create().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE));

        // A message without Text posts nothing.
        service.onHandleIntent(new Intent().putExtra("Title", "Only a title"));
        assertEquals(0, nm.size());

        // Title and Text, given as HTML, reach the notification as plain text.
        service.onHandleIntent(new Intent().putExtra("Title", "<b>New issue</b>")
                .putExtra("Text", "Issue 12 &amp; more"));
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("New issue", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Issue 12 & more", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ab_ic_main, n.icon);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The popup shows them; dismiss closes it.
        PopupActivity popup = openPopup(n);
        assertEquals("New issue", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
        assertEquals("Issue 12 & more", ((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
        popup.findViewById(R.id.popup_btn_dismiss).performClick();
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(popup).getNextStartedActivity());

        // Open closes the popup on top of the app's task; as its task's base it first starts the
        // app at its splash screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        for (Class<?> base : new Class<?>[] {HomeActivity.class, PopupActivity.class}) {
            popup = openPopup(n);
            task.baseActivity = new ComponentName(popup, base);
            shadowOf((ActivityManager) popup.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            popup.findViewById(R.id.popup_btn_open).performClick();
            assertTrue(popup.isFinishing());
            Intent main = shadowOf(popup).getNextStartedActivity();
            if (base == HomeActivity.class) {
                assertNull(main);
            } else {
                assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
                assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
        }
    }
}
