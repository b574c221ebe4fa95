/*
 * Fetches the current user's pending group invites from Parse and reports how many there are in a
 * toast. The query starts in the constructor, so it runs as soon as newInstance builds the
 * fragment, before any view exists. It runs again whenever the fragment is instantiated through
 * this no-argument constructor. The view step only inflates the layout.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.models.GroupMember;
import t2d.wyb.models.User;

public class InvitesTabFragment extends RoboFragment {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    private EventHandler eventHandler = new EventHandler();

    boolean isOpened = false;

    public InvitesTabFragment() {

        // Fetch invites
        Log.i("WYB", "Fetching invites...");

        // Matches GroupMember records whose status is "invite" and whose user is the current user.
        ParseQuery<GroupMember> query = ParseQuery.getQuery(GroupMember.class);
        query.whereEqualTo("status", "invite");
        query.whereEqualTo("user", User.getCurrentUser());
        query.findInBackground(new FindCallback<GroupMember>() {
            @Override
            public void done(List<GroupMember> res, ParseException e) {
                // Errors are only logged; the user sees nothing in that case.
                if(e != null){
                    Log.e("WYB", e.getMessage() , e);
                }
                else if (getActivity() != null) {
                    // Only the count is shown, while the tab is attached; the fetched rows are not
                    // kept.
                    Toast.makeText(getActivity(), "Fetched: " + res.size() + " invites...", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public static InvitesTabFragment newInstance() {
    	InvitesTabFragment fragment = new InvitesTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invites_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}


    class EventHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
		}
	}
}
