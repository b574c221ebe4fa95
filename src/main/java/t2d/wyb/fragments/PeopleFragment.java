/*
 * Lists the members of one group, read from the "members" entry of the map passed to setGroupData.
 * setGroupData must run before the view is created, because initGui reads groupData as soon as the
 * view exists. A null or empty member list shows the empty panel and hides the list; otherwise
 * PeopleAdapter draws one row per member map. Each row shows the member's "displayName" and, when
 * present, "phone" and "lastBAC", leaving those two blank otherwise.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;

public class PeopleFragment extends RoboFragment {

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.people_list) private ListView peopleListView;
    @InjectView(R.id.empty_panel) private View emptyPanel;

    /**
     * Set only by newInstance; nothing else in this fragment reads it.
     */
    private GroupFragment parentFragment;
    /**
     * Maps field names to values. "members" is expected to hold a list of per-member maps.
     */
    private HashMap<String, Object> groupData;

    private PeopleAdapter peopleAdapter;

    private EventHandler eventHandler = new EventHandler();

    public static final PeopleFragment newInstance(GroupFragment parentFragment)
    {
        final Bundle args = new Bundle();
        final PeopleFragment fragment = new PeopleFragment();
        fragment.setArguments(args);
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_people, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui()
    {
        emptyPanel.setVisibility(View.GONE);
        // A missing "members" entry and an empty list are treated the same way: the panel shows
        // and the list is hidden.
        if (groupData.get("members")==null ||
                ((List<HashMap<String, Object>> )groupData.get("members")).isEmpty()) {
            emptyPanel.setVisibility(View.VISIBLE);
            peopleListView.setVisibility(View.GONE);
        } else {
            emptyPanel.setVisibility(View.GONE);
            peopleListView.setVisibility(View.VISIBLE);
            List<HashMap<String, Object>> members =
                    (List<HashMap<String, Object>>)groupData.get("members");
            peopleAdapter = new PeopleAdapter(members);
            peopleListView.setAdapter(peopleAdapter);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    public void setGroupData(HashMap<String, Object> groupData) {
        this.groupData = groupData;
    }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) { }
    }

    private class PeopleAdapter extends BaseAdapter
    {
        List<HashMap<String, Object>> people;

        public PeopleAdapter(List<HashMap<String, Object>> people) { this.people = people; }
        @Override public int getCount() { return people.size(); }
        /**
         * Returns null for every position, because getView reads people directly by position.
         */
        @Override public Object getItem(int i) { return null; }
        @Override public long getItemId(int i) { return 0; }
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row only if it has a ViewHolder tag; otherwise it inflates a new
            // row and tags it.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.people_list_item, viewGroup, false);
                final ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            final ViewHolder vh = (ViewHolder) convertView.getTag();
            HashMap<String, Object> member = people.get(i);
            // "displayName" must be present, since toString is called on it. Phone and BAC fall
            // back to empty text so that a recycled row does not keep the previous member's
            // values.
            vh.title.setText(member.get("displayName").toString());
            if (member.get("phone")!=null)
                vh.phone.setText(member.get("phone").toString());
            else
                vh.phone.setText("");
            if (member.get("lastBAC")!=null)
                vh.bac.setText(member.get("lastBAC").toString());
            else
                vh.bac.setText("");

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView phone;
            TextView bac;
            public ViewHolder(final View convertView) {
                title = (TextView) convertView.findViewById(R.id.title);
                phone = (TextView) convertView.findViewById(R.id.phone);
                bac = (TextView) convertView.findViewById(R.id.bac);
            }
        }

    }

}
