/*
 * Shows the stored drink history as a list, with a date header row ahead of each day's drinks. On
 * view creation, initGui opens a Realm and reads every DrinkConsumed. It flattens them into
 * DrinkItem rows, each either a header or a drink, and hands those rows to DrinksAdapter. If there
 * are no drinks, a text replaces the list. The Realm kept in the field is closed in onDestroyView,
 * so each view lifetime pairs one getInstance with one close.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.models.persistent.DrinkConsumed;

public class DrinksFragment extends RoboFragment implements DashboardActivity.ActionBarButtonsListener {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    @InjectView(R.id.drinksListView)
    private ListView drinksListView;

    @InjectView(R.id.noDrinksText)
    private TextView noDrinksText;

    private EventHandler eventHandler = new EventHandler();

    private Realm realm;

    /**
     * Time of day for drink rows in 12-hour form with an AM/PM marker, using US symbols whatever
     * the device locale; DrinksAdapter.getView reads it through the outer instance.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
	
    /**
     * The arguments Bundle stays empty; the only side effect is the amorphRightButton(null) call
     * on the action bar, made here at creation before the fragment is attached.
     */
    public static DrinksFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
    	DrinksFragment fragment = new DrinksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drinks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initGui touches the injected views, so it runs after super.onViewCreated, where
        // RoboGuice fills them in.
        initGui();
    }


    private void initGui() {

        realm = Realm.getInstance(getActivity());

        // No sort is applied here, so rows follow the order findAll returns, and day headers only
        // group drinks that sit next to each other in that order.
        RealmResults<DrinkConsumed> drinksHistory = realm.where(DrinkConsumed.class).findAll();

        ArrayList<DrinkItem> drinkItems = new ArrayList<>();
        // Each drink yields one drink row, preceded by a header row when it starts a new day.
        // Example: drinks at 9 PM and 11 PM on one day and 1 AM the next give five rows: header,
        // drink, drink, header, drink.
        for(int i=0;i<drinksHistory.size();i++){
            // The first drink always opens a header, so a non-empty list starts with one.
            if(i == 0){
                DrinkItem drinkItem = new DrinkItem();
                drinkItem.separator = drinksHistory.get(i).getConsumedAt();
                drinkItems.add(drinkItem);
            }
            else{
                // Compare days
                Calendar calendar = Calendar.getInstance();
                // Days come from Calendar.getInstance, so they use the device's default time zone;
                // each drink is compared by day-of-year number against the drink just before it.
                calendar.setTime(drinksHistory.get(i - 1).getConsumedAt());
                int day1 = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTime(drinksHistory.get(i).getConsumedAt());
                int day2 = calendar.get(Calendar.DAY_OF_YEAR);

                if(day1 != day2){
                    DrinkItem drinkItem = new DrinkItem();
                    // The header carries the new drink's own timestamp; the adapter shows only its
                    // month and day.
                    drinkItem.separator = drinksHistory.get(i).getConsumedAt();
                    drinkItems.add(drinkItem);
                }
            }

            // Then add item
            Log.i("WYB", "Drink consumedAt: " + drinksHistory.get(i));
            // A drink row leaves separator null, which is how getView tells the two kinds of row
            // apart.
            DrinkItem drinkItem = new DrinkItem();
            drinkItem.drinkConsumed = drinksHistory.get(i);
            drinkItems.add(drinkItem);
        }

        drinksListView.setAdapter(new DrinksAdapter(drinkItems));

        // The adapter is set even when there are no drinks; visibility alone decides whether the
        // list or the no-drinks text shows.
        if(drinksHistory.isEmpty()){
            noDrinksText.setVisibility(View.VISIBLE);
            drinksListView.setVisibility(View.GONE);
        }
        else{
            noDrinksText.setVisibility(View.GONE);
            drinksListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The rows read their drinks through realm, so it stays open until the view goes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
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


    /**
     * Renders the flattened rows in list order; getCount is the number of headers plus drinks.
     */
    private  class DrinksAdapter extends BaseAdapter {

        private final ArrayList<DrinkItem> drinkItems;
        /**
         * Header format: the full month name followed by the day of the month, with US month
         * names.
         */
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d", Locale.US);

        public DrinksAdapter(ArrayList<DrinkItem> drinkItems) {
            this.drinkItems = drinkItems;
        }

        @Override
        public int getCount() {
            return drinkItems.size();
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
            // Header rows are inflated fresh every time and never get a tag, so convertView is not
            // reused for them.
            if(drinkItems.get(position).separator != null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.time_separator, parent, false);
                TextView det = (TextView)view.findViewById(R.id.details);
                det.setText(simpleDateFormat.format(drinkItems.get(position).separator));

            }
            else {
                // A recycled view is reused only if it holds a ViewHolder tag; a recycled header
                // view has none, so it is replaced by a newly inflated drink row.
                if (view == null || view.getTag() == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.drink_list_item, parent, false);
                    ViewHolder vh = new ViewHolder(view);
                    view.setTag(vh);
                }
                ViewHolder vh = (ViewHolder) view.getTag();

                vh.drinkIcon.setImageResource(drinkItems.get(position).drinkConsumed.getImgResSelected());
                vh.title.setText(drinkItems.get(position).drinkConsumed.getName());
                vh.details.setText(sdf.format(drinkItems.get(position).drinkConsumed.getConsumedAt()));
            }

            return view;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated drink row rather
         * than on every bind.
         */
        class ViewHolder {
            ImageView drinkIcon;
            TextView title;
            TextView details;

            public ViewHolder(View view) {
                drinkIcon = (ImageView)view.findViewById(R.id.drinkIcon);
                title = (TextView) view.findViewById(R.id.title);
                details = (TextView) view.findViewById(R.id.details);
            }
        }

    }

    /**
     * initGui sets exactly one field per row: separator for a day header, drinkConsumed for a
     * drink.
     */
    private static class DrinkItem {
        Date separator;
        DrinkConsumed drinkConsumed;
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        return false;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        return false;
    }

}
