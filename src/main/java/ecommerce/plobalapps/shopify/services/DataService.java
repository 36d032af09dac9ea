package ecommerce.plobalapps.shopify.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The background data service that the screens bind (BaseActivity). A request is a Message whose
 * what is the request code and whose data Bundle carries "TAG" and the request's fields; the reply
 * goes to msg.replyTo with the same what and a Bundle holding "REQUEST_STATUS" and the results.
 */
public class DataService extends Service {

    private final Messenger messenger = new Messenger(new RequestHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Sends the reply for a request back to the screen that asked.
     */
    static void reply(Messenger replyTo, int what, Bundle data) {
        if (replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, what);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            // The screen that asked is gone: nobody is left to read the reply.
        }
    }

    private class RequestHandler extends Handler {
        RequestHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle request = msg.getData();
            Bundle result = new Bundle();
            if (request.containsKey("TAG")) {
                result.putString("TAG", request.getString("TAG"));
            }
            switch (msg.what) {
                default:
                    // A code this service does not serve: the screen sees a failed request.
                    result.putBoolean("REQUEST_STATUS", false);
                    reply(msg.replyTo, msg.what, result);
            }
        }
    }
}
