/*
 * Shows the call-type menu: three buttons open their own activities, four help icons share one
 * popup whose text is swapped per icon, and the video button looks up operator availability before
 * acting. A video tap flows through an asynchronous availability lookup into videoCall, which
 * checks the configured opening hours and then shows an out-of-hours dialog, shows a busy dialog,
 * or hands the first operator name to the external video app. onResume also refreshes the cached
 * operator list through this fragment's own callback, and onFinishBusyDialog handles the busy
 * dialog's reply, which can dial a fixed call-back name.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.CallServiceActivity;
import au.gov.eldaren.nrsapp.activity.CaptionedRelayWebActivity;
import au.gov.eldaren.nrsapp.activity.SpeakAndListenActivity;
import au.gov.eldaren.nrsapp.auth.APIClient;
import au.gov.eldaren.nrsapp.model.Config;
import au.gov.eldaren.nrsapp.model.Day;
import au.gov.eldaren.nrsapp.model.VRSAvailability;
import au.gov.eldaren.nrsapp.util.Callback;
import au.gov.eldaren.nrsapp.util.PopupFactory;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CallOptionsFragment extends Fragment implements VideoBusyDialog.VideoBusyListener, OnClickListener, Callback<VRSAvailability> {

    public static final String TAG = "CallOptionsFragment";

    /**
     * Single popup reused by all four help icons; it is created in onActivityCreated and must
     * exist before onClick runs.
     */
    private PopupWindow mPopupWindow;

    /**
     * Name dialled when the busy dialog's reply reaches onFinishBusyDialog as "OK".
     */
    private static String CALL_BACK_SKYPE_USERNAME = "example.operator";

    /**
     * Latest operator names from the availability service; each non-null response replaces the
     * whole list, which may then be null if the response carries no names.
     */
    private ArrayList<String> availableSkypeOperators;

    /**
     * True while a tap-triggered availability request is outstanding, so repeated taps on the
     * video button start only one request.
     */
    boolean isCallingAvailability;
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // Starts empty so checkAvailable has a list to inspect before any response arrives.
        availableSkypeOperators = new ArrayList<String>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_options, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        // With no inflated view there is nothing to wire up, so the rest of setup is skipped.
        if (view == null) {
            return;
        }
        
        LinearLayout internetRelayCallButton = (LinearLayout) getView().findViewById(R.id.internet_relay_call_button);
        LinearLayout speakAndListenCallButton = (LinearLayout) getView().findViewById(R.id.speak_and_listen_call_button);
        LinearLayout captionedRelayCallButton = (LinearLayout) getView().findViewById(R.id.captioned_relay_call_button);
        LinearLayout videoRelayCallButton = (LinearLayout) getView().findViewById(R.id.video_relay_call_button);
        Button websiteButton = (Button)getView().findViewById(R.id.nrsWebsiteLinkButton);

        internetRelayCallButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getBaseContext(), CallServiceActivity.class));
            }
        });

        speakAndListenCallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getBaseContext(), SpeakAndListenActivity.class));
            }
        });

        captionedRelayCallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getBaseContext(), CaptionedRelayWebActivity.class));
            }
        });

        videoRelayCallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignore further taps until the pending availability request has returned
                if(!isCallingAvailability) {
                    isCallingAvailability = true;

                    String vrsConfigUrl = PreferenceUtils.getVrsConfigUrl(getActivity());
                    // The request runs asynchronously; the call decision is made in the callback
                    // below, not here.
                    APIClient.loadVRSAvailability(vrsConfigUrl, new Callback<VRSAvailability>() {
                            @Override
                            public void onSuccess(VRSAvailability result) {

                                // Only the first listed operator is used; an empty or missing list
                                // leaves this null, which videoCall treats as busy.
                                String availableOperator = null;
                                if (result != null) {
                                    availableSkypeOperators = result.usernames;
                                    if(result.usernames != null && result.usernames.size() > 0) {
                                        availableOperator = availableSkypeOperators.get(0);
                                    }
                                } else {
                                    availableOperator = null;
                                }
                                videoCall(availableOperator);
                                // Clearing the flag re-enables the video button for the next tap.
                                isCallingAvailability = false;
                            }

                            @Override
                            public void onFailure(String msg) {
                                // A failed lookup is handled as no operator available, so within
                                // hours the busy dialog appears.
                                videoCall(null);
                                isCallingAvailability = false;
                            }
                        });

                }

            }
        });

        // Created with the captioned-relay text; onClick replaces the text before every showing.
        mPopupWindow = PopupFactory.init(getActivity(), R.string.call_options_cr_help);

        ImageButton b1 = (ImageButton) getView().findViewById(R.id.internet_relay_help);
        b1.setOnClickListener(this);
        ImageButton b2 = (ImageButton) getView().findViewById(R.id.speak_and_listen_help);
        b2.setOnClickListener(this);
        ImageButton b3 = (ImageButton) getView().findViewById(R.id.captioned_relay_help);
        b3.setOnClickListener(this);
        ImageButton b4 = (ImageButton) getView().findViewById(R.id.video_relay_help);
        b4.setOnClickListener(this);

        websiteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.helpdesk.example"));
                startActivity(intent);
            }
        });
    }

    /**
     * Hours are checked first, so outside hours the out-of-hours dialog appears whatever the
     * availability; within hours a null name means busy, otherwise the call starts.
     */
    public void videoCall(String availableSkypeOperator) {
        boolean inHours = checkInHours();
        if (inHours) {
            if (availableSkypeOperator == null) {
                showBusy();
            } else {

                launchSkype(availableSkypeOperator);

            }
        } else {
            showOutOfHours();
        }
    }

    @Override
    public void onClick(View arg0) {

        // All four help icons share mPopupWindow, so its text is set before each show and the
        // popup is anchored to the tapped icon; any other view id closes the popup.
        switch(arg0.getId()) {
            case R.id.captioned_relay_help :
                PopupFactory.setStringForTextView(mPopupWindow, R.string.call_options_cr_help) ;
                PopupFactory.showPopup(mPopupWindow, arg0);
                break;
            case R.id.internet_relay_help :
                PopupFactory.setStringForTextView(mPopupWindow, R.string.call_options_ir_help);
                PopupFactory.showPopup(mPopupWindow, arg0);
                break;
            case R.id.speak_and_listen_help :
                PopupFactory.setStringForTextView(mPopupWindow, R.string.call_options_s_l_help);
                PopupFactory.showPopup(mPopupWindow, arg0);
                break;
            case R.id.video_relay_help :
                PopupFactory.setStringForTextView(mPopupWindow, R.string.call_options_vr_help) ;
                PopupFactory.showPopup(mPopupWindow, arg0);
                break;
            default :
                mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Returns true only when today's entry in the stored video hours is marked open and the
     * current time falls in its range; a missing day entry counts as closed.
     */
    private boolean checkInHours() {

        Config videoHours = PreferenceUtils.getVideoHours(getActivity());
        boolean isOpen;
        boolean inHours = false;
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        // Hour, minute and weekday are read in the configured time zone, not the device's.
        cal.setTimeZone(TimeZone.getTimeZone(videoHours.getTimeZone()));

        // Encodes the time as HHMM, e.g. 14:35 gives 14*100+35 = 1435.
        int time1 = cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);

        int dayNum = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7 and is mapped to the key used in the stored day table.
        String dayStr = Config.HOURS_MAP.get(dayNum);

        Day prefDay;
        if(videoHours != null) {
            prefDay = videoHours.getDays().get(dayStr);
            if(prefDay != null) {
                // Only the exact text "true" marks the day as open.
                isOpen = prefDay.getIsOpen().contentEquals("true");
            } else {
                isOpen = false;
            }
        } else {
            isOpen = false;
        }

        if (isOpen) {
            Day todays = videoHours.getDays().get(dayStr);

            // The first branch covers a range whose to value divided by 100 is larger than its
            // from value divided by 100 and needs time1 between both; the second covers a range
            // that wraps past midnight and accepts time1 on either side; equal bounds fall into
            // neither and count as closed.
            if ((Integer.parseInt(todays.getTo()) / 100 > Integer.parseInt(todays.getFrom()) / 100
                    && time1 >= Integer.parseInt(todays.getFrom()) / 100 && time1 <= Integer.parseInt(todays.getTo()) / 100)
                    || (Integer.parseInt(todays.getTo()) / 100 < Integer.parseInt(todays.getFrom()) / 100
                    && (time1 >= Integer.parseInt(todays.getFrom()) / 100
                    || time1 <= Integer.parseInt(todays.getTo()) / 100))) {

                inHours = true;
            } else {
                inHours = false;
            }

        }
        return inHours;
    }

    /**
     * Returns the first cached operator name, or null when the list is null or empty.
     */
    private String checkAvailable() {
        if(availableSkypeOperators != null && availableSkypeOperators.size() > 0)
            return availableSkypeOperators.get(0);
        return null;
    }

    private void showOutOfHours() {
        FragmentManager fm = getFragmentManager();
        VideoOutOfHoursDialog newFragment = new VideoOutOfHoursDialog();
        newFragment.show(fm, "fragment_outofhours");
    }

    private void showBusy() {
        FragmentManager fm = getFragmentManager();
        VideoBusyDialog newFragment = new VideoBusyDialog();
        newFragment.show(fm, "fragment_busy");
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Make a call");

        // Fetches availability each time the screen returns, with this fragment as the callback,
        // so the cached operator list is refreshed in the background.
        String vrsConfigUrl = PreferenceUtils.getVrsConfigUrl(getActivity());
        APIClient.loadVRSAvailability(vrsConfigUrl, this);
        // Resetting the flag here re-enables the video button even if an earlier tap's request has
        // not answered yet.
        isCallingAvailability = false;
    }

    /**
     * Detects the external video app by asking the package manager for its package; a
     * NameNotFoundException means it is absent.
     */
    private boolean isSkypeClientInstalled()
    {
        PackageManager myPackageMgr =getActivity().getApplicationContext().getPackageManager();
        try {
            myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return (false);
        }
        return (true);
    }

    public void goToMarket()
    {
        // Shows an explanatory alert whose single Close button just dismisses it; posting through
        // runOnUiThread keeps the dialog work on the main thread whichever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                alertbox.setTitle("Video Relay");
                alertbox.setMessage("Please install the Skype app to make a video relay call.");
                alertbox.setCancelable(true);
                alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                AlertDialog alert = alertbox.create();
                alert.show();
            }
        });

    }


    /**
     * toCall must be non-null because it is trimmed; videoCall passes only a non-null name. When
     * the app is missing the user gets the install prompt instead.
     */
    public void launchSkype(String toCall)
    {
        if (!isSkypeClientInstalled())
        {
            goToMarket();
        }
        else
        {
            Uri skypeUri = Uri.parse("skype:"+toCall.trim());
            Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
            final String className = "com.skype.raider.Main";

            // Targets the app's main activity directly, so the URI goes to that component rather
            // than to any handler chosen by the system.
            ComponentName comp = new ComponentName("com.skype.raider", className);

            myIntent.setComponent(comp);
            // The intent is started from the application context, which is not an activity, so the
            // new-task flag is required.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(myIntent);
        }

    }

    @Override
    public void onFinishBusyDialog(String response) {

        // Only "OK" places a call, to the fixed call-back name; "No" and any other reply do
        // nothing.
        if (response.equals("OK")) {
            launchSkype(CALL_BACK_SKYPE_USERNAME);
        } else if(response.equals("No")) {

        }
    }

    /**
     * Callback for the onResume lookup: it only caches the list and never starts a call, and a
     * null result keeps the previous list.
     */
    @Override
    public void onSuccess(VRSAvailability result) {
        if (result != null) {
            availableSkypeOperators = result.usernames;
            Log.i(TAG, "callback on success");
        }
        Log.i(TAG, "skype operators: " + availableSkypeOperators);
    }

    /**
     * Failures of the background refresh are ignored, leaving the cached list as it was.
     */
    @Override
    public void onFailure(String msg) {

    }

}
