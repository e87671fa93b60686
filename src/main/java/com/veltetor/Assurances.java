/*
 * Hosts the main four-page pager (home, assurance, report and voices fragments) behind a custom
 * bar of four tab layouts. A tap on a tab highlights it (grey background, black text) with the
 * others black with white text, and jumps to its page; back steps one page left with the same
 * highlighting. The pager and tabs are wired only when the stored check flag is true. A server
 * request then refreshes that flag, and GCM registration starts when no id is stored.
 */
package com.veltetor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Assurances extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Public static, so it holds the pager of the most recently created instance and can be
	 * reached without a reference to it.
	 */
	public static NonSwipeableViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Must match the cases in getItem; any position past them would yield a null fragment.
	 */
	private static final int NUM_PAGES = 4;
	AQuery aq;
	public TextView tvHome, tvAssurance, tvFacebook, tvTwitter;
	public RelativeLayout home, assurance, facebook, twitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assurances);

		mPager = (NonSwipeableViewPager) findViewById(R.id.pager);
		mPager.setScrollDurationFactor(4);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

		aq = new AQuery(this);
		try{
			Database db=new Database(this);
			db.open();
			// The flag is read before getChecked refreshes it asynchronously, so a new server
			// value takes effect on a later launch. When false, the pager has no adapter and the
			// tab fields stay unassigned.
			if(db.getChecked())
			{
				mPager.setAdapter(mPagerAdapter);
				home = (RelativeLayout) findViewById(R.id.rlHome);
				assurance = (RelativeLayout) findViewById(R.id.rlAssurance);
				facebook = (RelativeLayout) findViewById(R.id.rlFaceBook);
				twitter = (RelativeLayout) findViewById(R.id.rlTwitter);

				tvHome = (TextView) findViewById(R.id.tvHome);
				tvAssurance = (TextView) findViewById(R.id.tvAssurance);
				tvFacebook = (TextView) findViewById(R.id.tvFaceBook);
				tvTwitter = (TextView) findViewById(R.id.tvTwitter);

				home.setOnClickListener(this);
				assurance.setOnClickListener(this);
				facebook.setOnClickListener(this);
				twitter.setOnClickListener(this);
			}
			db.close();
		}catch(Exception e)
		{
			
		}
		getChecked();
		try {
			Database db = new Database(this);
			db.open();
			 // An empty stored GCM id starts registration through StaticVariables.doReg.
			 if (db.getGCM().contentEquals("")) {
				 StaticVariables sv=new StaticVariables(this);
				 sv.doReg();
			 }
			 db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Runs only when ConnectionDetector reports a connection. It posts type=getchecked to
     * serverUrl, and when "success" is 1 it stores the integer "check" value. A failed request or
     * missing key throws inside the callback, where the exception is printed and the stored flag
     * is left unchanged.
     */
    private void getChecked()
    {
    	ConnectionDetector cd=new ConnectionDetector(this);
    	if(cd.isConnectingToInternet())
    	{
    		Map<String, Object> params = new HashMap<String, Object>();
    		params.put("type","getchecked");
            aq.ajax(StaticVariables.serverUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                	try {
						int success=json.getInt("success");
						System.out.println(json.toString());
						if(success==1)
						{
							Database db=new Database(Assurances.this);
							db.open();
							db.insertIntoCheck(json.getInt("check"));
							db.close();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
                }
            });
    	}
    }
	@Override
	public void onBackPressed() {
		// Page 0 falls through to the default back handling. On any later page, the tab for the
		// previous page is highlighted before moving one page left; for example, from page 2
		// (report) the assurance tab lights up and page 1 shows.
		if (mPager.getCurrentItem() > 0) {
			if (mPager.getCurrentItem() == 1) {
				home.setBackgroundResource(R.drawable.back_gray);
				tvHome.setTextColor(Color.parseColor("#000000"));

				assurance.setBackgroundResource(R.drawable.back_black);
				tvAssurance.setTextColor(Color.parseColor("#ffffff"));

				twitter.setBackgroundResource(R.drawable.back_black);
				tvTwitter.setTextColor(Color.parseColor("#ffffff"));

				facebook.setBackgroundResource(R.drawable.back_black);
				tvFacebook.setTextColor(Color.parseColor("#ffffff"));

			} else if (mPager.getCurrentItem() == 2) {

				assurance.setBackgroundResource(R.drawable.back_gray);
				tvAssurance.setTextColor(Color.parseColor("#000000"));

				home.setBackgroundResource(R.drawable.back_black);
				tvHome.setTextColor(Color.parseColor("#ffffff"));

				twitter.setBackgroundResource(R.drawable.back_black);
				tvTwitter.setTextColor(Color.parseColor("#ffffff"));

				facebook.setBackgroundResource(R.drawable.back_black);
				tvFacebook.setTextColor(Color.parseColor("#ffffff"));

			} else if (mPager.getCurrentItem() == 3) {

				facebook.setBackgroundResource(R.drawable.back_gray);
				tvFacebook.setTextColor(Color.parseColor("#000000"));

				home.setBackgroundResource(R.drawable.back_black);
				tvHome.setTextColor(Color.parseColor("#ffffff"));

				twitter.setBackgroundResource(R.drawable.back_black);
				tvTwitter.setTextColor(Color.parseColor("#ffffff"));

				assurance.setBackgroundResource(R.drawable.back_black);
				tvAssurance.setTextColor(Color.parseColor("#ffffff"));

			}
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Creates a new fragment for each position on demand; as a FragmentStatePagerAdapter it may
	 * destroy off-screen pages and keep only their saved state.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new HomeFragment();
				break;
			case 1:
				fragment = new AssuranceFragment();
				break;
			case 2:
				fragment = new ReportFragment();
				break;
			case 3:
				fragment = new VoicesFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHome:
			home.setBackgroundResource(R.drawable.back_gray);
			tvHome.setTextColor(Color.parseColor("#000000"));

			assurance.setBackgroundResource(R.drawable.back_black);
			tvAssurance.setTextColor(Color.parseColor("#ffffff"));

			twitter.setBackgroundResource(R.drawable.back_black);
			tvTwitter.setTextColor(Color.parseColor("#ffffff"));

			facebook.setBackgroundResource(R.drawable.back_black);
			tvFacebook.setTextColor(Color.parseColor("#ffffff"));
			mPager.setCurrentItem(0);
			break;
		case R.id.rlAssurance:
			assurance.setBackgroundResource(R.drawable.back_gray);
			tvAssurance.setTextColor(Color.parseColor("#000000"));

			home.setBackgroundResource(R.drawable.back_black);
			tvHome.setTextColor(Color.parseColor("#ffffff"));

			twitter.setBackgroundResource(R.drawable.back_black);
			tvTwitter.setTextColor(Color.parseColor("#ffffff"));

			facebook.setBackgroundResource(R.drawable.back_black);
			tvFacebook.setTextColor(Color.parseColor("#ffffff"));
			mPager.setCurrentItem(1);
			break;
		case R.id.rlFaceBook:
			facebook.setBackgroundResource(R.drawable.back_gray);
			tvFacebook.setTextColor(Color.parseColor("#000000"));

			home.setBackgroundResource(R.drawable.back_black);
			tvHome.setTextColor(Color.parseColor("#ffffff"));

			twitter.setBackgroundResource(R.drawable.back_black);
			tvTwitter.setTextColor(Color.parseColor("#ffffff"));

			assurance.setBackgroundResource(R.drawable.back_black);
			tvAssurance.setTextColor(Color.parseColor("#ffffff"));
			mPager.setCurrentItem(2);
			break;
		case R.id.rlTwitter:
			twitter.setBackgroundResource(R.drawable.back_gray);
			tvTwitter.setTextColor(Color.parseColor("#000000"));

			home.setBackgroundResource(R.drawable.back_black);
			tvHome.setTextColor(Color.parseColor("#ffffff"));

			assurance.setBackgroundResource(R.drawable.back_black);
			tvAssurance.setTextColor(Color.parseColor("#ffffff"));

			facebook.setBackgroundResource(R.drawable.back_black);
			tvFacebook.setTextColor(Color.parseColor("#ffffff"));
			mPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

}
