/*
 * Shows one assurance's details text and its comment thread, and lets the signed-in user post a
 * new comment. When opened with "from" set to "frag", it draws any comment JSON cached in
 * Database, then fetches the server copy through getComment; bindComments turns that JSON into the
 * shared details list behind the ListView. Posting does not call the server here: onClick
 * broadcasts the comment and appends it to details at once. mHandleMessageReceiver then reacts to
 * status broadcasts, and on failure removes that row again using the position carried in the
 * broadcast.
 */
package com.veltetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import com.androidquery.callback.ImageOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assurance_comment extends ActionBarActivity implements
		View.OnClickListener {
	ListView list;
	TextView tvAssuranceContent, tvAssuranceName;
	ImageView ivAssuranceImage;
	/**
	 * Rows behind the list: bindComments rebuilds this list, onClick appends to it and the receiver
	 * removes from it, so all three must keep indexes consistent.
	 */
	ArrayList<GettersAndSetters> details = new ArrayList<GettersAndSetters>();
	String assurance_id;
	ImageButton ivAssuranceMore;
	/**
	 * True while the full content is shown; onClick flips it on each tap of ivAssuranceMore.
	 */
	boolean hasExpand = false;
	EditText etProfileMessage;
	Button bProfileMessage;
	ProgressBar pbCommentBar, pbAssurBar, pbCommentCenter;
	/**
	 * Full details text, kept so the expand/collapse toggle can switch between it and the
	 * 150-character preview.
	 */
	String content = "";
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Set only by bindData, from the same "id" extra as assurance_id; used as the cache key and in
	 * the feedback URL.
	 */
	String id;
	AQuery aq;
	String from;
	String jsonString;
	IntentFilter intentFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_frag2_layout);
		ActionBar action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(true);

		list = (ListView) findViewById(R.id.lvProfileComment);
		bProfileMessage = (Button) findViewById(R.id.bProfileMessage);
		jsonString=getIntent().getStringExtra("json");
		tvAssuranceContent = (TextView) findViewById(R.id.tvAssuranceContent);
		tvAssuranceName = (TextView) findViewById(R.id.tvAssuranceName);
		ivAssuranceMore = (ImageButton) findViewById(R.id.ivAssuranceMore);
		ivAssuranceImage = (ImageView) findViewById(R.id.ivAssuranceImage);
		pbCommentBar = (ProgressBar) findViewById(R.id.pbCommentBar);
		pbAssurBar = (ProgressBar) findViewById(R.id.pbAssurBar);
		pbCommentCenter = (ProgressBar) findViewById(R.id.pbCommentCenter);
		etProfileMessage = (EditText) findViewById(R.id.etProfileMessage);
		bProfileMessage.setOnClickListener(this);

		assurance_id = getIntent().getStringExtra("id");
		ivAssuranceMore.setOnClickListener(this);

		tvAssuranceName.setVisibility(View.GONE);

		aq = new AQuery(this);
		ImageOptions op = new ImageOptions();
		op.fileCache = true;
		op.fallback = R.drawable.aaaa;
		op.memCache = true;
		op.animation = AQuery.FADE_IN;
		from = getIntent().getStringExtra("from");
		// The "from" extra must be present, since contentEquals is called on it. Only the "frag"
		// path loads comments; other callers get just the details text and name.
		if (from.contentEquals("frag")) {
			
			// Must run before the cache lookup because it assigns id, which getAssuranceComment
			// and getComment both read.
			bindData(jsonString);
			try {
				Database db = new Database(this);
				db.open();
				String jsonString = db.getAssuranceComment(id);
				// An empty cached string means nothing was stored, so the centre spinner shows
				// until the network reply arrives. The cached string is passed on so the callback
				// can skip a redraw when nothing changed.
				if(jsonString.contentEquals(""))
				{
					pbCommentCenter.setVisibility(View.VISIBLE);
					db.close();
					getComment(jsonString);
				}
				else{
					bindComments(jsonString);
					db.close();
					getComment(jsonString);
				}
			} catch (Exception e) {
			}
	
		} else {
			content=getIntent().getStringExtra("details");
			// Long texts are cut to a 150-character preview with the more button shown; for
			// example, a 200-character text shows characters 0–149 plus "...".
			if(getIntent().getStringExtra("details").length()>150)
			{
				tvAssuranceContent.setText(getIntent().getStringExtra("details").substring(0, 150)+"...");
				ivAssuranceMore.setVisibility(View.VISIBLE);
			}
			else{
				tvAssuranceContent.setText(getIntent().getStringExtra("details"));
			}
			tvAssuranceName.setText(getIntent().getStringExtra("name"));
		}
		// Listens for comment-send status; it is unregistered in onDestroy, and the action string
		// must match whatever sends those broadcasts.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.veltetor.DISPLAY_MESSAGE"));
	}
	/**
	 * Copies id, details and name from the launching intent into the header views and fields,
	 * using the same 150-character preview rule as onCreate.
	 */
	void bindData(String jsonString)
	{
		id = getIntent().getStringExtra("id");
		
		content=getIntent().getStringExtra("details");
		if(content.length()>150)
		{
			tvAssuranceContent.setText(content.substring(0, 150)+"...");
			ivAssuranceMore.setVisibility(View.VISIBLE);
		}
		else{
			tvAssuranceContent.setText(content);
		}
		tvAssuranceName.setText(getIntent().getStringExtra("name"));
	}
