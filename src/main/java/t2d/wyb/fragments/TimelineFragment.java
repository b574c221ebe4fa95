/*
 * Draws a line graph of the BAC records from the past week, read from Realm. initGui opens a
 * Realm, queries the records created after a start time one week back, and sorts them oldest
 * first. It hides grid, labels and legend, and pins the viewport to that week on x and to 0–1 on
 * y. The records are copied into a list that may be padded with zero-level points at either end.
 * Each level is rescaled onto 0–1 and one series is added. The Realm is closed at the end of
 * initGui, after all reads are done.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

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
import t2d.wyb.models.persistent.BacRecord;

public class TimelineFragment extends RoboFragment implements DashboardActivity.ActionBarButtonsListener {

    private EventHandler eventHandler = new EventHandler();

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.graphView) private GraphView graphView;

    private SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);

    public TimelineFragment() {
        // Required empty public constructor
    }

    public static TimelineFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initGui();
    }

    private void initGui() {

        Realm realm = Realm.getInstance(getActivity());

        // The week is computed in int arithmetic: 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which
        // fits in an int.
        final Date startDate = new Date(new Date().getTime() - (1000 * 60 * 60 * 24 * 7)); //1 week ago
        final Date endDate = new Date();
        // greaterThan excludes a record created exactly at startDate. The ascending sort makes
        // index 0 the earliest record and the last index the latest.
        final RealmResults<BacRecord> bacLevelHistory =
                realm.where(BacRecord.class).greaterThan("createdAt", startDate).findAllSorted("createdAt", Sort.ASCENDING);


        graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);
        graphView.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphView.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graphView.getLegendRenderer().setVisible(false);
        // Both the x bounds and every data point's x use epoch milliseconds, so the points line up
        // with the fixed one-week window.
        graphView.getViewport().setMinX(startDate.getTime());
        graphView.getViewport().setMaxX(endDate.getTime());
        graphView.getViewport().setMinY(0);
        graphView.getViewport().setMaxY(1);

        // With no records, no series is added and the graph stays empty.
        if(!bacLevelHistory.isEmpty()) {

            // The results are copied into an ordinary list, so padding records can be inserted
            // without adding them to the Realm; BacRecord objects made with the constructor are
            // unmanaged.
            List<BacRecord> bacRecords = new ArrayList<>(Arrays.asList(bacLevelHistory.toArray(new BacRecord[bacLevelHistory.size()])));

            Calendar calendar = Calendar.getInstance();
            //Add a low record for the beginning of the graph
            calendar.setTime(bacLevelHistory.get(0).getCreatedAt());
            // Only DAY_OF_YEAR is compared, not the year. A zero point at startDate is inserted
            // only when the earliest record falls on a different day from the start. For example,
            // if the earliest record is three days later, the line starts at zero a week back.
            int firstRealDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTime(startDate);
            if(firstRealDay != calendar.get(Calendar.DAY_OF_YEAR)) {
                bacRecords.add(0, new BacRecord());
                bacRecords.get(0).setBacLevel(0d);
                bacRecords.get(0).setCreatedAt(startDate);
            }

            //Add a low record for the end of the graph
            calendar.setTime(bacLevelHistory.get(bacLevelHistory.size() - 1).getCreatedAt());
            int lastRealDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTime(endDate);
            // The same day test is used at the end. If the latest record is not from today, a zero
            // point at endDate is appended, so the line drops to zero at the right edge.
            if(lastRealDay != calendar.get(Calendar.DAY_OF_YEAR)) {
                bacRecords.add(new BacRecord());
                bacRecords.get(bacRecords.size() - 1).setBacLevel(0d);
                bacRecords.get(bacRecords.size() - 1).setCreatedAt(endDate);
            }

            DataPoint[] dataPoints = new DataPoint[bacRecords.size()];

            for (int i = 0; i < bacRecords.size(); i++) {
                double x = bacRecords.get(i).getCreatedAt().getTime();
                double y;
                // Each level maps in three bands. Below 0.06 it is level/0.3, so 0.03 → 0.1. Below
                // 0.25 it is 0.3 + level/0.3, so 0.15 → 0.8. Otherwise it is 0.6 + level/0.3, so
                // 0.25 → 1.43, which is clamped to 1.
                if(bacRecords.get(i).getBacLevel() < 0.06) {
                    y = 0 + bacRecords.get(i).getBacLevel() / 0.3;
                } else if(bacRecords.get(i).getBacLevel() < 0.25) {
                    y = 0.3 + bacRecords.get(i).getBacLevel() / 0.30;
                } else {
                    y = 0.6 + bacRecords.get(i).getBacLevel() / 0.30;
                }

                // Clamping keeps every y within the viewport's fixed 0–1 range, so a negative
                // level plots as 0.
                if(y < 0) {
                    y = 0;
                } else if(y > 1) {
                    y = 1;
                }
                dataPoints[i] = new DataPoint(x, y);
            }

            // The points are already in ascending x order, from the sorted query plus the padding
            // added only at the front or back.
            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dataPoints);

            series.setColor(getResources().getColor(R.color.solid_spark_green));
            series.setThickness(10);

            graphView.addSeries(series);
        }
        realm.close();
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
        return false;
    }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

}
