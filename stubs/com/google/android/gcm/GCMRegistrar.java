/*
 * Stand-in for the GCM client library's GCMRegistrar, which no package registry serves. It keeps
 * only the members the app calls. There is no push service here: register makes a registration id
 * on the device and hands it to the app's GCMIntentService in a registration intent, as the
 * service's reply would arrive.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Throws when the platform is older than the one GCM needs (API 8). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
	}

	/** Throws when the manifest declares no GCMIntentService for the app's package. */
	public static void checkManifest(Context context) {
		ComponentName service = serviceOf(context);
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service.getClassName() + " in the manifest");
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(serviceOf(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, "stub-" + String.join(",", senderIds) + "-" + UUID.randomUUID());
		context.startService(intent);
	}

	/** The stored registration id, or "" before one. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static ComponentName serviceOf(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
