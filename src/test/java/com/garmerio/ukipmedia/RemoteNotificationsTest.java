/*
 * Calls the messaging service's callbacks directly and checks what it logs under the "Firebase"
 * tag, in order.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Push messages are logged. */
public class RemoteNotificationsTest extends AppTestBase {
    @Test
    public void logsTokenAndMessageBodies() {
        RemoteNotifications service = Robolectric.setupService(RemoteNotifications.class);
        service.onNewToken("token");

        // These keys give the message a notification with this body. The plain message has none,
        // so its toString is logged instead.
        Bundle notification = new Bundle();
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "New issue out");
        service.onMessageReceived(new RemoteMessage(notification));
        RemoteMessage plain = new RemoteMessage(new Bundle());
        service.onMessageReceived(plain);

        List<String> logged = ShadowLog.getLogsForTag("Firebase").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(List.of("Refreshed token", "New issue out", plain.toString()), logged);
    }
}
