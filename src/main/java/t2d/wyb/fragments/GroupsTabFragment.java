/*
 * Lists the user's groups, fetched from the Parse cloud function "GetGroups" each time the tab
 * resumes. initGui shows a progress wheel and calls the function in the background. In the
 * callback it shows an error dialog, an empty panel, or a list built by GroupsAdapter. Tapping a
 * row opens a GroupFragment for that group's map as a nested screen, through the actionBarButtons
 * of the parent MainGroupsFragment. The new-group button and the right action button both hand
 * control to that parent.
 */
package t2d.wyb.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.ui.MyriadButton;

public class GroupsTabFragment extends NavigationRoboFragment {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    @InjectView(R.id.group_list)
    private ListView groupListView;

    @InjectView(R.id.new_groups_button)
    private MyriadButton newGroupButton;

    @InjectView(R.id.progress_wheel)
    private View progressWheel;

    @InjectView(R.id.empty_panel)
    private View emptyPanel;

    private MainGroupsFragment parentFragment;

    private EventHandler eventHandler = new EventHandler();

    private GroupsAdapter groupsAdapter;

    public static GroupsTabFragment newInstance(MainGroupsFragment parentFragment) {
        GroupsTabFragment fragment = new GroupsTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groups_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Also called directly when a nested screen closes, so the list is fetched again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initGui();
    }

    /**
     * Resets the views to the loading state first, so each resume shows the wheel until the new
     * fetch answers.
     */
    private void initGui() {
        // Setting the listener again on each resume replaces the earlier one, so clicks are not
        // handled twice.
        newGroupButton.setOnClickListener(eventHandler);

        // Configure the views
        emptyPanel.setVisibility(View.GONE);
        groupListView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);

        // Fetch groups
        HashMap<String, String> params = new HashMap<String, String>();
        // Each resume starts a new call; nothing cancels an earlier call still in flight, so its
        // callback also runs when it finishes.
        ParseCloud.callFunctionInBackground("GetGroups", params, new FunctionCallback<List<HashMap<String, Object>>>() {
            public void done(final List<HashMap<String,Object>> res, ParseException e) {
                // The user may have left the tab while the groups were fetched.
                if (getActivity() == null)
                    return;
                // The wheel is hidden for every outcome; on error the list and the empty panel
                // stay hidden as set above, so only the dialog shows.
                progressWheel.setVisibility(View.GONE);
                if(e != null){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Oops")
                            .setMessage("Something went wrong, please, try again...")
                            .show();
                    e.printStackTrace();
                }
                else{


                    // With no error, res is used directly; an empty result shows the empty panel
                    // instead of the list.
                    if(res.isEmpty()){
                        emptyPanel.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);

                    }
                    else{
                        // Implement adapter
                        GroupsTabFragment.this.groupsAdapter = new GroupsAdapter(res);
                        groupListView.setAdapter(groupsAdapter);
                        groupListView.setVisibility(View.VISIBLE);
                        emptyPanel.setVisibility(View.GONE);
                        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position matches this res because the adapter on screen was
                                // built on the same list; a later fetch installs a new listener
                                // with its own res.
                                final HashMap<String, Object> groupData = res.get(position);
                                GroupFragment groupFragment = GroupFragment
                                        .newInstance(parentFragment.actionBarButtons, GroupsTabFragment.this);
                                groupFragment.setGroupData(groupData);
                                // "GroupFragment" is the tag GroupFragment uses to remove itself
                                // when its left action button is pressed.
                                parentFragment.actionBarButtons.addNestedFragment(groupFragment, "GroupFragment");
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        // Delegates, so the right action button does whatever MainGroupsFragment defines while
        // this tab is showing.
        return parentFragment.onActionButtonRightClicked(src);
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        return false;
    }

    /**
     * Binds group maps to rows; each map needs a non-null "name" and a "members" list of maps,
     * while "lastMessage" may be absent.
     */
    private class GroupsAdapter extends BaseAdapter {

        List<HashMap<String, Object>> groups;

        public GroupsAdapter(List<HashMap<String, Object>> res) {
            groups = res;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused only if it already carries a ViewHolder tag.
            if(view == null || view.getTag() == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.group_list_item, parent, false);
                ViewHolder vh = new ViewHolder(view);
                view.setTag(vh);
            }

            ViewHolder vh = (ViewHolder) view.getTag();

            // Set group data
            HashMap<String, Object> group = groups.get(position);
            vh.title.setText(group.get("name").toString());
            // When there is no last message the text is cleared, because a recycled row may still
            // show another group's message.
            if(group.get("lastMessage") != null){
                Map<String, Object> messageData = (Map<String, Object>) group.get("lastMessage");
                vh.lastMessage.setText(messageData.get("message").toString());
            }
            else{
                vh.lastMessage.setText("");
            }

            List<Map<String, Object>> members = (List<Map<String, Object>>) group.get("members");

            String[] names = new String[members.size()];
            for (int i=0; i<members.size(); i++){
                // Concatenating with "" turns a missing displayName into the text "null" rather
                // than throwing.
                names[i] = members.get(i).get("displayName")+"";
            }

            // Example: two members named x and y give "(2) x,y", joined with a comma and no space.
            vh.members.setText("(" + members.size() + ") " + StringUtils.join(names, ","));

            Log.d("WYB", group + "");

            return view;
        }

        /**
         * Caches the three text views so findViewById runs once per inflated row.
         */
        class ViewHolder {

            TextView title;
            TextView members;
            TextView lastMessage;

            public ViewHolder(View view) {

                title = (TextView)view.findViewById(R.id.title);
                members = (TextView)view.findViewById(R.id.members);
                lastMessage = (TextView)view.findViewById(R.id.last_message);
            }
        }

    }


    class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the new-group button is wired to this handler.
            if(v.equals(newGroupButton)){
                parentFragment.openNewGroupFragment();
            }
        }
    }
}