/**
 * Fetches the feedback JSON for id and compares it with the string it was given. Only when they
 * differ is the reply written to the cache, keyed by id parsed as a long, and redrawn. Any
 * exception, such as a null result or a non-numeric id, is printed and the list keeps its current
 * rows.
 */
private void getComment(final String jsonString)
{
	Ion.with(this)
	   .load(StaticVariables.MAIN_SERVER+"assurances/"+id+"/feedback/")
	   .asJsonObject()
	   .setCallback(new FutureCallback<JsonObject>() {
		       @Override
		       public void onCompleted(Exception e, JsonObject result) {
		    	   pbCommentCenter.setVisibility(View.GONE);
		    	   try{
		    		   // only store and redraw when the server copy differs from the cached one
		    		   if(!jsonString.contentEquals(result.toString()))
		    		   {
		    			   Log.e("result",result.toString());
			    		   Database db=new Database(Assurance_comment.this);
			    		   db.open();
			    		   db.insertIntoAssuranceComment(result.toString(), Long.parseLong(id));
			    		   db.close();
			    		   bindComments(result.toString());
		    		   }
		    		   
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		       }
		   });
}
/**
 * Builds a fresh details list from the "user_comments" array. Each entry's "comment" object gives
 * "created", "text" and a "user" object whose first and last names are joined with a space. A
 * JSONException on any entry abandons the rebuild before an adapter is set.
 */
void bindComments(String jsonString)
{
	try {
		details = new ArrayList<GettersAndSetters>();
		JSONObject json = new JSONObject(jsonString);
		System.out.println(jsonString);
		JSONArray comment = json.getJSONArray("user_comments");
		for (int i = 0; i < comment.length(); i++) {
			JSONObject c = comment.getJSONObject(i).getJSONObject("comment");
			GettersAndSetters Detail = new GettersAndSetters();
			Detail.setDate(c.getString("created"));
			Detail.setComment(c.getString("text"));
			JSONObject user = c.getJSONObject("user");
			Detail.setName(user.getString("first_name") + " "
					+ user.getString("last_name"));
			details.add(Detail);
		}
		CustomAdaptor adapter = new CustomAdaptor(details, this);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		// Rows slide in from the bottom after a 500 ms initial delay; the animation adapter is
		// bound to the list before it is attached.
		swingBottomInAnimationAdapter.setInitialDelayMillis(500);
		swingBottomInAnimationAdapter.setAbsListView(list);
		Database db=new Database(this);
		db.open();
		// The adapter is attached only when the stored check flag is true; otherwise details is
		// filled but the list stays empty.
		if(db.getChecked())
		{
			list.setAdapter(swingBottomInAnimationAdapter);
		}
		db.close();
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
	/**
	 * Interprets the "message" extra: "1" means sending started (spinner replaces the button), "0"
	 * means success, and any other value, including none, is treated as failure. A wake lock is
	 * held for the whole handling.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			WakeLocker.acquire(getApplicationContext());
			String message = intent.getStringExtra("message");
			if ("1".equals(message)) {
				pbCommentBar.setVisibility(View.VISIBLE);
				bProfileMessage.setVisibility(View.INVISIBLE);
			} else if ("0".equals(message)) {
				pbCommentBar.setVisibility(View.GONE);
				bProfileMessage.setVisibility(View.VISIBLE);
				Toast.makeText(Assurance_comment.this, "Comment sent", Toast.LENGTH_LONG).show();
			}

			else {
				Toast.makeText(Assurance_comment.this,
						"failed to send comment", Toast.LENGTH_LONG).show();
				pbCommentBar.setVisibility(View.GONE);
				bProfileMessage.setVisibility(View.VISIBLE);
				// drop the locally added comment that failed to send
				int pos = intent.getIntExtra("pos", -1);
				// pos is the index onClick gave the optimistic row; -1 (missing) or an index
				// outside the current list is ignored.
				if (details != null && pos >= 0 && pos < details.size()) {
					details.remove(pos);
					list.setAdapter(new CustomAdaptor(details, Assurance_comment.this));
				}
			}

			WakeLocker.release();
		}
	};
	@Override
	public void onBackPressed() {
		// When opened from a notification, Assurances is started with CLEAR_TOP before finishing.
		// setFlags replaces the flags added just above, leaving CLEAR_TOP alone, and the default
		// back handling still runs afterwards.
		if(from.contentEquals("noti"))
		{
			 Intent it= new Intent(Assurance_comment.this, Assurances.class);
			 it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(it);
			finish();
			
		}
		super.onBackPressed();
	}
	/**
	 * Plain adapter over a GettersAndSetters list that reuses convertView. getItem returns the
	 * position rather than the row object.
	 */
	private class CustomAdaptor extends BaseAdapter {

		private ArrayList<GettersAndSetters> _data;
		Context _c;

		public CustomAdaptor(ArrayList<GettersAndSetters> data, Context c) {
			_data = data;
			_c = c;
		}

		@Override
		public int getCount() {
			return _data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.profile_custom, null);
			}
			RelativeLayout ll = (RelativeLayout) v
					.findViewById(R.id.llCustomProfileLayout);
			// Alternating stripes: even rows white, odd rows #F1F1F1; for example, row 3 is grey.
			if(position%2==0)
			{
				ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}else{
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAssuranceMore:
			if (hasExpand) {
				// The more button is made visible only when content is longer than 150 characters,
				// so this substring stays in range.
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
				Database db = new Database(this);
				db.open();
				db.getGCM();
				Cursor c = db.getUserDetails();
				// A user row must exist in getUserDetails to post; without one, the Login screen
				// opens instead.
				if (c.getCount() > 0) {
					c.moveToFirst();
					String message = etProfileMessage.getText().toString()
							.trim();
					if (!message.trim().contentEquals("")) {
						// Sent only within this package, carrying the assurance id, the user's
						// server_id, the text and pos. pos is the size of details before the new row
						// is appended, so it is that row's index; with 4 rows, pos is 4 and the new
						// row lands at index 4.
						Intent intent = new Intent(
								"com.veltetor.broadcast");
						intent.setPackage(getPackageName());
						intent.putExtra("assurance_id", assurance_id);
						intent.putExtra("user_id", c.getString(c.getColumnIndex("server_id")));
						intent.putExtra("commment", message);
						intent.putExtra("from", "assure");
						intent.putExtra("pos", details.size());
						sendBroadcast(intent);
						etProfileMessage.setText("");
						// Optimistic row dated "now", shown before any server confirmation and
						// scrolled into view; the receiver removes it if sending fails.
						GettersAndSetters Detail = new GettersAndSetters();
						Detail.setDate("now");
						Detail.setComment(message);
						Detail.setName(c.getString(c
								.getColumnIndex("name")));
						details.add(Detail);
						list.setAdapter(new CustomAdaptor(details, this));
						list.setSelection(list.getCount() - 1);
					}
				} else {
					startActivity(new Intent(Assurance_comment.this,
							Login.class));
				}
				c.close();
				db.close();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

}
