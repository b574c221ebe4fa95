/*
 * Shows one group's messages and posts new ones through the Parse backend. setGroupData supplies
 * the group's id before the view exists. Once the view is created, initGui wires the send button,
 * and loadMessages queries that group's Message objects and fills the list. Sending builds a
 * Message for the same group and the current user and saves it in the background. When the save
 * returns, the whole list is reloaded, so a new message shows only after a full round trip.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.models.Group;
import t2d.wyb.models.User;
import t2d.wyb.ui.ProgressWheel;

/**
 * The messages tab of one group: its messages, oldest first, and a field to send a new one. Each
 * message is a Message object holding its group, its sender and its text.
 */
public class ChatFragment extends RoboFragment {

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.empty_panel) private View emptyPanel;
    @InjectView(R.id.progress_wheel) private ProgressWheel progressWheel;
    @InjectView(R.id.chat_list) private ListView chatListView;
    @InjectView(R.id.send_edt) private EditText sendEdt;
    @InjectView(R.id.send_button) private View sendButton;

    private GroupFragment parentFragment;
    /**
     * Read only by group(), through its "objectId" key, which must hold the group's id as a
     * String. It must be set before onViewCreated, since the first load calls group().
     */
    private HashMap<String, Object> groupData;

    private EventHandler eventHandler = new EventHandler();

    public static ChatFragment newInstance(GroupFragment parentFragment) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        sendButton.setOnClickListener(eventHandler);
        loadMessages();
    }

    /**
     * Builds a pointer to the group from its id alone, without fetching it. The query compares
     * against it, and new messages store it as their group.
     */
    private Group group() {
        return ParseObject.createWithoutData(Group.class, (String) groupData.get("objectId"));
    }

    private void loadMessages() {
        progressWheel.show();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Message");
        query.whereEqualTo("group", group());
        // Fetches each message's sender in the same query, so getView can read the display name
        // without a further call.
        query.include("user");
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> messages, ParseException e) {
                progressWheel.hide();
                // On an error the spinner is still hidden and the previous list stays. Once the
                // fragment has left its activity the result is dropped, because the adapter needs
                // getActivity().
                if (e != null || getActivity() == null) {
                    return;
                }
                emptyPanel.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                // A fresh adapter replaces the old one on each load. Layout 0 is never used, as
                // getView inflates its own row.
                chatListView.setAdapter(new ArrayAdapter<ParseObject>(getActivity(), 0, messages) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_item, parent, false);
                        }
                        ParseObject message = getItem(position);
                        ((TextView) convertView.findViewById(R.id.title)).setText(((User) message.getParseUser("user")).getDisplayName());
                        ((TextView) convertView.findViewById(R.id.message)).setText(message.getString("message"));
                        return convertView;
                    }
                });
            }
        });
    }

    private void sendMessage() {
        // Surrounding spaces are removed first, so "  hi " is sent as "hi", and a text of only
        // spaces sends nothing.
        String text = sendEdt.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The field is emptied at once, before the save has finished.
        sendEdt.setText("");
        ParseObject message = new ParseObject("Message");
        message.put("group", group());
        message.put("user", User.getCurrentUser());
        message.put("message", text);
        message.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (getActivity() != null) {
                    // Runs whether or not the save failed; the reload shows what the backend now
                    // holds.
                    loadMessages();
                }
            }
        });
    }

    /**
     * The pager adapter calls this right after newInstance, before the view exists.
     */
    public void setGroupData(HashMap<String, Object> groupData) {
        this.groupData = groupData;
    }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(sendButton)) {
                sendMessage();
            }
        }
    }
}
