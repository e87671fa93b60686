/*
 * Shows one committee member's profile, taken from a JSON string in the launching intent, and lets
 * a signed-in user send that member a message. onCreate fills the views, keeps the member id and
 * builds the message dialog once. The Talk button and the add menu item both go through
 * showMessageDialog, which shows that dialog only when a stored user row exists and otherwise
 * starts Login. Pressing Send calls sendComment, which posts the text to the server.
 */
package com.veltetor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class CommiteeDetails extends ActionBarActivity {
	
	ImageView image;
	TextView name,position,hometown;
	String jsonString,member_id,comment,user_id;
	ProgressDialog pDialog;
	AQuery aq;
	TextView tvCommiteeParty,tvCommiteeMarital,tvCommiteeRegion,tvCommiteeDAte,tvCommiteePrefession,
	tvCommiteeEducation,tvCommiteeTele,tvCommiteeEmail;
	Button bComiteeTalk;
	Dialog dd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commitee_details);
		ActionBar action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(true);
		
		image = (ImageView) findViewById(R.id.ivDetailsImage);
		name = (TextView) findViewById(R.id.tvDetailsName);
		position = (TextView) findViewById(R.id.tvDetailsPositon);
		hometown =(TextView) findViewById(R.id.hometown);
		pDialog = new ProgressDialog(this);
		
		tvCommiteeParty = (TextView) findViewById(R.id.tvCommiteeParty);
		tvCommiteeMarital = (TextView) findViewById(R.id.tvCommiteeMarital);
		tvCommiteeRegion = (TextView) findViewById(R.id.tvCommiteeRegion);
		
		tvCommiteeDAte = (TextView) findViewById(R.id.tvCommiteeDAte);
		tvCommiteePrefession= (TextView) findViewById(R.id.tvCommiteePrefession);
		tvCommiteeEducation= (TextView) findViewById(R.id.tvCommiteeEducation);
		
		tvCommiteeTele= (TextView) findViewById(R.id.tvCommiteeTele);
		tvCommiteeEmail= (TextView) findViewById(R.id.tvCommiteeEmail);
		
		bComiteeTalk= (Button) findViewById(R.id.bComiteeTalk);
		bComiteeTalk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMessageDialog();
				
			}
		});
		
		aq = new AQuery(this);
		// The extra holds the member id and position at the top level and personal details under
		// "user". A missing key throws JSONException, which is only logged, so views set before it
		// keep their text and member_id may stay null.
		jsonString = getIntent().getStringExtra("json");
		try {
			JSONObject json = new JSONObject(jsonString);
			member_id = json.getString("id");
			JSONObject c = json.getJSONObject("user");
			ImageOptions op = new ImageOptions();
			op.fileCache = true;
			op.fallback = R.drawable.aaaa;
			op.memCache=true;
			// Math.random() * 11, cast to int, gives 0 to 10. For example, 0.73 * 11 = 8.03
			// becomes 8, which maps to hyperspace_out.
			op.animation = anim((int)(Math.random() * 11));
		 aq.id(image).image(c.getString("avatar"),op);
		name.setText(c.getString("first_name")+" "+c.getString("last_name"));
		position.setText(json.getString("position"));
		hometown.setText(c.getString("get_role"));
		tvCommiteeMarital.setText(c.getString("created"));
		tvCommiteeParty.setText(c.getString("bio"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		
		
		// ready to send a comment area
				dd = new Dialog(this,R.style.PauseDialog);
				// The dialog is built once here and only shown later by showMessageDialog. The
				// no-title feature must be requested before setContentView, so these two calls
				// must stay in this order.
				dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dd.setContentView(R.layout.advanced_dialog);
				Button send = (Button) dd.findViewById(R.id.bAdvanceSend);
				Button cancel = (Button) dd.findViewById(R.id.bAdvanceCancel);
				TextView tvAdvanceDialog = (TextView) dd.findViewById(R.id.tvAdvanceDialog);
				tvAdvanceDialog.setText("Talk To Member");
				final EditText etAdvancedDialogComment= (EditText) dd.findViewById(R.id.etAdvancedDialogComment);
						cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dd.dismiss();
						
					}
				});
				send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						comment = etAdvancedDialogComment.getText()
								.toString();
						// An empty box does nothing and leaves the dialog open. Any other text,
						// even spaces, closes the dialog and sends it. The text goes through the
						// comment field because sendComment reads it from there.
						if (!comment.contentEquals("")) {
							dd.dismiss();
							sendComment();
						}

					}
				});
			}
	
	
	/**
	 * moveToFirst is not checked, so this relies on the user row existing. That holds because the
	 * dialog that calls this method is opened only after showMessageDialog finds a row. server_id
	 * becomes the Authorization token, and the text, member id and region are sent as form fields.
	 */
	private void sendComment(){
		Database db = new Database(this);
		db.open();
		Cursor c = db.getUserDetails();
		c.moveToFirst();
		String regionId = c.getString(c.getColumnIndex("region_id"));
		String auth = c.getString(c.getColumnIndex("server_id"));
		c.close();
		db.close();
		pDialog.setMessage("sending message...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
		Ion.with(this).load(StaticVariables.MAIN_SERVER+"talk-to-committee/")
		.addHeader("Authorization", "Token "+auth)
         .setBodyParameter("text", comment)
         .setBodyParameter("member",member_id)
         .setBodyParameter("region",regionId)
         .asJsonObject()
         .setCallback(new FutureCallback<JsonObject>() {
             @Override
             public void onCompleted(Exception arg0, JsonObject json) {
            	 // When the request fails, json is null, so toString throws and the catch shows
            	 // the failure toast. The progress dialog is dismissed first in both cases.
            	 pDialog.dismiss();
            	 try {
            		 System.out.println(json.toString());
					Toast.makeText(CommiteeDetails.this, "comment send message", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(CommiteeDetails.this, "Unable to send message", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
             }
         });// to send the comment the server
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing a progress dialog that is still showing keeps Android from reporting a leaked
		// window if the user leaves during a send.
		if(pDialog.isShowing())pDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_add:
			showMessageDialog();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any exception, including one from the database, is swallowed, so a failure here just shows
	 * nothing.
	 */
	private void showMessageDialog(){
		try {
			Database db = new Database(this);
			db.open();
			Cursor c = db.getUserDetails();
			if(c.getCount()>0){
			c.moveToFirst();
			user_id = 	c.getString(c.getColumnIndex("server_id"));
			dd.show();
			}
			else startActivity(new Intent(this,Login.class));
			c.close();
			db.close();
		} catch (Exception e) {
			
		}
	}
	/**
	 * Maps 0 to 10 to animation resources, with 4 and 6 both giving hold. Any other value gets
	 * slide_top_to_bottom.
	 */
	private int anim(int i) {
		switch (i) {
		case 0:
			i = R.anim.shake;
			break;

		case 1:
			i = R.anim.fade;
			break;

		case 2:
			i = R.anim.slide_left;
			break;

		case 3:
			i = R.anim.wave_scale;
			break;

		case 4:
			i = R.anim.hold;
			break;

		case 5:
			i = R.anim.zoom_enter;
			break;

		case 6:
			i = R.anim.hold;
			break;

		case 7:
			i = R.anim.hyperspace_in;
			break;

		case 8:
			i = R.anim.hyperspace_out;
			break;

		case 9:
			i = R.anim.slide_top_to_bottom;
			break;

		case 10:
			i = R.anim.zoom_exit;
			break;

		default:
			i = R.anim.slide_top_to_bottom;
			break;
		}
		return i;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// This menu supplies the menu_add item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.add_report, menu);
		return super.onCreateOptionsMenu(menu);
	}


}
