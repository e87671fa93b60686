/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no package registry serves.
 * It dispatches each intent it is started with to the callbacks the app implements, and stores
 * the id of a registration intent so that GCMRegistrar.getRegistrationId returns it.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = this;
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (error != null) {
				if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error))
					onRecoverableError(context, error);
				else
					onError(context, error);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE)))
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED)));
			else
				onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	public abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
