/*
 * Supplies the settings the GCMIntentService base needs and turns each incoming push that carries
 * both "Title" and "Text" extras into a status-bar notification. Tapping the notification opens
 * PopupActivity with that same intent, so the popup reads the same extras.
 */
package com.selnenia.cedarkiosk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.mon.reloaded.push.c2dm.GCMIntentService;

import com.selnenia.cedarkiosk.data.local.LocalExtra;

/**
 * Push notification service controller class of this application.
 * It extends the abstract class {@link GCMIntentService}.
 */
public class PushController extends GCMIntentService{
	
	@Override
	public String getSenderID() {
		return "YOUR_GCM_SENDER_ID"; // change this for every app
	}
	
	@Override
	public String getAppID() {
		return "YOUR_APP_ID"; // change this for every app
	}
	
	@Override
	public String getPackageName() {
		return "com.selnenia.cedarkiosk"; // change this for every app
	}

	@Override
	public boolean isHttps() {
		return true;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// get message params
		if(intent.hasExtra(LocalExtra.EXTRA_TITLE) && intent.hasExtra(LocalExtra.EXTRA_TEXT)){
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The current time, cut to int, serves as both notification id and PendingIntent
			// request code. Messages arriving at different milliseconds therefore get separate
			// notifications instead of replacing one another.
			int id = (int) System.currentTimeMillis();
	        String title = intent.getStringExtra(LocalExtra.EXTRA_TITLE);
	        String text = intent.getStringExtra(LocalExtra.EXTRA_TEXT);
			
	        // change html to string
	        if(title != null)
				title = Html.fromHtml(title).toString();
			if(text != null)
				text = Html.fromHtml(text).toString();
			
			intent.setClass(this, PopupActivity.class); 
	        // FLAG_UPDATE_CURRENT refreshes the extras if a pending intent with the same request
	        // code already exists.
	        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(text);
			mBuilder.setSmallIcon(R.drawable.ab_ic_main);
			mBuilder.setContentIntent(pIntent);
			mBuilder.setTicker(text);
			
			Notification notification = mBuilder.build();
			// Sound and lights are added to the builder's defaults. The LED blinks green, 300 ms
			// on and 1000 ms off, and AUTO_CANCEL removes the notification once tapped.
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.GREEN;  
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;	
			
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);
		}
	}

	@Override
	public void onError(Context context, Exception ex) {
		
	}

	
	
}
