/*
 * Shows the home menu as an animated list of six fixed entries and acts on taps. bindData builds
 * the entries into the details field, each with a label, an icon and a numeric code, and wraps a
 * BaseAdapter in a slide-in animation adapter. onItemClick looks up the tapped position in details
 * and switches on its code to start an activity, open a web page or log out. Logout asks for
 * confirmation only when a user row exists, then deletes the user through Database and rebuilds
 * the list.
 */
package com.veltetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The adapter holds this same list, so the positions the ListView reports index straight into
     * it.
     */
    ListView list;
    ArrayList<GettersAndSetters> details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout theLayout = null;

        if (container == null) {
            // No container to attach to, so no view is created.
            return null;
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            theLayout = (LinearLayout) inflater.inflate(R.layout.home_fragment,
                    container, false);
            list = (ListView) theLayout.findViewById(R.id.lvHomeList);
            // The list must be found before bindData runs, because bindData attaches the adapter
            // to it.
            bindData();
            list.setOnItemClickListener(this);
        }

        return theLayout;
    }

    private void bindData() {
        details = new ArrayList<GettersAndSetters>();
        GettersAndSetters Details = new GettersAndSetters();
        Details.setName("Register");
        Details.setImage(R.drawable.register_icon);
        // The code, not the list position, picks the action in onItemClick; the codes are 1 to 5
        // and 7, so entries can be reordered without changing what each one does.
        Details.setNum(4);
        details.add(Details);

        GettersAndSetters Details1 = new GettersAndSetters();
        Details1.setName("Commitee");
        Details1.setImage(R.drawable.committee);
        Details1.setNum(1);
        details.add(Details1);

        GettersAndSetters Details2 = new GettersAndSetters();
        Details2.setName("Twitter");
        Details2.setImage(R.drawable.twitter);
        Details2.setNum(2);
        details.add(Details2);

        GettersAndSetters Details3 = new GettersAndSetters();
        Details3.setName("Facebook");
        Details3.setImage(R.drawable.fb);
        Details3.setNum(3);
        details.add(Details3);

        GettersAndSetters Details4 = new GettersAndSetters();
        Details4.setName("About Us");
        Details4.setImage(R.drawable.aboutus);
        Details4.setNum(7);
        details.add(Details4);

        GettersAndSetters Details5 = new GettersAndSetters();
        Details5.setName("Logout");
        Details5.setImage(R.drawable.logout);
        Details5.setNum(5);
        details.add(Details5);

        CustomAdaptor adapter = new CustomAdaptor(details, getActivity());
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                adapter);
        // The first rows begin their slide-in after a 500 ms delay.
        swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(list);
        list.setAdapter(swingBottomInAnimationAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
                            long id) {
        // Looks up the entry by position, then dispatches on its code; for example, tapping the
        // fifth row reads code 7 and opens About.
        int num = details.get(position).num;

        switch (num) {
            case 7: {
                startActivity(new Intent(getActivity(), About.class));
                break;
            }
            case 4: {
                startActivity(new Intent(getActivity(), Login.class));
                break;
            }
            case 3: {

                // Opens the page in whatever app handles ACTION_VIEW for the URL; startActivity
                // throws ActivityNotFoundException if no app can.
                String url = "https://www.facebook.com/govassurancesgh";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            }
            case 2: {
                String urli = "https://twitter.com/GovAssurance";
                Intent ii = new Intent(Intent.ACTION_VIEW);
                ii.setData(Uri.parse(urli));
                startActivity(ii);
                break;
            }
            case 1: {
                startActivity(new Intent(getActivity(), CommiteeList.class));
                break;
            }
            case 5: {
                try {
                    final Database db = new Database(getActivity());
                    db.open();
                    final Cursor c = db.getUserDetails();
                    // An empty user table means nobody is logged in, so the tap does nothing and
                    // no dialog appears.
                    if (c.getCount() > 0) {
                        AlertDialog dd = new AlertDialog.Builder(getActivity())
                                .create();
                        dd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        dd.setButton(DialogInterface.BUTTON_POSITIVE, "Logout",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // A new Database is opened here because the outer db and
                                        // cursor are closed right after show(), well before the
                                        // user presses a button.
                                        Database db = new Database(
                                                getActivity());
                                        db.open();
                                        db.logoutUser();
                                        Toast.makeText(getActivity(),
                                                "user logged out",
                                                Toast.LENGTH_LONG).show();
                                        db.close();
                                        // The entries are fixed, so rebuilding only replays the
                                        // entry animation; the toast is the only other visible
                                        // change.
                                        bindData();
                                    }
                                });
                        dd.show();
                    }
                    c.close();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Codes without a case, such as 6, do nothing.
            default:
                break;

        }
    }

    /**
     * Renders each entry from the list it is given and reuses convertView when one is passed, so
     * rows are inflated only when no recycled view exists.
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
            // Returns the position itself, not the entry; onItemClick reads details directly and
            // does not use this value.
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
                // Inflated without a parent, so layout attributes on the row's root element are
                // ignored.
                v = vi.inflate(R.layout.home_row, null);
            }
            TextView name = (TextView) v.findViewById(R.id.tvHomeRowText);
            ImageView image = (ImageView) v
                    .findViewById(R.id.ivHomeRowImage);
            GettersAndSetters gt = _data.get(position);
            name.setText(gt.name);
            image.setImageResource(gt.image);
            return v;
        }
    }
}
