/*
 * Registers a person with the server: the first name, last name and region are posted to
 * register/, and the token that comes back is stored as the user's server_id.
 */
package com.veltetor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * The activity is its own listener for the Register button; pDialog is built once in onCreate and
 * shared by onClick, the request callback and onDestroy.
 */
public class Login extends ActionBarActivity implements View.OnClickListener {
	EditText etFirstName, etLastName, etRegion;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etFirstName = (EditText) findViewById(R.id.etLoginFirstName);
		etLastName = (EditText) findViewById(R.id.etLoginLastName);
		etRegion = (EditText) findViewById(R.id.etLoginRegion);
		pDialog = new ProgressDialog(this);
		findViewById(R.id.bLoginRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String first = etFirstName.getText().toString().trim();
		final String last = etLastName.getText().toString().trim();
		final String region = etRegion.getText().toString().trim();
		// The values are trimmed first, so a field holding only spaces counts as empty; any empty
		// field ends with a toast and sends no request.
		if (first.contentEquals("") || last.contentEquals("") || region.contentEquals("")) {
			Toast.makeText(this, "Fill in your name and region", Toast.LENGTH_LONG).show();
			return;
		}
		pDialog.setMessage("Registering...");
		pDialog.show();
		// The three trimmed values go as form body fields, and the callback runs once the server
		// answers or the request fails.
		Ion.with(this).load(StaticVariables.MAIN_SERVER + "register/")
				.setBodyParameter("first_name", first)
				.setBodyParameter("last_name", last)
				.setBodyParameter("region", region)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						// Dismissing before the checks clears the spinner on failure as well as on
						// success.
						pDialog.dismiss();
						// A failed request leaves json null; a refused one has no token.
						if (json == null || !json.has("token")) {
							Toast.makeText(Login.this, "Unable to register", Toast.LENGTH_LONG).show();
							return;
						}
						Database db = new Database(Login.this);
						db.open();
						// The name is stored as first and last joined by one space, e.g. "Ama" and
						// "Mensah" become "Ama Mensah".
						db.insertUser(first + " " + last, json.get("token").getAsString(), region);
						db.close();
						// finish runs only after the user row is written, so the screen underneath
						// finds the user on its return.
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed first.
		if (pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}
}
