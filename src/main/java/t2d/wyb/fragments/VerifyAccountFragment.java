/*
 * Runs a two-step phone verification using a single text field whose tag, "phone" or "code",
 * decides what the continue button does. In the phone step, sendCode cleans the number to 10 US
 * digits and calls the "VerifyAccount" cloud function. On success it swaps text watchers, clears
 * the field and switches the tag to "code". In the code step, verifyCode sends the code and the
 * saved number to the "login" cloud function. It then signs in with the returned value as a
 * session token, marks the user verified and calls the NextStepListener. The "code not received"
 * dialog can return the field to the phone step.
 */
package t2d.wyb.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Inject;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.models.User;
import t2d.wyb.ui.BounceButton;
import t2d.wyb.ui.CodeTextWatcher;
import t2d.wyb.ui.MyriadTextView;
import t2d.wyb.ui.ProgressWheel;
import t2d.wyb.utils.AnimUtils;

public class VerifyAccountFragment extends RoboFragment {

    /**
     * The handler is created in initGui and shared by the continue and "code not received"
     * buttons.
     */
    private EventHandler eventHandler;
    /**
     * This listener is set through setCallback. A successful verification calls it without a null
     * check, so it must be set before that point.
     */
    private NextStepListener nextStepListener;

    @InjectView(R.id.continue_button) private BounceButton continueButton;
    @InjectView(R.id.progress_wheel) private ProgressWheel progressWheel;
    @InjectView(R.id.phone_number) private EditText phoneNumberEdt;
    @InjectView(R.id.phone_code_hint_text) private MyriadTextView phoneCodeHintTextView;
    @InjectView(R.id.code_not_received_button) private View codeNotReceived;
    /**
     * Only one of the two injected watchers is attached to the field at a time. They are swapped
     * when the step changes in either direction.
     */
    @Inject private CodeTextWatcher codeTextWatcher;
    @Inject private PhoneNumberFormattingTextWatcher phoneTextWatcher;

    /**
     * This holds the 10-digit number saved by sendCode just before its request. verifyCode sends
     * it with the code, and going back to the phone step does not clear it.
     */
    private String phoneNumber;

    public static VerifyAccountFragment newInstance() {
        VerifyAccountFragment fragment = new VerifyAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verify_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initGui();

    }



    private void initGui() {
        eventHandler = new EventHandler();
        // The initial "phone" tag sends the first continue click to sendCode.
        phoneNumberEdt.setTag("phone");
        phoneNumberEdt.addTextChangedListener(phoneTextWatcher);
        continueButton.setOnClickListener(eventHandler);
        codeNotReceived.setOnClickListener(eventHandler);
    }


