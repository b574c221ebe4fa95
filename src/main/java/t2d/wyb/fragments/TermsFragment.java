/*
 * Shows the terms layout with an agree button. A tap stores TERMS_READ as true in the preferences,
 * then calls the TermsCallback set through setCallback. The overload taking ActionBarButtons also
 * resets the dashboard's right button when the fragment is built.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.utils.SharedPreferenceRepository;

/**
 * The terms of use, shown on the first start and from the dashboard's Disclaimer item. Agreeing
 * records it and hands on to the callback.
 */
public class TermsFragment extends Fragment implements DashboardActivity.ActionBarButtonsListener {

    private TermsCallback termsCallback;
    private View agreeButton;

    public interface TermsCallback {
        void onTermsAgreed();
    }

    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static TermsFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        TermsFragment fragment = newInstance();
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A plain Fragment gets no view injection, so the button is looked up here.
        agreeButton = view.findViewById(R.id.agree_button);
        initGui();
    }

    private void initGui() {
        agreeButton.setOnClickListener(new EventHandler());
    }

    /**
     * Must be called before the agree button can be tapped, because the click handler calls the
     * callback without checking it.
     */
    public void setCallback(TermsCallback termsCallback) {
        this.termsCallback = termsCallback;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView button) {
        return false;
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView button) {
        return false;
    }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(agreeButton)) {
                // The flag is written before the callback runs, so the agreement is recorded
                // before anything the callback does.
                SharedPreferenceRepository.writeBoolean(getActivity(), SharedPreferenceRepository.TERMS_READ, true);
                termsCallback.onTermsAgreed();
            }
        }
    }
}
