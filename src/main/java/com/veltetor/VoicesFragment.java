/*
 * Shows a merged list of citizen voice messages from several categories, fetched from the main
 * server and cached as one JSON string in the local Database. onResume binds the cache at once and
 * starts a refresh, or, when nothing is cached, shows a progress bar and fetches first. bindData
 * flattens every category into one list behind an animated adapter, and refreshVoices rebinds only
 * when the server reply differs from the cache. A failed first fetch opens a popup that retries or
 * closes the host activity.
 */
package com.veltetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class VoicesFragment extends Fragment {
	ListView list;
	ProgressBar pbAssurance;
	ArrayList<GettersAndSetters> details;
	AQuery aq;
	/**
	 * Top-level keys read by bindData in this order, which is also the order rows appear; the last
	 * two use a flat entry layout, the rest a nested one.
	 */
	String[] types = { "talk_to_govassurances",
			"talk_to_committee", "assurace_feedback", "commitee_reply",
			"sms_messages", "whatsapp_messages" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout theLayout;
		if (container == null) {
			// Without a container there is no view hierarchy to create.
			theLayout = null;
		} else {
			// Inflate the layout for this fragment
			theLayout = (RelativeLayout) inflater.inflate(
					R.layout.assurance_fragment, container, false);

			list = (ListView) theLayout.findViewById(R.id.lvSssuranceList);
			pbAssurance = (ProgressBar) theLayout
					.findViewById(R.id.pbAssurance);

			aq = new AQuery(getActivity());
		}

		return theLayout;
	}

	@Override
	public void onResume() {
		try {
			Database db = new Database(getActivity());
			db.open();

			String jsonString = db.getVoicesString();
			// An empty cache means a first load, so the progress bar shows until getVoices
			// completes; otherwise the cached data is bound and a refresh runs alongside.
			if (jsonString.contentEquals("")) {
				pbAssurance.setVisibility(View.VISIBLE);
				db.close();
				getVoices(0);
			} else {
				db.close();
				// The refresh request runs asynchronously, so the cached list is bound first and
				// is replaced only if the server data has changed.
				new timer().execute();
				bindData(jsonString, types);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	/**
	 * Builds a new details list each call. SMS and WhatsApp entries hold created, message and user
	 * directly; other entries wrap a comment object whose user gives first_name and last_name
	 * joined by a space, so A and B give "A B". A missing key throws and stops parsing; pos then
	 * names the failing category in the log, and no adapter is set.
	 */
	void bindData(String jsonString, String[] type) {

		int pos = 0;
		try {
			details = new ArrayList<GettersAndSetters>();

			JSONObject json = new JSONObject(jsonString);
			for (int id = 0; id < type.length; id++) {
				pos = id;

				if (type[id].contentEquals("whatsapp_messages")
						|| type[id].contentEquals("sms_messages")) {
					JSONArray comment = json.getJSONArray(type[id]);

					for (int i = 0; i < comment.length(); i++) {
						JSONObject c = comment.getJSONObject(i);

						GettersAndSetters Detail = new GettersAndSetters();

						Detail.setDate(c.getString("created"));
						Detail.setComment(c.getString("message"));
						Detail.setName(c.getString("user"));
						details.add(Detail);

					}
				} else {
					JSONArray comment = json.getJSONArray(type[id]);
					for (int i = 0; i < comment.length(); i++) {
						JSONObject commentOb = comment.getJSONObject(i)
								.getJSONObject("comment");

						GettersAndSetters Detail = new GettersAndSetters();

						Detail.setDate(commentOb.getString("created"));
						Detail.setComment(commentOb.getString("text"));

						JSONObject user = commentOb.getJSONObject("user");
						Detail.setName(user.getString("first_name") + " "
								+ user.getString("last_name"));
						details.add(Detail);
					}

				}

			}

			// The animation wrapper needs the ListView to animate rows in, starting after 500 ms.
			CustomAdaptor adapter = new CustomAdaptor(details, getActivity());
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
					adapter);
			swingBottomInAnimationAdapter.setInitialDelayMillis(500);
			swingBottomInAnimationAdapter.setAbsListView(list);
			list.setAdapter(swingBottomInAnimationAdapter);

		} catch (JSONException e) {
			System.out.println("number: " + pos + " " + type[pos]);
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the voices, caches the raw reply and binds it. A failed request gives a null json,
	 * so toString throws into the catch, and action 0 then shows the retry popup.
	 */
	private void getVoices(final int action) {

		Ion.with(getActivity())
				.load(StaticVariables.MAIN_SERVER + "citizen-voices/")
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {

						try {
							System.out.println(json.toString());
							pbAssurance.setVisibility(View.GONE);

							Database db = new Database(getActivity());
							db.open();
							db.insertIntoVOICES(json.toString());
							bindData(json.toString(), types);
							System.out.println("*********************************************************");
							db.close();

						} catch (Exception er) {
							System.out.println("Error here rather");
							if (action == 0)
								showPopUp();
							er.printStackTrace();
						}
					}

				});

	}

	/**
	 * Same request as getVoices, but a reply equal to the cache leaves the list untouched; on a
	 * change, the first visible row is saved before rebinding and selected again after, keeping
	 * the scroll position.
	 */
	private void refreshVoices(final int action) {

		Ion.with(getActivity())
				.load(StaticVariables.MAIN_SERVER + "citizen-voices/")
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {

						try {
							System.out.println(json.toString());
							pbAssurance.setVisibility(View.GONE);

							Database db = new Database(getActivity());
							db.open();

							// Only rebind when the server data has changed
							if (!json.toString()
									.contentEquals(db.getVoicesString())) {
								db.insertIntoVOICES(json.toString());
								int pos = list.getFirstVisiblePosition();
								bindData(json.toString(), types);
								list.setSelection(pos);
							}
							System.out.println("*********************************************************");
							db.close();

						} catch (Exception er) {
							System.out.println("Error here rather");
							if (action == 0)
								showPopUp();
							er.printStackTrace();
						}
					}

				});

	}

	/**
	 * Same row adapter as in ReportComment: rows alternate white and light gray by position
	 * parity, and getItem returns the position.
	 */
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

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.profile_custom, null);

			}

			RelativeLayout ll = (RelativeLayout) v
					.findViewById(R.id.llCustomProfileLayout);
			if (position % 2 == 0) {
				ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				ll.setBackgroundColor(Color.parseColor("#F1F1F1"));
			}

			TextView comment = (TextView) v
					.findViewById(R.id.tvProfileCustomComment);
			TextView from = (TextView) v.findViewById(R.id.tvProfileCustomFrom);
			TextView time = (TextView) v
					.findViewById(R.id.tvProfileCustomdateAndTime);
			GettersAndSetters gt = _data.get(position);
			comment.setText(gt.comment);
			from.setText(gt.name);
			time.setText(gt.date);
			return v;
		}
	}

	
	 /**
	  * doInBackground only starts refreshVoices, whose Ion request returns at once and reports
	  * through its callback, so the task does no further work itself.
	  */
	 class timer extends AsyncTask<String, String, String> {
	 
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	          
	        }
	 
	        /**
	         * Refreshes the cached voices from the server
	         * */
	        @Override
	        protected String doInBackground(String... f_url) {
	        	refreshVoices(1);
	            return null;
	        }
	 
	        @Override
	        protected void onPostExecute(String file_url) {
	          
	        }
	}
	 
	    private void showPopUp() {

			try {
				AlertDialog dd = new AlertDialog.Builder(getActivity()).create();
				dd.setMessage("Low internet connection");

				dd.setCancelable(false);
				// Retry calls getVoices with action 0, so another failure reopens this popup; the
				// other button closes the host activity.
				dd.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								getVoices(0);

							}
						});

				dd.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();

							}
						});

				dd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
