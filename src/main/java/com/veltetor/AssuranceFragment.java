/*
 * Lists government assurances fetched from the server's assurances/ endpoint, caching the raw JSON
 * in the local Database so later visits can draw the list at once. onResume picks the path: with
 * no cached text it calls getAssurance, which stores and binds the reply or offers a retry dialog.
 * With cached text it binds that text and starts timer, which refreshes in the background through
 * refreshAssurance. bindData turns the JSON into rows for the inner adapter.
 */
package com.veltetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssuranceFragment extends Fragment {
	ListView list;
	ArrayList<GettersAndSetters> details;
	ProgressBar pbAssurance;
	AQuery aq;

	/**
	 * Views and AQuery are assigned only when a container is supplied; with a null container no
	 * view is returned and these fields stay null.
	 */
	public android.view.View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout theLayout;
		if (container == null) {
			theLayout = null;

		} else {
			theLayout = (RelativeLayout) inflater.inflate(
					R.layout.assurance_fragment, container, false);
			list = (ListView) theLayout.findViewById(R.id.lvSssuranceList);
			pbAssurance = (ProgressBar) theLayout.findViewById(R.id.pbAssurance);

			aq = new AQuery(getActivity());

		}
		return theLayout;

	};

	/**
	 * Expects a "results" array whose items hold id, date, details and an official object that
	 * carries position and a nested user with first_name and last_name. A missing key throws
	 * JSONException, which is only printed. By then details has been replaced but no adapter has
	 * been set, so the list keeps its earlier contents.
	 */
	public void bindData(String jsonString) {
		try {

			details = new ArrayList<GettersAndSetters>();
			JSONObject jo = new JSONObject(jsonString);
			JSONArray assurance = jo.getJSONArray("results");

			for (int i = 0; i < assurance.length(); i++) {
				JSONObject c = assurance.getJSONObject(i);
				GettersAndSetters Details = new GettersAndSetters();
				// Keeps the raw item text so the comment screen can receive the whole record as
				// the "json" extra.
				Details.setJsonString(c.toString());
				Details.setId(c.getString("id"));
				Details.setDate(c.getString("date"));
				Details.setAssurance(c.getString("details"));

				// read the nested official and user objects
				JSONObject official = c.getJSONObject("official");
				JSONObject users = official.getJSONObject("user");
				Details.setName(users.getString("first_name") + " "
						+ users.getString("last_name"));
				Details.setPosition(official.getString("position"));

				Details.setPic_url("");
				details.add(Details);

			}
			System.out.println("binding jsonString here " + jsonString);

			CustomAdaptor ca = new CustomAdaptor(details, getActivity());
			SwingBottomInAnimationAdapter animCa = new SwingBottomInAnimationAdapter(
					ca);
			// The 500 ms delay holds back the first swing-in animation, and setAbsListView gives
			// the wrapper the list it animates.
			animCa.setInitialDelayMillis(500);
			animCa.setAbsListView(list);
			Database db = new Database(getActivity());
			db.open();
			// As in About, the list is filled only when getChecked is true.
			if(db.getChecked()){
				list.setAdapter(animCa);
			}
			db.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		try {
			Database db = new Database(getActivity());
			db.open();
			String jsonString = db.getJsonString();
			// An empty cached string means no earlier reply was stored.
			if (jsonString.contentEquals("")) {
				pbAssurance.setVisibility(ProgressBar.VISIBLE);
				db.close();
				getAssurance(0);

			} else {
				db.close();
				// The refresh starts first, but its reply comes back later through a callback, so
				// the cached rows are shown before it.
				new timer().execute();
				bindData(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * A failed request leaves json null, so json.toString() throws and the catch runs; with action
	 * 0 the retry dialog then appears. The request exception e is never inspected.
	 */
	private void getAssurance(final int action) {// 0 shows a retry popup on failure
		Ion.with(getActivity()).load(
				StaticVariables.MAIN_SERVER + "assurances/")
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject json) {
				try {
					pbAssurance.setVisibility(ProgressBar.GONE);
					System.out
							.println("*********************************************************"
									+ json.toString());
					Database db = new Database(getActivity());
					db.open();
					db.insertIntoJson(json.toString());
					db.close();
					bindData(json.toString());
				} catch (Exception e2) {
					System.out.println("Error here rather");
					if(action==0){
						showPopUp();
					}
					e2.printStackTrace();
				}

			}
		});
	}

	/**
	 * Rebinds only when the reply text differs from the stored copy, then stores the reply.
	 * Failures, including a null reply, are only printed, so the user sees no dialog.
	 */
	private void refreshAssurance(final int action) {
		Ion.with(getActivity()).load(
				StaticVariables.MAIN_SERVER + "assurances/")
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject json) {
				try {

					Log.e("result", json.toString());
					pbAssurance.setVisibility(ProgressBar.GONE);
					Database db = new Database(getActivity());
					db.open();
					if (!json.toString().contentEquals(db.getJsonString())) {
						db.insertIntoJson(json.toString());
						int pos = list.getFirstVisiblePosition();
						db.close();
						bindData(json.toString());
					    list.setSelection(pos);
		
					}else{
						db.close();
					}

				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		});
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

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.assurance_row, null);
			}
			TextView name = (TextView) v.findViewById(R.id.tvAssuranceName);
			TextView tvProfileCustomdateAndTime = (TextView) v
					.findViewById(R.id.tvProfileCustomdateAndTime);
			ImageView ivAssuranceImage = (ImageView) v
					.findViewById(R.id.ivAssuranceImage);
			ProgressBar bar = (ProgressBar) v.findViewById(R.id.pbAssurBar);

			Button bAssuranceComment = (Button) v
					.findViewById(R.id.bAssuranceRowComment);
			Button bAssuranceShare = (Button) v
					.findViewById(R.id.bAssuranceShare);
			TextView content = (TextView) v
					.findViewById(R.id.tvAssuranceContent);
			final GettersAndSetters gt = _data.get(position);
			name.setText(gt.name);
			// The official's name is set but hidden, so a row shows only the assurance text, the
			// date and the thumbnail.
			name.setVisibility(View.GONE);

			content.setText(gt.assurance);
			tvProfileCustomdateAndTime.setText(gt.date);
			ivAssuranceImage
					.setImageResource(R.drawable.assurance_thumb_trans);

			// A new listener is set on every getView call, so a recycled row always acts on the
			// entry now at its position.
			bAssuranceComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							Assurance_comment.class);
					it.putExtra("id", gt.id);
					it.putExtra("pic", gt.pic_url);
					it.putExtra("details", gt.assurance);
					it.putExtra("name", gt.name);
					it.putExtra("from", "frag");
					it.putExtra("json", gt.jsonString);
					startActivity(it);

				}
			});
			bAssuranceShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							"\t\tGovernment Assurance\n\n" + gt.assurance);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);

				}
			});

			return v;

		}

	}

	/**
	 * doInBackground only starts refreshAssurance, and the Ion request runs on its own, so the task
	 * ends at once and the reply is handled later in the callback.
	 */
	class timer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			refreshAssurance(1);

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

		}
	}

	/**
	 * Non-cancelable dialog shown after a failed first load. Retry calls getAssurance(0) again,
	 * which can show the dialog again if that load also fails, and Cancel finishes the host
	 * activity.
	 */
	private void showPopUp() {
		
		 final AlertDialog dd = new AlertDialog.Builder(
		 getActivity()).create();
		 dd.setMessage("Low internet connection");
		 dd.setCancelable(false);

		 dd.setButton(DialogInterface.BUTTON_NEGATIVE, "Retry",
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		 getAssurance(0);
		 }
		 });

		 dd.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		 getActivity().finish();
		 }
		 });

		 dd.show();

	}
}
