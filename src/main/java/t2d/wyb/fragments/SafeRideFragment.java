/*
 * Loads every Cabs record from Parse when the view is created and lists each company with its
 * number and county; tapping a row opens the dialer with that number. While the query runs, a
 * loading panel shows, and a failed query ends in an alert instead. The separate ride button opens
 * the ride-hailing app by its URI scheme. newInstance also resets the activity's right action-bar
 * button, so the reset happens when the fragment is built, not when it appears.
 */
package t2d.wyb.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.models.Cabs;

/**
 * Cab companies to call for a ride home, and a button that opens the ride-hailing app.
 */
public class SafeRideFragment extends RoboFragment implements DashboardActivity.ActionBarButtonsListener {

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.loading_panel) private View loadingPanel;
    @InjectView(R.id.cabs_list) private ListView cabsListView;
    @InjectView(R.id.uber_button) private View uberButton;

    private EventHandler eventHandler = new EventHandler();

    public static SafeRideFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        SafeRideFragment fragment = new SafeRideFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_safe_ride, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        uberButton.setOnClickListener(eventHandler);
        loadingPanel.setVisibility(View.VISIBLE);
        ParseQuery.getQuery(Cabs.class).findInBackground(new FindCallback<Cabs>() {
            @Override
            public void done(final List<Cabs> cabs, ParseException e) {
                // The answer can arrive after the fragment has left its activity. Stopping here
                // keeps getActivity() and the views from being used then.
                if (!isAdded()) {
                    return;
                }
                loadingPanel.setVisibility(View.GONE);
                // On an error the list gets no adapter and stays empty.
                if (e != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Oops")
                            .setMessage("Something went wrong, please, try again...")
                            .show();
                    return;
                }
                // Layout 0 is never inflated; getView fills cab_list_item rows.
                cabsListView.setAdapter(new ArrayAdapter<Cabs>(getActivity(), 0, cabs) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cab_list_item, parent, false);
                        }
                        Cabs cab = getItem(position);
                        ((TextView) convertView.findViewById(R.id.title)).setText(cab.getCompanyName());
                        ((TextView) convertView.findViewById(R.id.phone)).setText(cab.getCompanyNumber());
                        ((TextView) convertView.findViewById(R.id.details)).setText(cab.getCounty());
                        return convertView;
                    }
                });
                // The adapter and this listener share the same cabs list, so a row's position
                // picks the cab that row shows.
                cabsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // ACTION_DIAL only fills in the dialer, so the user still places the call.
                        // The number goes into the tel: URI as stored.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cabs.get(position).getCompanyNumber())));
                    }
                });
            }
        });
    }

    /**
     * Neither action-bar button has any action here; both handlers report false.
     */
    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        return false;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        return false;
    }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(uberButton)) {
                // The URI asks the app to set the pickup to the phone's current location.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("uber://?action=setPickup&pickup=my_location")));
            }
        }
    }
}
