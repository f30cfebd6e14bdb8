// Stand-in for the old GCM client library (not served by any registry; GCM's servers are not rebuilt):
// hands the intents the platform delivers to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String id = intent.getStringExtra("registration_id");
            // Errors go straight to onError and nothing is retried, unlike the GCM library, which
            // retries a SERVICE_NOT_AVAILABLE error with backoff when onRecoverableError allows.
            if (id != null) onRegistered(this, id);
            else if (intent.hasExtra("unregistered")) onUnregistered(this, intent.getStringExtra("unregistered"));
            else onError(this, intent.getStringExtra("error"));
        } else if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
            onDeletedMessages(this, intent.getIntExtra("total_deleted", 0));
        } else {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) { }

    protected boolean onRecoverableError(Context context, String errorId) { return true; }
}
