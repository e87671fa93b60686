/*
 * Lists the reports from serverUrl (type=get_report), cached in Database the way
 * AssuranceFragment caches assurances: a cached copy is drawn at once and refreshed in the
 * background, and a failed first load offers the retry dialog. A tap opens ReportComment with the
 * report's JSON and id.
 */
package com.veltetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment implements AdapterView.OnItemClickListener {
	ListView list;
	ProgressBar pbAssurance;
	/**
	 * details holds the rows of the latest bindData, and onItemClick indexes it by the tapped
	 * position.
	 */
	ArrayList<GettersAndSetters> details;
	AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout theLayout;
		// With no container, no view is inflated and every field stays null.
		if (container == null) {
			theLayout = null;
		} else {
			theLayout = (RelativeLayout) inflater.inflate(
					R.layout.assurance_fragment, container, false);
			list = (ListView) theLayout.findViewById(R.id.lvSssuranceList);
			pbAssurance = (ProgressBar) theLayout.findViewById(R.id.pbAssurance);
			list.setOnItemClickListener(this);
			aq = new AQuery(getActivity());
		}
		return theLayout;
	}

	@Override
	public void onResume() {
		try {
			Database db = new Database(getActivity());
			db.open();
			String jsonString = db.getJsonReport();
			db.close();
			// With nothing cached, the spinner shows and the first load (action 0) runs. Otherwise
			// the cached list is drawn at once and a refresh (action 1) follows.
			if (jsonString.contentEquals("")) {
				pbAssurance.setVisibility(View.VISIBLE);
				getReport(0);
			} else {
				bindData(jsonString);
				getReport(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	void bindData(String jsonString) {
		try {
			details = new ArrayList<GettersAndSetters>();
			// Every element needs ID, NAME, "content" and "date" string fields. A missing one
			// throws JSONException, which is caught below before the adapter is replaced.
			JSONArray report = new JSONObject(jsonString).getJSONArray(StaticVariables.REPORT);
			for (int i = 0; i < report.length(); i++) {
				JSONObject c = report.getJSONObject(i);
				GettersAndSetters Detail = new GettersAndSetters();
				// The whole element is kept as text so that ReportComment receives the complete
				// report.
				Detail.setJsonString(c.toString());
				Detail.setId(c.getString(StaticVariables.ID));
				Detail.setName(c.getString(StaticVariables.NAME));
				Detail.setContent(c.getString("content"));
				Detail.setDate(c.getString("date"));
				details.add(Detail);
			}
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
					new CustomAdaptor(details, getActivity()));
			// Rows slide in from the bottom after a 500 ms delay; setAbsListView attaches the
			// animation to this list.
			swingBottomInAnimationAdapter.setInitialDelayMillis(500);
			swingBottomInAnimationAdapter.setAbsListView(list);
			list.setAdapter(swingBottomInAnimationAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action 0 is the first load, which shows the retry dialog on failure; action 1 refreshes a
	 * cached list and redraws it only when the server's copy differs.
	 */
	private void getReport(final int action) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "get_report");
		aq.ajax(StaticVariables.serverUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The spinner is hidden in every outcome, failures included.
				pbAssurance.setVisibility(View.GONE);
				try {
					// A failed request gives a null json, so getInt throws and the catch below
					// runs. A response with a SUCCESS value other than 1 does nothing and shows no
					// dialog.
					if (json.getInt(StaticVariables.SUCCESS) == 1) {
						Database db = new Database(getActivity());
						db.open();
						// The whole response text is compared with the cache, so an identical
						// answer causes no write and no redraw; a different one overwrites the
						// cache before redrawing.
						if (!json.toString().contentEquals(db.getJsonReport())) {
							db.insertIntoReport(json.toString());
							// bindData installs a new adapter, which starts at the top. Saving the
							// first visible row, e.g. 7, and restoring it with setSelection(7)
							// keeps the reader's place.
							int pos = list.getFirstVisiblePosition();
							bindData(json.toString());
							list.setSelection(pos);
						}
						db.close();
					}
				} catch (Exception e) {
					// Only a first load, when nothing is on screen, asks to retry; a failed
					// refresh leaves the cached list as it is.
					if (action == 0)
						showPopUp();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(getActivity(), ReportComment.class);
		it.putExtra(StaticVariables.JSONSTRING, details.get(position).jsonString);
		it.putExtra(StaticVariables.ID, details.get(position).id);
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

		public Object getItem(int position) {
			// getItem returns the position, not the row object, so rows are always looked up in
			// _data.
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
				// Rows are inflated without a parent and only when the ListView supplies no view
				// to reuse.
				v = vi.inflate(R.layout.profile_custom, null);
			}
			RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.llCustomProfileLayout);
			// The colour is set on every call because a reused row may carry the other shade: rows
			// 0 and 2 are white, row 1 is light grey.
			ll.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#FFFFFF" : "#F1F1F1"));
			GettersAndSetters gt = _data.get(position);
			((TextView) v.findViewById(R.id.tvProfileCustomFrom)).setText(gt.name);
			((TextView) v.findViewById(R.id.tvProfileCustomComment)).setText(gt.content);
			((TextView) v.findViewById(R.id.tvProfileCustomdateAndTime)).setText(gt.date);
			return v;
		}
	}

	private void showPopUp() {
		AlertDialog dd = new AlertDialog.Builder(getActivity()).create();
		dd.setMessage("Low internet connection");
		// The dialog cannot be cancelled, so the user must choose. Retry runs action 0 again, so a
		// second failure raises a new dialog; Cancel finishes the host activity.
		dd.setCancelable(false);
		dd.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getReport(0);
					}
				});
		dd.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
		dd.show();
	}
}
