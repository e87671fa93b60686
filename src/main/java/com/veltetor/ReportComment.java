/*
 * Shows one report's content and its comment thread from a JSON string passed in the launching
 * intent, and lets a signed-in user post a new comment. onCreate wires the views and calls
 * bindData, which fills the header and a shared details list behind an animated adapter. Posting
 * broadcasts the comment for sending and adds it to details at once. The receiver then handles
 * status broadcasts from StaticVariables.displayMessage, toggling the progress bar and dropping
 * the added row on failure. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.veltetor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportComment extends ActionBarActivity implements View.OnClickListener {
	ListView list;
	Button bProfileMessage;

	/**
	 * Backing list for the comment rows; every adapter here gets this same list, so rows appended
	 * to it appear once an adapter is set again.
	 */
	ArrayList<GettersAndSetters> details;
	EditText etProfileMessage;
	AQuery aq;

	AsyncTask<Void, Void, Void> mRegisterTask;
	TextView tvAssuranceContent, tvAssuranceName;
	ImageView ivAssuranceImage;
	ImageButton ivAssuranceMore;
	ProgressBar pbCommentBar, pbAssurBar;
	/**
	 * Whether the full content is shown; starts false because bindData shows the truncated preview
	 * first.
	 */
	boolean hasExpand = false;
	/**
	 * Full report text kept by bindData so onClick can switch between it and the 150-character
	 * preview.
	 */
	String content = "";
	/**
	 * Report id from the launching intent, forwarded with each comment broadcast.
	 */
	String report_id;
	String jsonString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_frag2_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		list = (ListView) findViewById(R.id.lvProfileComment);
		bProfileMessage = (Button) findViewById(R.id.bProfileMessage);
		// Raw report JSON, expected to hold content, name and a comment array; bindData parses it.
		jsonString = getIntent().getStringExtra(StaticVariables.JSONSTRING);
		tvAssuranceContent = (TextView) findViewById(R.id.tvAssuranceContent);
		tvAssuranceName = (TextView) findViewById(R.id.tvAssuranceName);
		ivAssuranceMore = (ImageButton) findViewById(R.id.ivAssuranceMore);
		ivAssuranceImage = (ImageView) findViewById(R.id.ivAssuranceImage);
		pbCommentBar = (ProgressBar) findViewById(R.id.pbCommentBar);
		pbAssurBar = (ProgressBar) findViewById(R.id.pbAssurBar);
		details = new ArrayList<GettersAndSetters>();
		etProfileMessage = (EditText) findViewById(R.id.etProfileMessage);

		bProfileMessage.setOnClickListener(this);

		report_id = getIntent().getStringExtra(StaticVariables.ID);

		ivAssuranceMore.setOnClickListener(this);
		aq = new AQuery(this);
		ivAssuranceImage.setImageResource(R.drawable.reports);

		bindData(jsonString);

		// Status broadcasts for sent comments arrive through this receiver until onDestroy removes
		// it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				StaticVariables.DISPLAY_MESSAGE_ACTION));

	}

	/**
	 * Content longer than 150 characters is cut to its first 150 plus an ellipsis and the More
	 * button is shown, so a 200-character text shows 150 characters and can be expanded. Each
	 * comment entry needs date, comment and name; a missing key throws JSONException, which is
	 * only printed, and then no adapter is set.
	 */
	void bindData(String jsonString) {

		try {
			System.out.println(jsonString);
			JSONObject json = new JSONObject(jsonString);
			JSONArray comment = json.getJSONArray(StaticVariables.COMMENT);

			content = json.getString("content");
			if (json.getString("content").length() > 150) {
				tvAssuranceContent.setText(json
						.getString("content").substring(0, 150)
						+ "...");
				ivAssuranceMore.setVisibility(View.VISIBLE);
			} else {
				tvAssuranceContent.setText(json
						.getString("content"));
			}
			tvAssuranceName.setText(json.getString(StaticVariables.NAME));

			for (int i = 0; i < comment.length(); i++) {
				JSONObject c = comment.getJSONObject(i);

				GettersAndSetters Detail = new GettersAndSetters();

				Detail.setDate(c.getString("date"));
				Detail.setComment(c.getString("comment"));
				Detail.setName(c.getString("name"));
				details.add(Detail);

			}

			// The animation wrapper needs the ListView through setAbsListView to run its bottom-in
			// animation; the first rows start after a 500 ms delay.
			CustomAdaptor adapter = new CustomAdaptor(details, ReportComment.this);
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
					adapter);
			swingBottomInAnimationAdapter.setInitialDelayMillis(500);
			swingBottomInAnimationAdapter.setAbsListView(list);
			list.setAdapter(swingBottomInAnimationAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar Up arrow closes this screen; the call still falls through to super.
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; catching here lets
		// super.onDestroy still run.
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Row adapter that keeps a reference to the caller's list rather than its own copy.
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

		/**
		 * Returns the position itself, not the row data; getView reads the list directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when no recycled view is offered; recycled rows are refilled below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.profile_custom, null);

			}

			RelativeLayout ll = (RelativeLayout) v
					.findViewById(R.id.llCustomProfileLayout);
			// Even rows get a white background and odd rows a light gray one; the color is set on
			// every call because a recycled view keeps its old color.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAssuranceMore:

			// Collapsing rebuilds the preview from the saved content, with a spaced ellipsis
			// unlike the one bindData sets.
			if (hasExpand) {
				tvAssuranceContent.setText(content.substring(0, 150) + " ...");
				hasExpand = false;
				ivAssuranceMore.setImageResource(R.drawable.collapse);
			} else {
				tvAssuranceContent.setText(content);
				ivAssuranceMore.setImageResource(R.drawable.expand);
				hasExpand = true;
			}

			break;

		case R.id.bProfileMessage:

			try {
				// A stored GCM registration id is required before sending; without one the else
				// branch starts registration instead.
				Database db = new Database(ReportComment.this);
				db.open();
				if (!db.getGCM().contentEquals("")) {
					
					// A user row in the database counts as signed in; with none, the Login screen
					// opens.
					Cursor c = db.getUserDetails();

					if (c.getCount() > 0) {
						c.moveToFirst();
						String message = etProfileMessage.getText().toString()
								.trim();
						// Blank or whitespace-only messages are ignored.
						if (!message.trim().contentEquals("")) {

							// pos is the index the new row gets below, because list.getCount() is
							// read before the row is added; that index returns in the status
							// broadcast so a failed row can be removed.
							Intent intent = new Intent(
									"com.veltetor.broadcast");
							intent.putExtra("report_id", report_id);
							intent.putExtra("user_id",
									c.getString(c.getColumnIndex("server_id")));
							intent.putExtra("username",
									c.getString(c.getColumnIndex("name")));
							intent.putExtra("commment", message);
							intent.putExtra("from", "report");
							intent.putExtra("pos",
									list.getCount());

							sendBroadcast(intent);

							// The comment shows immediately with the date "now", before any send
							// result arrives.
							etProfileMessage.setText("");

							// adding the sent message to the listview

							GettersAndSetters Detail = new GettersAndSetters();

							Detail.setDate("now");
							Detail.setComment(message);
							Detail.setName(c.getString(c
									.getColumnIndex("name")));
							details.add(Detail);

							// A plain adapter replaces the animated one, and the selection scrolls
							// to the new last row.
							list.setAdapter(new CustomAdaptor(details,
									ReportComment.this));
							list.setSelection(list.getCount() - 1);
						}

					} else {
						startActivity(new Intent(ReportComment.this,
								Login.class));
					}
					c.close();

				} else {
					// Shared static dialog shown while doReg runs; this class never dismisses it.
					StaticVariables.pd = new ProgressDialog(ReportComment.this);
					StaticVariables.pd.setMessage("Initialising");
					StaticVariables.pd.setCancelable(false);
					StaticVariables.pd.show();
					new StaticVariables(ReportComment.this).doReg();

				}

				db.close();
			} catch (Exception e) {
			}

			break;
		}
	}

	/**
	 * Message 1 means sending, 0 means sent, and any other value means failure. Each path releases
	 * the wake lock taken on entry, including the early return when no message is present.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			WakeLocker.acquire(getApplicationContext());

			String message = intent.getStringExtra(StaticVariables.MESSAGE);

			if (message == null) {
				WakeLocker.release();
				return;
			}

			if (message.contentEquals("1")) {
				pbCommentBar.setVisibility(View.VISIBLE);
				bProfileMessage.setVisibility(View.INVISIBLE);

			} else if (message.contentEquals("0")) {
				pbCommentBar.setVisibility(View.GONE);
				bProfileMessage.setVisibility(View.VISIBLE);
				Toast.makeText(ReportComment.this, "Comment sent",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(ReportComment.this, "failed to send comment",
						Toast.LENGTH_LONG).show();
				pbCommentBar.setVisibility(View.GONE);
				bProfileMessage.setVisibility(View.VISIBLE);

				// pos defaults to -1 when absent, and the range check keeps a missing or stale
				// index from removing anything; for example pos 3 with four rows removes the last
				// one.
				int pos = intent.getIntExtra("pos", -1);
				if (pos >= 0 && pos < details.size()) {
					details.remove(pos);
				}
				// A new adapter is set so the removed row disappears from the list.
				list.setAdapter(new CustomAdaptor(details,
						ReportComment.this));

			}

			WakeLocker.release();
		}

	};

}
