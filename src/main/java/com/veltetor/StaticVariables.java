/*
 * Holds shared constants used across screens: JSON keys, intent extra names, server base URLs, the
 * GCM sender id and the action for status broadcasts. An instance wraps a Context only so doReg
 * can register the device with GCM and store the registration id in the local Database, which
 * ReportComment checks before posting. displayMessage sends the status broadcast that
 * ReportComment's receiver turns into progress and toast updates.
 */
package com.veltetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

public class StaticVariables {

	public static final String POSITION = "position";
	public static final String PIC = "pic";
	public static final String REPORT = "report";
	public static final String COMMENT = "comment";
	public static final String SUCCESS = "success";
	public static final String ID = "id";
	public static final String MESSAGE = "message";
	public static final String NAME = "name";
	/**
	 * Constant names and key values differ here: CONTENT reads the details key and ASSURANCE the
	 * results key.
	 */
	public static final String CONTENT = "details";
	public static final String ASSURANCE = "results";
	public static final String JSONSTRING = "json";
	public static String serverUrl = "http://www.appmaker.example/assurance/functions.php";
	public static String serverIMAGES = "http://www.appmaker.example/assurance/";
	public static String MAIN_SERVER = "http://api.portal.example/api/v1.0/";

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * displayMessage and ReportComment's receiver filter must both use this action for status
	 * messages to arrive.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.veltetor.DISPLAY_MESSAGE";
	// Register Dialog
	public static ProgressDialog pd;

	private final Context mContext;

	public StaticVariables(Context context) {

		this.mContext = context;
	}

	/**
	 * When GCMRegistrar holds no id, registration is started and nothing is written here on that
	 * call. Otherwise the existing id is written to the Database, and both branches of the server
	 * check write it the same way.
	 */
	public void doReg() {

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(mContext);

		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(mContext);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(mContext);

		// Check if regid already presents
		if (regId.equals("")) {

			// Registration is not present, register now with GCM

			GCMRegistrar.register(mContext, StaticVariables.SENDER_ID);
		} else {
			System.out
					.println("*******Cloud messaging registration id " + regId);

			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(mContext)) {
				try {
					Database db = new Database(mContext);
					db.open();
					db.insertIntoGCM(regId);
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				try {
					Database db = new Database(mContext);
					db.open();
					db.insertIntoGCM(regId);
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Notifies UI to display a message.
	 */
	static void displayMessage(Context context, String message, int postn) {
		// pos echoes the row index so the receiver can drop that row on failure.
		Intent intent = new Intent(StaticVariables.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(StaticVariables.MESSAGE, message);
		intent.putExtra("pos", postn);

		context.sendBroadcast(intent);
	}

}
