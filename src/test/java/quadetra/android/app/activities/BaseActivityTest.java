/*
 * Checks a request's round trip from BaseActivity to DataService over Messengers. The service is
 * created directly and its binder is registered with the shadow application, so the activity's
 * bind reaches that instance. A main-looper handler captures the reply. Starting and then stopping
 * the activity must leave exactly one unbound connection.
 */
package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ecommerce.plobalapps.shopify.services.DataService;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void requestReachesTheBoundServiceAndTheReplyComesBackToTheSender() {
        Application app = RuntimeEnvironment.getApplication();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        Intent intent = new Intent(app, DataService.class);
        // Without this registration, Robolectric's bindService would not connect to the service
        // instance built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DataService.class), service.onBind(intent));

        Message[] reply = new Message[1];
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles the message once this method returns, so a copy is kept for
                // the assertions.
                reply[0] = Message.obtain(msg);
            }
        });

        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create();
        Bundle data = new Bundle();
        data.putString("TAG", "unknown");
        controller.get().sendServiceMessage(99, data, replyTo);
        // Nothing is delivered until the main looper idles; this runs the queued messages in both
        // directions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reply[0]);
        assertEquals(99, reply[0].what);
        assertEquals("unknown", reply[0].getData().getString("TAG"));
        // The default is true, so this passes only when the reply carries the status key set to
        // false, as for the unknown tag.
        assertFalse(reply[0].getData().getBoolean("REQUEST_STATUS", true));

        // Stopping the activity must release its binding, recorded as one unbound connection.
        controller.start().stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
