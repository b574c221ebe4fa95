/*
 * Lets the user pick a drink from a horizontal list, shift the drink time in 15-minute steps, and
 * log it through DataManager.addDrink. onViewCreated builds a fixed drink list grouped by
 * category, and initGui wires the adapter and the click handlers. Tapping an image calls
 * DrinksAdapter.choose, which rebinds the rows and recolours the add button. Each row bind also
 * reports its category, so the highlighted label follows the most recently bound row. Adding reads
 * the adapter's chosen index and the calendar, stores the drink, then returns to the main menu.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.data.DataManager;
import t2d.wyb.ui.MyriadTextView;

public class AddDrinkFragment extends RoboFragment implements DashboardActivity.ActionBarButtonsListener {

    /**
     * These category values also serve as indices into the cat1..cat4 list in highlightCat, so
     * they must stay 0 to 3.
     */
    private static final int BEER = 0;
    private static final int WINE = 1;
    private static final int MIXED = 2;
    private static final int SHOT = 3;
    /**
     * Holds the drink time chosen on screen; it starts at now and only the ±15 minute buttons move
     * it.
     */
    private Calendar calendar;
    private DrinksAdapter mAdapter;
    private ArrayList<Drink> drinks;
        @InjectView(R.id.root_view)
    private ViewGroup rootView;

    @InjectView(R.id.drinkRecyclerView)
    private RecyclerView drinkRecyclerView;

    @InjectView(R.id.timeTextView)
    private MyriadTextView timeTextView;
    @InjectView(R.id.timeRemoveButton)
    private View timeRemoveButton;
    @InjectView(R.id.timeAddButton)
    private View timeAddButton;

    @InjectView(R.id.cat1)
    private MyriadTextView cat1;

    @InjectView(R.id.cat2)
    private MyriadTextView cat2;

    @InjectView(R.id.cat3)
    private MyriadTextView cat3;

    @InjectView(R.id.cat4)
    private MyriadTextView cat4;

    @InjectView(R.id.addDrinkButton)
    private MyriadTextView addDrinkButton;


    private EventHandler eventHandler = new EventHandler();

    /**
     * With this pattern, 21:45 shows as "9:45 PM".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);


    public static AddDrinkFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        AddDrinkFragment fragment = new AddDrinkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_drink, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drinks = new ArrayList<>();
        // Content is the multiplier DataManager applies to the per-drink BAC factor, so it scales
        // linearly with size. Beer is 0.05 per ounce (8oz gives 0.4), and wine is 0.12 per ounce.
        drinks.add(new Drink("8oz Beer", 0.4, R.drawable.dac_empty_beer_glass_8oz, R.drawable.dac_beer_glass_8oz, BEER));
        drinks.add(new Drink("12oz Beer", 0.6, R.drawable.dac_empty_beer_glass_12oz, R.drawable.dac_beer_glass_12oz, BEER));
        drinks.add(new Drink("16oz Beer", 0.8, R.drawable.dac_empty_beer_glass_16oz, R.drawable.dac_beer_glass_16oz, BEER));
        drinks.add(new Drink("24oz Beer", 1.2, R.drawable.dac_empty_beer_glass_24oz, R.drawable.dac_beer_glass_24oz, BEER));
        drinks.add(new Drink("32oz Beer", 1.6, R.drawable.dac_empty_beer_glass_32oz, R.drawable.dac_beer_glass_32oz, BEER));

        // The list order fixes the positions used by the category scroll targets: beers 0–4, wines
        // 5–9, mixed 10–11, shots 12–13.
        drinks.add(new Drink("2oz Wine", 0.24, R.drawable.dac_empty_2oz_wine_glass, R.drawable.dac_2oz_wine_glass, WINE));
        drinks.add(new Drink("4oz Wine", 0.48, R.drawable.dac_empty_4oz_wine_glass, R.drawable.dac_4oz_wine_glass, WINE));
        drinks.add(new Drink("6oz Wine", 0.72, R.drawable.dac_empty_6oz_wine_glass, R.drawable.dac_6oz_wine_glass, WINE));
        drinks.add(new Drink("9oz Wine", 1.08, R.drawable.dac_empty_9oz_wine_glass, R.drawable.dac_9oz_wine_glass, WINE));
        drinks.add(new Drink("12oz Wine", 1.44, R.drawable.dac_empty_12oz_wine_glass, R.drawable.dac_12oz_wine_glass, WINE));

        drinks.add(new Drink("Single Mixed", 0.6, R.drawable.dac_empty_mix_drink_glass_1x, R.drawable.dac_mix_drink_glass_1x, MIXED));
        drinks.add(new Drink("Double Mixed", 1.2, R.drawable.dac_empty_mix_drink_glass_2x, R.drawable.dac_mix_drink_glass_2x, MIXED));

        drinks.add(new Drink("Single Shot", 0.6, R.drawable.dac_empty_1x_shot_glass, R.drawable.dac_1x_shot_glass, SHOT));
        drinks.add(new Drink("Double Shot", 1.2, R.drawable.dac_empty_2x_shot_glass, R.drawable.dac_2x_shot_glass, SHOT));

        initGui();
    }

    private void initGui() {
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip relayout of the list itself.
        drinkRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        drinkRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new DrinksAdapter(drinks, new DrinksListener() {
            @Override
            public void drinkChose(int pos) {
                addDrinkEnable(pos);
            }

            @Override
            public void switchCategory(int cat) {
                highlightCat(cat);
            }
        });


        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        timeTextView.setText(sdf.format(calendar.getTime()));
        drinkRecyclerView.setAdapter(mAdapter);


        timeAddButton.setOnClickListener(eventHandler);
        timeRemoveButton.setOnClickListener(eventHandler);
        cat1.setOnClickListener(eventHandler);
        cat2.setOnClickListener(eventHandler);
        cat3.setOnClickListener(eventHandler);
        cat4.setOnClickListener(eventHandler);
        addDrinkButton.setOnClickListener(eventHandler);

        // These set the starting state: the button is grey with nothing chosen and Beer is
        // highlighted. Row binds afterwards may change the highlight again.
        addDrinkEnable(DrinksAdapter.NOT_CHOSEN);
        highlightCat(BEER);

    }

    /**
     * Only changes the colour; NOT_CHOSEN means nothing is chosen. Taps still reach addDrink,
     * which does its own check.
     */
    private void addDrinkEnable(int chosen) {
        if (chosen == DrinksAdapter.NOT_CHOSEN) {
            addDrinkButton.setTextColor(getResources().getColor(R.color.grey_10));
        } else {
            addDrinkButton.setTextColor(getResources().getColor(R.color.solid_spark_green));
        }
    }

    private void highlightCat(int cat) {
        // Position in this list matches the category constants, so cat 0 is cat1. A value outside
        // 0 to 3 would throw IndexOutOfBoundsException.
        List<MyriadTextView> cats = Arrays.asList(cat1, cat2, cat3, cat4);
        for(MyriadTextView catView : cats) {
            catView.setTextColor(getResources().getColor(R.color.transparent_white_80));
        }
        // Every label is first reset to the dimmed colour, so only one category stays highlighted.
        cats.get(cat).setTextColor(getResources().getColor(R.color.solid_spark_green));
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        return false;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        // Both action bar handlers return false and take no other action.
        return false;
    }

    public void addDrink() {
        // The add button is shown disabled until a drink is chosen
        if (mAdapter.chosen == DrinksAdapter.NOT_CHOSEN) {
            return;
        }
        // The fragment reads the adapter's private chosen field directly, which Java allows
        // because both are in the same outer class.
        Log.i("WYB", "Drink to add: " + drinks.get(mAdapter.chosen));
        // The save runs on the calling thread before the menu switch, and it uses the calendar
        // time even if the user moved it away from now.
        DataManager.addDrink(getActivity(), drinks.get(mAdapter.chosen), calendar.getTime());
        ((DashboardActivity) getActivity()).showMainMenu();

    }

    /**
     * Plain value holder; cat must be one of the category constants, because highlightCat indexes
     * by it.
     */
    public static class Drink {
        public String name;
        public double content;
        public int imgRes;
        public int imgResSelected;
        public int cat;
        public Drink(String name, double content, int imgRes, int imgResSelected, int cat) {
            this.name = name;
            this.content = content;
            this.imgRes = imgRes;
            this.imgResSelected = imgResSelected;
            this.cat = cat;
        }

        @Override
        public String toString() {
            return "Drink{" +
                    "name='" + name + '\'' +
                    ", content=" + content +
                    ", imgRes=" + imgRes +
                    ", imgResSelected=" + imgResSelected +
                    ", cat=" + cat +
                    '}';
        }
    }

    private interface DrinksListener {
        void drinkChose(int pos);
        void switchCategory(int cat);
    }

    public static class DrinksAdapter extends RecyclerView.Adapter<DrinksAdapter.ViewHolder> {
        /**
         * NOT_CHOSEN (-1) never matches a row position, so no row is drawn as selected until
         * choose is called.
         */
        private static final int NOT_CHOSEN = -1;
        private final ArrayList<Drink> drinks;
        private final DrinksListener drinkChosenListener;
        private int chosen = NOT_CHOSEN;

        public DrinksAdapter(ArrayList<Drink> drinks, DrinksListener drinkChosenListener) {
            this.drinks = drinks;
            this.drinkChosenListener = drinkChosenListener;
        }

        /**
         * Choosing the same drink again keeps it chosen, since there is no toggle.
         * notifyDataSetChanged rebinds every visible row so the old choice reverts to its empty
         * image.
         */
        public void choose(int chosen) {
            this.chosen = chosen;
            notifyDataSetChanged();

            drinkChosenListener.drinkChose(chosen);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.add_drink_list_item, parent, false);
            return new ViewHolder(v, this);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The click handler reads the position from the image tag set below, not from pos.
            holder.pos = position;
            boolean isChosen;
            if (chosen == position) {
                isChosen = true;
            } else {
                isChosen = false;
            }
            Drink drink = drinks.get(position);
            String drinkName = drink.name;
            int res;
            if (isChosen) {
                res = drink.imgResSelected;
            } else res = drink.imgRes;
            // This is called on every bind, including during scrolling. The highlighted category
            // therefore tracks the last row bound, not necessarily the chosen one.
            drinkChosenListener.switchCategory(drink.cat);
            holder.imageView.setImageResource(res);
            holder.imageView.setTag(position);
            holder.drinkName.setText(drinkName);
            Log.i("WYB", "onBindViewHolder: "+position);

            if (isChosen && holder.imageView.getScaleX()<1.3) {

                // Grows the chosen image from 1.0 to 1.3 times its size over 300 ms; for example,
                // at halfway it is 1.15.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        holder.imageView.setScaleX(1f + (0.3f * interpolatedTime));
                        holder.imageView.setScaleY(1f + (0.3f * interpolatedTime));
                        holder.imageView.requestLayout();
                    }
                };
                animation.setDuration(300);
                holder.imageView.startAnimation(animation);

                
            } else {
                // Recycled holders may come back enlarged, so any row that is not chosen is reset
                // to normal size.
                holder.imageView.setScaleY(1f);
                holder.imageView.setScaleX(1f);
            }
        }

        @Override
        public int getItemCount() {
            return drinks.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;
            TextView drinkName;
            int pos;
            private final DrinksAdapter adapter;

            public ViewHolder(ViewGroup view, DrinksAdapter adapter) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.drink_image);
                drinkName = (TextView) view.findViewById(R.id.drinkName);
                imageView.setOnClickListener(this);
                this.adapter = adapter;
            }

            @Override
            public void onClick(View v) {
                // The tag holds a boxed Integer set in onBindViewHolder, and the cast unboxes it
                // to the row position.
                adapter.choose((int) imageView.getTag());
            }
        }
    }

    class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.equals(timeRemoveButton)) {
                // Calendar.add carries across the hour and day, so taps can move before midnight.
                // There is no limit in either direction.
                calendar.add(Calendar.MINUTE, -15);
                timeTextView.setText(sdf.format(calendar.getTime()));
                Log.i("WYB", "Set time to: " + sdf.format(calendar.getTime()));
            } else if (v.equals(timeAddButton)) {
                calendar.add(Calendar.MINUTE, 15);
                timeTextView.setText(sdf.format(calendar.getTime()));
                Log.i("WYB", "Set time to: " + sdf.format(calendar.getTime()));
            } else if (v.equals(cat1)) {
                drinkRecyclerView.smoothScrollToPosition(0);
            } else if (v.equals(cat2)) {
                // The targets 6, 11 and 13 fall inside the wine, mixed and shot runs of the list
                // built in onViewCreated. Reordering that list means changing them.
                drinkRecyclerView.smoothScrollToPosition(6);
            } else if (v.equals(cat3)) {
                drinkRecyclerView.smoothScrollToPosition(11);
            } else if (v.equals(cat4)) {
                drinkRecyclerView.smoothScrollToPosition(13);
            } else if (v.equals(addDrinkButton)) {
                addDrink();
            }

        }

    }
}
