/*
 * Shows a static About screen as a list. onCreate builds a fixed list of entries and hands it to
 * the inner adapter, which draws a header row for the first entry and a title-and-text row for
 * each of the rest. The list is filled only when the local Database reports its checked flag as
 * true; otherwise the screen stays empty. The activity's details list and the adapter's _data are
 * the same ArrayList, so anything added through addItem shows up in both.
 */
package com.veltetor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class About extends ActionBarActivity {
	ListView list;
	ArrayList<GettersAndSetters> details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		list = (ListView) findViewById(R.id.lvMainList);
		details = new ArrayList<GettersAndSetters>();

		// Any exception here is only printed; if it comes before bindData, the list is left
		// without an adapter.
		try {
			Database db = new Database(About.this);
			db.open();
			if (db.getChecked()) {
				bindData();
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds six entries in display order: one header marker with num 0, then five sections with
	 * num 1, each with a title and a body. A fresh GettersAndSetters is created before each
	 * section, so every list element is a separate object and not one instance added again and
	 * again.
	 */
	private void bindData() {
		GettersAndSetters Details = new GettersAndSetters();
		// num 0 marks the header row, which needs no title or content because the header layout
		// shows no per-item text.
		Details.setNum(0);
		details.add(Details);
		Details = new GettersAndSetters();
		Details.setTitle("Introduction:");
		Details.setContent("Our overall goal of this pilot project is to enable Parliament, through the Committee on Government Assurances, to play an effective oversight role over assurances and promises made by government especially on education and health through maximized interaction with citizens that will lead to an improvement in public service delivery. This innovative project is designed to create a convergence point between the Committee and Citizens to allow for prompt and more effective feedback on public service delivery among other key assurances by Government using technology platforms.");
		Details.setNum(1);
		details.add(Details);
		Details = new GettersAndSetters();
		Details.setTitle("The Committee:");
		Details.setContent("The Committee on Government Assurances (CGA) is a Standing Committee of Parliament, created by the standing Orders in 1998 to exercise oversight responsibility over the Executive. Order 174 (2) of the Standing Orders of Parliament indicates that it shall be the duty of the Committee on Government Assurances to pursue all assurances, promises and undertaking given by Ministers from time to time. It shall also be the function of the Committee to report to the House on the extent to which such assurances have been fulfilled. Therefore, the Committee on Government Assurances seeks accountability to the Ghanaian people through their elected representatives.");
		Details.setNum(1);
		details.add(Details);
		Details = new GettersAndSetters();
		Details.setTitle("The Platform:");
		Details.setContent("Using an agile development approach, the www.civic-portal.example was developed with a clear focus on the needs of, you, the citizens and was driven by the vision of ensuring that citizens are able to engage with parliament to monitor the implementation of government assurances and actively participate in the process of assessing government and hold it more accountable. The platforms are innovative, easy to use and interactive. It is integrated with a Mobile App, SMS, and mashed-up with social media to provide an avenue for citizens to voice out their opinions and views on promises made by government to them (citizens). ");
		Details.setNum(1);
		details.add(Details);
		Details = new GettersAndSetters();
		Details.setTitle("Our Objectives:");
		Details.setContent("Providing easy and accessible information on government assurances on Health and Education\n\nCreating citizen awareness on government assurances\n\nProviding a vibrant online and offline platform for citizens and CSOs to engage with parliament\n\nProviding a platform for citizen-based advocacy on service delivery ");
		Details.setNum(1);
		details.add(Details);
		Details = new GettersAndSetters();
		Details.setTitle("Conclusion:");
		Details.setContent("Get your government to work for you and have the full benefit of the taxes you pay. Join this platform, it is your gateway to parliament and have your say on critical issues affecting Ghana\u2019s health and education sectors. Get familiar with the assurances we are currently tracking at this link http://civic-portal.example/#/assurances get interactive and like our facebook page http://www.facebook.com/civicportal , follow us on twitter @CivicPortal; download the mobile app @ googleplay.com/ExampleDeveloper, send us free SMS on 5555; whatsapp us on\n\n0200000000 and 0200000001 and email us @ feedback@civic-portal.example");
		Details.setNum(1);
		details.add(Details);
		list.setAdapter(new CustomAdaptor(details, About.this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish closes the screen, but super is still called below for every item.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves two row kinds keyed by the num field, and reuses recycled rows through a ViewHolder
	 * stored as the view tag.
	 */
	private class CustomAdaptor extends BaseAdapter {
		private ArrayList<GettersAndSetters> _data;
		Context _c;
		/**
		 * Must equal the number of distinct values getItemViewType can return (0 and 1), or
		 * ListView recycling could hand over a row with the wrong layout.
		 */
		private static final int LIST_ITEM_TYPE_COUNT = 2;

		public CustomAdaptor(ArrayList<GettersAndSetters> data, Context c) {
			_data = data;
			_c = c;
		}

		/**
		 * Maps num to a row type: 0 gives the header and 1 a titled section. Any other num keeps
		 * the initial 0, so that entry is drawn as a header.
		 */
		public int getItemViewType(int position) {
			int type = 0;// 0 represents the header, 1 represents a titled section
			GettersAndSetters data = _data.get(position);
			if (data.num == 0) {
				type = 0;
			} else if (data.num == 1) {
				type = 1;
			}

			return type;
		}

		/**
		 * Appends to the shared list and calls notifyDataSetChanged so the ListView redraws with
		 * the new count.
		 */
		public void addItem(final GettersAndSetters item) {

			_data.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return LIST_ITEM_TYPE_COUNT;
		}

		public int getCount() {
			return _data.size();
		}

		/**
		 * Returns the position itself, not the entry, so a caller that needs the data must read
		 * _data directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GettersAndSetters gt = _data.get(position);
			ViewHolder holder;
			int type = getItemViewType(position);

			// ListView recycles rows by view type, so a non-null convertView already has the
			// layout for this type and its tag can be reused.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) _c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				switch (type) {
				// The header holder keeps both TextViews null; nothing breaks because only type 1
				// rows write text.
				case 0:
					convertView = vi.inflate(R.layout.about_topic, null);
					convertView.setTag(holder);
					break;
				case 1:
					convertView = vi.inflate(R.layout.about_custom, null);
					holder.content = (TextView) convertView
							.findViewById(R.id.tvAboutCustomContent);
					holder.title = (TextView) convertView
							.findViewById(R.id.tvAboutCustomTitle);
					convertView.setTag(holder);
					break;

				default:
					break;
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			type = getItemViewType(position);
			// Only titled sections get text, and the header is drawn as inflated. For the second
			// entry this sets the title "Introduction:" and its paragraph.
			switch (type) {

			case 1:
				holder.content.setText(gt.content);
				holder.title.setText(gt.title);
				break;

			default:

				break;
			}

			return convertView;

		}

		class ViewHolder {
			TextView content;
			TextView title;

		}
	}

}