    //Called when you are in the first step before puting your code
    private void sendCode() {

        AnimUtils.hideKeyBoard(getActivity());

        String phone = phoneNumberEdt.getText().toString();

        // Formatting characters are removed first, so "+1 (555) 333-1234" becomes "15553331234".
        char[] replaceChars = { '-', '+', ' ', '(', ')'};

        for(char c : replaceChars) {
            phone = phone.replace(c + "", "");
        }

        // Exactly 10 digits are accepted, optionally preceded by a 1. Any other character, such as
        // a dot, or any other length is rejected with the alert.
        if (!phone.matches("1?[0-9]{10}")) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Invalid Phone")
                    .setMessage("Enter a US phone number including the area code to continue.")
                    .setPositiveButton("Okay", null)
                    .show();
        } else {

            String countryCode = "1";
            // Only the 11-digit form can be longer than 10 here, so "15553331234" becomes
            // "5553331234". The country code sent is always "1".
            if(phone.length() > 10) {
                // Strip the leading country code
                phone = phone.substring(1);
            }
            phoneNumber = phone;

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("countryCode", countryCode);
            parameters.put("phone", phone);


            // The button is hidden and the spinner shown for the length of the request. The
            // callback restores both before looking at the result, so they are reset on both
            // success and error.
            continueButton.hide();
            progressWheel.show();
            ParseCloud.callFunctionInBackground("VerifyAccount", parameters, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    // The user may have left the screen while the code was sent.
                    if (getActivity() == null)
                        return;
                    continueButton.show();
                    progressWheel.hide();
                    if(e != null) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage("There was a problem sending your verification code.")
                                .setPositiveButton("Okay", null)
                                .show();
                    } else {
                        // The phone-formatting watcher is removed before the field is cleared and
                        // the code watcher added, so the formatter does not act on the cleared
                        // text or the code.
                        phoneNumberEdt.removeTextChangedListener(phoneTextWatcher);
                        phoneNumberEdt.addTextChangedListener(codeTextWatcher);
                        phoneNumberEdt.setText("");
                        phoneNumberEdt.setHint("000-000");
                        // After this the next continue click goes to verifyCode instead of
                        // sendCode.
                        phoneNumberEdt.setTag("code");
                        phoneCodeHintTextView.setText(getResources().getText(R.string.enter_the_code));
                        codeNotReceived.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }

    private void verifyCode() {

        AnimUtils.hideKeyBoard(getActivity());

        // Dashes are stripped, and anything under 4 characters is rejected locally. Longer input
        // and non-digits go to the server unchanged.
        String code = phoneNumberEdt.getText().toString().replace("-", "");

        if(code.length() < 4) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Invalid Code")
                    .setMessage("Check your code and try again.")
                    .setNegativeButton("Okay", null)
                    .show();
        } else {

            progressWheel.show();
            continueButton.hide();

            HashMap<String, String> parameters = new HashMap<>();
            // The phone sent is the one saved in sendCode, not whatever the field holds now.
            parameters.put("token", code);
            parameters.put("phone", phoneNumber);

            ParseCloud.callFunctionInBackground("login", parameters, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    // Only the error path checks for a detached activity here. The success path
                    // goes straight on to becomeInBackground, whose callback does its own check.
                    if(e != null) {
                        if (getActivity() == null)
                            return;
                        continueButton.show();
                        progressWheel.hide();
                        new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage("There was a problem verifying your code. Check the code and try again")
                                .setNegativeButton("Okay", null)
                                .show();
                    } else {
                        // The cloud function's result is turned into a string and used as the
                        // session token. A null result would become the text "null".
                        ParseUser.becomeInBackground(String.valueOf(object), new LogInCallback() {
                            @Override
                            public void done(ParseUser parseUser, ParseException e) {
                                // The user may have left the screen while signing in.
                                if (getActivity() == null)
                                    return;
                                if(e != null) {
                                    continueButton.show();
                                    progressWheel.hide();
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Error")
                                            .setMessage("There was a problem finishing your verification but the code was correct. Please try again.")
                                            .setNegativeButton("Okay", null)
                                            .show();
                                } else {
                                    // Only the user now signed in is marked verified.
                                    User.getCurrentUser().setIsVerified(true);
                                    // After a successful sign-in the spinner stays visible and the
                                    // button hidden, because the next step is handed to the
                                    // listener.
                                    User.getCurrentUser().saveEventually();
                                    nextStepListener.verifyNextStep();
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    private void codeNotReceivedRun() {
        AnimUtils.hideKeyBoard(getActivity());
        new AlertDialog.Builder(getContext())
                .setTitle("You didn't receive a code?")
                .setMessage("It may take a minute for you to receive the text message.\n\n" +
                        " If you never receive it you can go back and try again or verify your account later.\n\n" +
                        "Make sure your phone number and country code are correct.")
                .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Go Back" reverses the changes made by a successful sendCode: the button
                        // and spinner, the watchers, the field text, hint and tag, and the prompt.
                        // phoneNumber keeps its last value.
                        continueButton.show();
                        progressWheel.hide();
                        phoneNumberEdt.removeTextChangedListener(codeTextWatcher);
                        phoneNumberEdt.addTextChangedListener(phoneTextWatcher);
                        phoneNumberEdt.setText("");
                        phoneNumberEdt.setHint("+1 555-333-1234");
                        phoneNumberEdt.setTag("phone");
                        phoneCodeHintTextView.setText(getResources().getText(R.string.will_send_you));
                        codeNotReceived.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }




    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCallback(NextStepListener nextStepListener) {
        this.nextStepListener = nextStepListener;
    }


    /**
     * Implemented by the host and called once the code is verified and the user is signed in.
     */
    public interface NextStepListener {
        public void verifyNextStep();
    }


    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
           // Both tag tests run on each click. The tag only changes later, in sendCode's
           // asynchronous callback, so a single click runs at most one of the two steps.
           if(v.equals(continueButton) && phoneNumberEdt.getTag().equals("phone")) {
               sendCode();
           }
            if(v.equals(continueButton) && phoneNumberEdt.getTag().equals("code")) {
                verifyCode();
            }
            // This button is visible only in the code step; it is shown after a code is sent and
            // hidden again by "Go Back".
            if(v.equals(codeNotReceived)) {
                codeNotReceivedRun();
            }
        }
    }

}
