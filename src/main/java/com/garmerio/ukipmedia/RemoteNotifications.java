/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. It logs a token refresh, and for
 * each message either its notification body or, when there is no notification payload, the whole
 * message.
 */
package com.garmerio.ukipmedia;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressWarnings("unused")
public class RemoteNotifications extends FirebaseMessagingService {

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);

		Log.d("Firebase", "Refreshed token");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		if (remoteMessage.getNotification() != null)
			Log.d("Firebase", String.valueOf(remoteMessage.getNotification().getBody()));
		else
			Log.d("Firebase", remoteMessage.toString());
	}
}
