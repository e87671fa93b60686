/*
 * Receives the "com.veltetor.broadcast" that Assurance_comment ("from" = "assure") and
 * ReportComment ("from" = "report") send, posts the comment to the server and reports back
 * through StaticVariables.displayMessage with the broadcast's "pos": "1" while sending, then "0"
 * when the server took it and "2" when it did not.
 */
package com.veltetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each broadcast produces two displayMessage calls: "1" as soon as it arrives, then "0" or "2"
 * once the request finishes.
 */
public class CommentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// pos is -1 when the broadcast carries none, and it is passed unchanged to both
		// displayMessage calls.
		final int pos = intent.getIntExtra("pos", -1);
		StaticVariables.displayMessage(context, "1", pos);
		// Comparing from the literal side keeps a missing "from" from throwing; any value other
		// than "report" takes the assurance route.
		if ("report".equals(intent.getStringExtra("from"))) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", "report_comment");
			params.put("report_id", intent.getStringExtra("report_id"));
			params.put("user_id", intent.getStringExtra("user_id"));
			params.put("username", intent.getStringExtra("username"));
			// Both routes read the comment text from the "commment" extra, so the sender must use
			// that exact key.
			params.put("comment", intent.getStringExtra("commment"));
			new AQuery(context).ajax(StaticVariables.serverUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// A failed request gives a null json. optInt returns 0 when SUCCESS is absent,
					// so only a SUCCESS value of 1 counts as sent.
					boolean sent = json != null && json.optInt(StaticVariables.SUCCESS) == 1;
					StaticVariables.displayMessage(context, sent ? "0" : "2", pos);
				}
			});
		} else {
			// For assurance_id "2", the URL is MAIN_SERVER + "assurances/2/feedback/", and user_id
			// is sent as the "Token" credential.
			Ion.with(context)
					.load(StaticVariables.MAIN_SERVER + "assurances/" + intent.getStringExtra("assurance_id") + "/feedback/")
					.addHeader("Authorization", "Token " + intent.getStringExtra("user_id"))
					.setBodyParameter("text", intent.getStringExtra("commment"))
					.asJsonObject()
					.withResponse()
					.setCallback(new FutureCallback<Response<JsonObject>>() {
						@Override
						public void onCompleted(Exception e, Response<JsonObject> result) {
							// An exception means there may be no response, so result is read only
							// when e is null; only HTTP 201 counts as sent, and any other code,
							// 200 included, reports "2".
							boolean sent = e == null && result.getHeaders().code() == 201;
							StaticVariables.displayMessage(context, sent ? "0" : "2", pos);
						}
					});
		}
	}
}
