/*
 * Lists committee members. A copy cached in the local database is shown at once when one exists,
 * and the list is fetched from the server when it does not. Both fetch methods store the response
 * with insertIntoCommitee and pass it to bindData. bindData turns the "results" array into
 * GettersAndSetters rows, shown through CustomAdaptor inside a slide-in animation wrapper. Tapping
 * a row opens CommiteeDetails with that member's raw JSON. The first-load fetch is called with 0
 * and shows a retry popup on failure, while the background refresh passes 1 and fails silently.
 */
package com.veltetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommiteeList extends ActionBarActivity implements
		AdapterView.OnItemClickListener {
	ArrayList<GettersAndSetters> details;
	ListView list;
	ProgressBar pbAssurance;
	AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_student);
		ActionBar action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(true);
		list = (ListView) findViewById(R.id.lvSssuranceList);
		pbAssurance = (ProgressBar) findViewById(R.id.pbAssurance);

		aq = new AQuery(this);
		list.setOnItemClickListener(this);
		try {
			Database db = new Database(this);
			db.open();
			String jsonString = db.getComiteeString();

			// An empty cached string means nothing has been downloaded yet, so the progress bar
			// stays visible until the fetch returns. Otherwise the cached list is drawn
			// immediately, and timer starts a refresh.
			if (jsonString.contentEquals("")) {
				pbAssurance.setVisibility(View.VISIBLE);

				db.close();
				getCommitee(0);
			} else {
				db.close();
				new timer().execute();
				bindData(jsonString);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// TO POPULATE THE LISTVIEW
	public void bindData(String jsonString) {
		// details is replaced on every call, so onItemClick always indexes the list that was bound
		// most recently. Each entry keeps its full JSON so the details screen can read fields this
		// list does not show. A malformed entry throws and ends the loop before the adapter is
		// set.
		try {
			details = new ArrayList<GettersAndSetters>();
			JSONArray assurance = new JSONObject(jsonString)
					.getJSONArray("results");

			for (int i = 0; i < assurance.length(); i++) {
				JSONObject cd = assurance.getJSONObject(i);
				JSONObject c = cd.getJSONObject("user");
				GettersAndSetters Details = new GettersAndSetters();
				Details.setJsonString(cd.toString());
				Details.setId(cd.getString("id"));
				Details.setPosition(cd.getString("position"));
				Details.setName(c.getString("first_name") + " "
						+ c.getString("last_name"));
				Details.setPic_url(c.getString("avatar"));
				details.add(Details);

			}
			System.out.println("binding jsonString here " + jsonString);
			CustomAdaptor adapter = new CustomAdaptor(details, this);
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
					adapter);
			// Rows slide up from the bottom after a 500 ms delay. The wrapper needs the list view
			// in order to track which rows to animate.
			swingBottomInAnimationAdapter.setInitialDelayMillis(500);
			swingBottomInAnimationAdapter.setAbsListView(list);
			list.setAdapter(swingBottomInAnimationAdapter);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void getCommitee(final int i) {

		Ion.with(this)
				.load(StaticVariables.MAIN_SERVER + "committee/")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject json) {

						// On a failed request json is null, so toString throws and control goes to
						// the catch. The popup appears there only when i is 0.
						try {
							Log.e("result", json.toString());
							pbAssurance.setVisibility(View.GONE);
							Database db = new Database(CommiteeList.this);
							db.open();
							db.insertIntoCommitee(json.toString());

							bindData(json.toString());
							System.out
									.println("*********************************************************");
							db.close();
						} catch (Exception w) {
							System.out.println("Error here rather");
							if (i == 0)
								showPopUp();
							w.printStackTrace();
						}

					}
				});
	}

	private void refreshCommitee(final int i) {

		Ion.with(this)
				.load(StaticVariables.MAIN_SERVER + "committee/")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject json) {

						// Called only by the background refresh with 1, so a failure just prints a
						// stack trace and shows no popup.
						try {
							Log.e("result", json.toString());
							pbAssurance.setVisibility(View.GONE);
							Database db = new Database(CommiteeList.this);
							db.open();
							if (!json.toString().contentEquals(
									db.getComiteeString())) {
								db.insertIntoCommitee(json.toString());
								int pos = list.getFirstVisiblePosition();
								bindData(json.toString());
								list.setSelection(pos);
							}
							db.close();
						} catch (Exception w) {
							if (i == 0)
								showPopUp();
							w.printStackTrace();

						}

					}
				});
	}

	private void showPopUp() {
		AlertDialog dd = new AlertDialog.Builder(this).create();

		dd.setMessage("Low internet connection");

		dd.setCancelable(false);
		// Because the dialog is not cancelable, the user must either retry the first-load fetch or
		// leave the screen.
		dd.setButton(DialogInterface.BUTTON_NEGATIVE, "Retry", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				getCommitee(0);
			}
		});
		dd.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		dd.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent it = new Intent(this, CommiteeDetails.class);
		// arg2 is the clicked row's position. It indexes details because the adapter was built
		// from details in the same order.
		it.putExtra("json", details.get(arg2).jsonString);
		startActivity(it);
	}

	private class CustomAdaptor extends BaseAdapter {

		private ArrayList<GettersAndSetters> _data;
		Context _c;

		public CustomAdaptor(ArrayList<GettersAndSetters> data, Context c) {
			_data = data;
			_c = c;

		}

		public int getCount() {
			return _data.size();

		}

		/**
		 * Returns the position, not the row object. getView reads _data directly and does not use
		 * getItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView is reused, and a new row is inflated only when it is null, so
		 * every field must be set again on each call. Images load through the activity's shared
		 * AQuery with memory and file caching, and show the fallback drawable if loading fails.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.chat_row, null);
			}
			TextView name = (TextView) v.findViewById(R.id.tvChatRowName);
			TextView loc = (TextView) v.findViewById(R.id.tvChatRowLoc);
			ImageView ivComitee = (ImageView) v.findViewById(R.id.ivComitee);
			GettersAndSetters gt = _data.get(position);
			name.setText(gt.name);
			loc.setText(gt.position);

			ImageOptions op = new ImageOptions();
			op.fileCache = true;
			op.fallback = R.drawable.aaaa;
			op.memCache = true;
			aq.id(ivComitee).image(gt.pic_url, op);
			return v;
		}

	}

	/**
	 * doInBackground only starts refreshCommitee. The Ion request runs asynchronously, so the task
	 * ends at once and the callback updates the list later.
	 */
	class timer extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			refreshCommitee(1);
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

		}

	}

}
