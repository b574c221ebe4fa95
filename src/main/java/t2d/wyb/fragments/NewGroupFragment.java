/*
 * Builds a new group from the device's phone contacts. One second after the view is created,
 * contacts load on a worker thread and appear in a searchable list, where taps toggle them in and
 * out of chosenSet. Every keystroke in the search box runs updateOnSearch, which filters
 * contactsData by name and installs a fresh adapter. createParty checks the name and the
 * selection, splits each chosen number into a country code and a national number, and sends them
 * with the name to the "CreateGroup" cloud function. Both action bar buttons close the screen
 * through ActionBarButtons. newInstance must be used, as it supplies those references and sets the
 * right button icon.
 */
package t2d.wyb.fragments;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.data.DataManager;
import t2d.wyb.models.Group;

public class NewGroupFragment extends NavigationRoboFragment {

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.groupNameEdt) private EditText groupNameEdt;
    @InjectView(R.id.contactEditText) private EditText contactEditText;
    @InjectView(R.id.contactsListView) private ListView contactListView;
    @InjectView(R.id.invited_count) private TextView invitedCount;
    @InjectView(R.id.matchedTextView) private TextView matchedTextView;
    @InjectView(R.id.verifiedPanel) private View verifiedPanel;
    @InjectView(R.id.createPartyButton) private Button createPartyButton;

    /**
     * This field and parentFragment are set only by newInstance. parentFragment is the screen
     * handed back when this one is removed.
     */
    private DashboardActivity.ActionBarButtons actionBarButtons;
    private NavigationRoboFragment parentFragment;

    /**
     * Stays null until the first load starts, and updateOnSearch does nothing while it is null. It
     * is then an empty list, shown as the loading row, until the worker's list replaces it on the
     * main thread.
     */
    private ArrayList<ContactData> contactsData;

    private EventHandler eventHandler = new EventHandler();
    /**
     * Holds the picked contacts. Membership goes by ContactData.equals, so two entries with the
     * same name, phone and type count as one.
     */
    private HashSet<ContactData> chosenSet = new HashSet<ContactData>();

    public static final NewGroupFragment newInstance(
            DashboardActivity.ActionBarButtons actionBarButtons,
            MainGroupsFragment parentFragment)
    {
        final Bundle args = new Bundle();
        final NewGroupFragment fragment = new NewGroupFragment();
        fragment.setArguments(args);
        fragment.actionBarButtons = actionBarButtons;
        fragment.parentFragment = parentFragment;
        // Changes the right button icon as soon as the fragment is built, before it is attached.
        actionBarButtons.amorphRightButton(R.drawable.delete);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui()
    {
        createPartyButton.setOnClickListener(eventHandler);
        // Re-filters on every edit, so the list always matches the current search text.
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                updateOnSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // The Handler is created on the main thread in onViewCreated, so the load starts there
        // about 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullUpContactsData();
            }
        }, 1000);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContactData cd = (ContactData)contactListView.getAdapter().getItem(i);
                // the loading placeholder row has no contact behind it
                if (cd == null)
                    return;
                // Tapping a row toggles the contact. notifyDataSetChanged redraws the row icons,
                // and the label reads, for example, "2 invited" after two picks.
                if (chosenSet.contains(cd))
                    chosenSet.remove(cd);
                else
                    chosenSet.add(cd);
                ((BaseAdapter) contactListView.getAdapter()).notifyDataSetChanged();
                invitedCount.setText(chosenSet.size() + " invited");
            }
        });
    }

    private void pullUpContactsData()
    {
        // The user may have left the screen during the delay.
        if (getActivity() == null)
            return;
        // A reload starts from no selection and an empty list, so the adapter shows its loading
        // row while the worker runs.
        chosenSet.clear();
        contactsData = new ArrayList<ContactData>();
        contactListView.setAdapter(new ContactsAdapter(contactsData));
        // The worker gathers the contacts in a list of its own, handed to the screen on the main
        // thread, and reads them through a resolver taken here, as the user may leave meanwhile.
        final ContentResolver cr = getActivity().getContentResolver();
        final ArrayList<ContactData> loaded = new ArrayList<ContactData>();
        new Thread(new Runnable() {public void run() {

            // Queries every contact with all columns. A null cursor or one with zero rows skips
            // the loop and leaves the loaded list empty.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                    null, null, null);

            if ((cur != null ? cur.getCount() : 0) > 0) {
                while (cur != null && cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String contactName = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as an integer, and only contacts with a value above
                    // zero get a second query for their phone rows.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?",
                                new String[]{id}, null);

                        // Only the first phone row of each contact is read, so a contact with
                        // several numbers appears once, with that number.
                        if (pCur != null && pCur.moveToNext()) {
                            int phoneType = pCur.getInt(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.TYPE));
                            String phoneNo = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Any phone type not listed in the switch, such as a custom one, keeps
                            // the "Mobile" label.
                            String type = "Mobile";
                            switch (phoneType) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    type = "Mobile"; break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    type = "Home"; break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                    type = "Work Mobile"; break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    type = "Work"; break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    type = "Other"; break;
                            }
                            ContactData cd = new ContactData();
                            cd.name = contactName;
                            cd.phone = phoneNo;
                            cd.type = type;
                            loaded.add(cd);
                        }
                        if (pCur != null)
                            pCur.close();
                    }
                }
            }
            if (cur != null)
                cur.close();
            // If the activity is gone by the time the worker finishes, the result is dropped.
            // Otherwise the hand-over runs on the UI thread, and updateOnSearch applies whatever
            // search text is current.
            if (getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsData = loaded;
                        updateOnSearch();
                    }
                });
        }}).start();
    }

    /**
     * A non-empty trimmed key keeps the contacts whose name contains it, ignoring case, and hides
     * the verified panel. For example, "an" keeps "Anna" and "Dan". An empty key shows the whole
     * list, and a search with no matches shows the adapter's single placeholder row.
     */
    private void updateOnSearch() {
        if (contactsData!=null) {
            String searchKey = contactEditText.getText().toString().trim();
            ArrayList<ContactData> searchRes = new ArrayList<ContactData>();
            if (!searchKey.isEmpty()) {
                matchedTextView.setText("Matches");
                verifiedPanel.setVisibility(View.GONE);
                for (ContactData cd : contactsData) {
                    if (searchKey.isEmpty() || cd.name.toLowerCase().contains(searchKey.trim().toLowerCase()))
                        searchRes.add(cd);
                }
            } else {
                matchedTextView.setText("Phone contacts");
                verifiedPanel.setVisibility(View.VISIBLE);
                searchRes = contactsData;
            }

            contactListView.setAdapter(new ContactsAdapter(searchRes));
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        // Both buttons remove the screen by the tag that MainGroupsFragment.openNewGroupFragment
        // added it under.
        actionBarButtons.removeNestedFragment("NewGroupFragment", parentFragment);
        return true;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        actionBarButtons.removeNestedFragment("NewGroupFragment", parentFragment);
        return true;
    }


    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the create button is wired to this handler.
            if (view.equals(createPartyButton))
                createParty();

        }
    }

    private void createParty()
    {
        String groupName = groupNameEdt.getText().toString().trim();
        // The name is checked before the selection, so only one error dialog shows at a time.
        if (groupName.isEmpty()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Oops")
                    .setMessage("Please, give your group a name")
                    .show();
        } else if (chosenSet.isEmpty()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Oops")
                    .setMessage("You should invite somebody")
                    .show();
        } else {
            // The progress dialog is indeterminate and cannot be cancelled; it closes only in the
            // cloud callback.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(),
                    "Moment...", "Creating Group...", true, false);
            final ArrayList<HashMap<String, String>> invites =
                    new ArrayList<HashMap<String, String>>();

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            for (ContactData cd : chosenSet) {
                try {
                    // A number without a leading "+" is read as a US one, as sign-in takes only US
                    // numbers. Any number that fails to parse is logged and left out, so invites
                    // can hold fewer entries than chosenSet, or none. For example, "+1 212 555
                    // 0100" and "(212) 555-0100" give country "1" and phone "2125550100".
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(cd.phone, "US");
                    int countryCode = numberProto.getCountryCode();
                    long nationalNumber = numberProto.getNationalNumber();

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("phone", String.valueOf(nationalNumber));
                    data.put("country", String.valueOf(countryCode));
                    invites.add(data);
                } catch (Exception e) {
                    Log.e("WYB", "Error", e);
                }
            }

            // The cloud call gets "invites", a list of maps with "phone" and "country" strings,
            // plus "name".
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("invites", invites);
            params.put("name", groupName.isEmpty() ? groupNameEdt.getHint() : groupName );
            ParseCloud.callFunctionInBackground("CreateGroup", params, new FunctionCallback<Group>() {
                // On success the returned group goes to DataManager. On any ParseException an
                // error dialog shows instead.
                public void done(Group group, ParseException e) {
                    dialog.dismiss();
                    if (e == null) {
                        DataManager.addGroup(group);
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Oops")
                                .setMessage("Couldn't create a group. Error happened, try again later.")
                                .show();
                    }
                }
            });
        }
    }

    /**
     * An empty list is drawn as one loading row whose item is null; otherwise there is one row per
     * contact.
     */
    private class ContactsAdapter extends BaseAdapter
    {
        private final List<ContactData> dataList;
        public ContactsAdapter(List<ContactData> dataList) {
            this.dataList = dataList;
        }
        @Override
        public int getCount() {
            return dataList.isEmpty() ? 1 : dataList.size();
        }
        @Override
        public Object getItem(int i) {
            return dataList.isEmpty() ? null : dataList.get(i);
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (dataList.isEmpty())
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.loading_list_item, viewGroup, false);
            else {
                // The loading row carries no tag, so it is never reused as a contact row.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.contact_list_item, viewGroup, false);
                    final ViewHolder vh = new ViewHolder(convertView);
                    convertView.setTag(vh);
                }

                final ViewHolder vh = (ViewHolder) convertView.getTag();
                ContactData cd = dataList.get(i);
                // The second line of a row reads, for example, "Home: 2125550100".
                String phoneDetails = cd.type+": "+cd.phone;
                vh.title.setText(cd.name);
                vh.phone.setText(phoneDetails);
                // A picked contact shows the delete icon tinted red. Any other contact shows the
                // plus icon tinted green.
                boolean chosen = chosenSet.contains(cd);
                vh.addButton.setImageResource(chosen ? R.drawable.delete : R.drawable.plus);
                vh.addButton.setColorFilter(chosen ? getResources().getColor(R.color.red) :
                        getResources().getColor(R.color.green_button));
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView phone;
            ImageView addButton;
            public ViewHolder(final View convertView) {
                title = (TextView) convertView.findViewById(R.id.title);
                phone = (TextView) convertView.findViewById(R.id.phone);
                addButton = (ImageView) convertView.findViewById(R.id.addButton);
            }
        }
    }

    /**
     * Equality compares the joined text of name, phone and type, and hashCode hashes that same
     * text, so the two stay consistent for use in chosenSet.
     */
    class ContactData
    {
        String name;
        String phone;
        String type;

        @Override
        public boolean equals(Object o) {
            return !(o==null     ||
                    !(o instanceof ContactData)) &&
                    (((ContactData)o).name +
                    ((ContactData)o).phone +
                    ((ContactData)o).type).equals(name +
                    phone +
                    type);
        }

        @Override
        public int hashCode() {
            return (name + phone + type).hashCode();
        }
    }

}
