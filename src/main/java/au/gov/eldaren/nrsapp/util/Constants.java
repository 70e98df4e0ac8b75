/*
 * Collects shared keys, service codes and the logic that opens a chat for a service. All the
 * callChatActivity overloads lead to the eight-argument version. It reads the default shared
 * preferences and resolves the number, operator and display name for the code. It then packs the
 * profile fields and the quick phrases from DataBaseHandler into extras, expands the message
 * template and starts ChatActivity. Service codes share values (POLICE and TAXI are both 1), so a
 * switch case written for one name also serves its aliases.
 */
package au.gov.eldaren.nrsapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.PreferenceManager;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.common.android.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    public static final String APP_CATEGORY = "au.gov.eldaren.nrsapp";
    public static final String BROADCAST_INCOMING_RECEIVER = "broadcast_incoming_receiver";

    /**
     * These are the Intent extra names that the single-Intent callChatActivity overload reads for
     * the title and the service code.
     */
    public static final String KEY_TITLE = "constants_service_title";
    public static final String KEY_SERVICE = "constants_service_code";
    public static final String PREF_DEVICE_LOCATION_ID = "pref_devicelocationid";
    public static final String PREF_LAST_LOCATION = "pref_lastLocation";
    public static final String EXTRA_ADDRESS = "au.gov.eldaren.nrsapp.EXTRA_LOCATION";
    public static final String EXTRA_SERVICE = "au.gov.eldaren.nrsapp.EXTRA_SERVICE";
    public static final String EXTRA_ACCURACY = "accuracy";

    public static final int ACTION_BAR_GLOBAL_MENU = 0;
    public static final int ACTION_BAR_HANGUP = 1;
    public static final int ACTION_BAR_PROGRESS = 2;
    public static final int ACTION_BAR_SEARCH = 3;
    public static final int ACTION_BAR_REGISTRATION = 4;
    public static final int ACTION_BAR_SHOW_MAP = 5;

    public static final int ACTION_BAR_GROUP_MIDDLE = 1;
    public static final int ACTION_BAR_GROUP_LEFT = 0;
    public static final int ACTION_BAR_GROUP_RIGHT = 2;


    /**
     * resolvePhoneNumber returns this number for the three emergency codes.
     */
    public static final String SMS_NUMBER = "0755501234";
    static final String DEST_PREFIX = "acenrs@irg-agent.";
    /*
	 * service code
	 */
    public static final int INVALID_SERVICE_CODE = -1;
    /**
     * Many codes share a value: FIRE and TAKEAWAY are 2, OTHER and SUPPORT are 4, CALL_SERVICE and
     * CARERS are 5, and SSR_CALL_SERVICE, DOCTORS and QUICK_PHRASES are all 6. Any comparison
     * against one of these names therefore also matches the others.
     */
    public static final int AMBULANCE = 0;
    public static final int POLICE = 1;
    public static final int TAXI = 1;
    public static final int FIRE = 2;
    public static final int TAKEAWAY = 2;
    public static final int RA = 3;
    public static final int OTHER = 4;
    public static final int SUPPORT = 4;
    public static final int CALL_SERVICE = 5;
    public static final int CARERS = 5;
    public static final int ACCEPT_TERMS_REQUEST = 1;
    public static final int SERVER_PORT = 5222;
    public static final int FRIENDS = 7;
    public static final int MY_SERVICES = 7;
    public static final int HOSPITAL = 8;
    public static final int SSR_CALL_SERVICE = 6;
    public static final int DOCTORS = 6;
    public static final int QUICK_PHRASES = 6;
    public static final int BUSINESSES = 10;
    public static final int TRANSPORT = 11;
    public static final int GOVERNMENT = 9;

    /**
     * INCOMING_CALL shares 8 with HOSPITAL, so the incoming-call branches in resolvePhoneNumber
     * and callChatActivity apply to either code.
     */
    public static final int INCOMING_CALL = 8;


    /**
     * Maps a service code to the number to dial. The three emergency codes get SMS_NUMBER and
     * OTHER gets a fixed number. CALL_SERVICE, SSR_CALL_SERVICE and MY_SERVICES get the
     * phone_number_selected preference, which is empty by default, and INCOMING_CALL gets a text
     * label. Any other code, such as RA (3), gives null.
     */
    public static String resolvePhoneNumber(Context ctx, int i) {
        String phoneNumber = null;
        switch (i) {
            case Constants.AMBULANCE:
                phoneNumber = Constants.SMS_NUMBER;
                break;
            case Constants.FIRE:
                phoneNumber = Constants.SMS_NUMBER;
                break;
            case Constants.POLICE:
                phoneNumber = Constants.SMS_NUMBER;
                break;
            case Constants.OTHER:
                phoneNumber = "0123456789";
                break;
            case Constants.CALL_SERVICE:
                phoneNumber = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                        "phone_number_selected", "");
                break;
            case Constants.SSR_CALL_SERVICE:
                phoneNumber = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                        "phone_number_selected", "");
                break;
            case Constants.MY_SERVICES:
                phoneNumber = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                        "phone_number_selected", "");
                break;
            case Constants.INCOMING_CALL:
                phoneNumber = "Incoming Call";
                break;
        }
        return phoneNumber;
    }

    /**
     * Maps a code to a display name taken from string resources, or from the my_service preference
     * for MY_SERVICES. SSR_CALL_SERVICE, INCOMING_CALL and unlisted codes return null, and
     * callChatActivity passes that on as the chat_activity_name extra.
     */
    public static String resolveService(Context ctx, int i) {
        String service = null;
        switch (i) {
            case Constants.AMBULANCE:
                service = ctx.getString(R.string.ambulance);
                break;
            case Constants.FIRE:
                service = ctx.getString(R.string.fire);
                break;
            case Constants.POLICE:
                service = ctx.getString(R.string.police);
                break;
            case Constants.OTHER:
                service = ctx.getString(R.string.support);
                break;
            case Constants.CALL_SERVICE:
                service = ctx.getString(R.string.call_service);
                break;
            case Constants.MY_SERVICES:
                service = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                        "my_service", ctx.getString(R.string.default_service_name));
                break;
        }
        return service;
    }

    /**
     * Picks an operator from PreferenceUtils by two tests: whether the number is exactly "000",
     * and whether the service is SSR_CALL_SERVICE. For example, CALL_SERVICE with "000" chosen
     * gives the emergency internet relay operator, and SSR_CALL_SERVICE with any other number
     * gives the SSR operator. A null number, as RA produces, gives an empty string.
     */
    public static String resolveOperator(String phoneNumber, int service, Context ctx) {
        String operator = phoneNumber != null ? phoneNumber.contentEquals("000")
                ? service == Constants.SSR_CALL_SERVICE ? PreferenceUtils.getEmergencySSROperator(ctx)
                : PreferenceUtils.getEmergencyInternetRelayOperator(ctx)
                : service == Constants.SSR_CALL_SERVICE ? PreferenceUtils.getSSROperator(ctx)
                : PreferenceUtils.getInternetRelayOperator(ctx)
                : "";

        return operator;
    }

    /**
     * Rebuilds the arguments from an Intent's extras. A missing service code becomes 0 (AMBULANCE)
     * and a missing accuracy becomes "0.0". The passcode and chat-button flags default to false
     * through the chained overloads.
     */
    public static void callChatActivity(Context ctx, Intent intent) {
        callChatActivity(
                ctx,
                intent.getIntExtra(KEY_SERVICE, 0),
                intent.getStringExtra(KEY_TITLE),
                (Address) intent.getParcelableExtra("my_location_activity_address"),
                intent.getStringExtra("my_location_activity_address_string"),
                Float.toString(intent.getFloatExtra("my_location_activity_accuracy", 0)));
    }

    public static void callChatActivity(Context ctx, int mServiceCode, String title, Address address, String addressString, String accuracy) {
        callChatActivity(ctx, mServiceCode, title, address, addressString, accuracy, false);
    }


    /**
     * With chatButtonClicked false, non-emergency codes skip the preference-driven profile, notes
     * and location sharing.
     */
    public static void callChatActivity(Context ctx, int mServiceCode, String title, Address address, String addressString, String accuracy, boolean enteredPasscodeAlready) {
        callChatActivity(ctx, mServiceCode, title, address, addressString, accuracy, enteredPasscodeAlready, false);
    }

    /**
     * Builds and starts the ChatActivity Intent. Extras are set in order, so where a key is
     * written twice the later value wins.
     */
    public static void callChatActivity(Context ctx, int mServiceCode, String title, Address address, String addressString, String accuracy, boolean enteredPasscodeAlready, boolean chatButtonClicked)
    {

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(ctx);


        Intent i = new Intent(ctx, ChatActivity.class);
        // The three emergency codes always share profile and location and are flagged as
        // emergencies, whatever chatButtonClicked says. Because POLICE and FIRE equal TAXI and
        // TAKEAWAY, those codes take this branch too.
        if (mServiceCode == Constants.AMBULANCE
                || mServiceCode == Constants.POLICE
                || mServiceCode == Constants.FIRE) {

            i.putExtra("chat_activity_send_profile", true);
            i.putExtra("chat_activity_send_location", true);
            i.putExtra("chat_activity_is_emergency", true);
        } else {
            // Other codes honour the send_profile, send_notes and send_location preferences only
            // when the chat button started the call; otherwise none of these extras are set.
            if (chatButtonClicked) {
                if (sharedPref.getBoolean("send_profile", false))
                    i.putExtra("chat_activity_send_profile", true);

                if (sharedPref.getBoolean("send_notes", false))
                {
                    i.putExtra("chat_activity_send_note", true);
                    i.putExtra("chat_activity_note",
                            sharedPref.getString(ctx.getString(R.string.caller_notes_uri), ""));
                }

                if (sharedPref.getBoolean("send_location", false))
                    i.putExtra("chat_activity_send_location", true);

                i.putExtra("chat_activity_send_initial_message", true);
            }
        }

        i.putExtra("chat_activity_title", title);
        i.putExtra("chat_activity_service", mServiceCode);
        i.putExtra("chat_activity_address", address);
        i.putExtra("chat_activity_address_string", addressString);
        i.putExtra("chat_activity_accuracy", accuracy);
        i.putExtra("chat_activity_server", PreferenceUtils
                .getServer(ctx));

        // The passcode and the already-entered flag are passed only when has_passcode is true;
        // otherwise ChatActivity receives neither extra.
        if (sharedPref.contains("has_passcode")
                && sharedPref.getBoolean("has_passcode", false)) {
            i.putExtra("passcode",
                    sharedPref.getString("passcode", "1234"));
            i.putExtra("passcode_already_entered", enteredPasscodeAlready);
        }

        i.putExtra("chat_activity_category", Constants.APP_CATEGORY);

        // The number resolved here also feeds resolveOperator, so a null or "000" number changes
        // which operator is chosen.
        String phoneNumber = Constants.resolvePhoneNumber(ctx, mServiceCode);
        i.putExtra("chat_activity_phone", phoneNumber);
        i.putExtra("chat_activity_operator", Constants.resolveOperator(phoneNumber, mServiceCode, ctx));
        i.putExtra("chat_activity_name", Constants.resolveService(ctx, mServiceCode));

        i.putExtra("chat_activity_initial_message_detail", PreferenceUtils.dumpPreferences(ctx));

        // For an incoming call, the user's ChatID is read from the stored profile JSON at
        // data.owndata.ChatID. If parsing fails, the name stays empty and the message starts with
        // a space.
        if (mServiceCode == Constants.INCOMING_CALL) {
            String myUserName = "";
            try {
                myUserName = new JSONObject(PreferenceUtils.getProfile(ctx))
                        .getJSONObject("data")
                        .getJSONObject("owndata")
                        .getString("ChatID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i.putExtra("chat_activity_initiate_message", myUserName + " accepted your call");
            // This replaces the operator set above, so for incoming calls the addressString
            // argument is what ChatActivity receives as the operator.
            i.putExtra("chat_activity_operator", addressString);
        } else if (mServiceCode == Constants.SSR_CALL_SERVICE) {
            String text = "App: OpenMi Connect\n " + "Platform: Android"
                    + "\nSpeak and Listen Relay Call: User would like to dial " + phoneNumber;

            // If the callback preference is unset, the number stays empty and the message ends
            // with the label alone.
            String callBackPhoneNumber = "";
            if (sharedPref.contains("callback_phone_number_selected"))
                callBackPhoneNumber = sharedPref.getString("callback_phone_number_selected", "");
            text += "\nUser's callback number: " + callBackPhoneNumber;

            i.putExtra("chat_activity_initiate_message", text);
        } else if (mServiceCode == Constants.CALL_SERVICE) {
            i.putExtra(
                    "chat_activity_initiate_message",
                    "App: OpenMi Connect\n"
                            + "Platform: Android\n"
                            + "Internet Relay Call: User would like to dial "
                            + phoneNumber);
        }
        //build variables to send the collected profile information
        HashMap<String, String> map = new HashMap<String, String>();
        // map keeps all 21 fields, empty ones included, for template expansion; filteredMap keeps
        // only the non-empty ones for the quick profile arrays.
        HashMap<String, String> filteredMap = new HashMap<String, String>();

        // Keys and values stay index-aligned, and every one of the 21 slots must be filled, since
        // isEmpty is called on each value below.
        String keys[] = new String[21];
        String[] values = new String[21];
        keys[0] = "Home Address";
        // Home Address joins line one, line two, postcode and state with newlines, but only when
        // line one is set; an empty line two still leaves a blank line.
        if (!sharedPref.getString(
                ctx.getString(R.string.address_line_one_uri),
                "").contentEquals("")) {
            values[0] = sharedPref.getString(
                    ctx.getString(R.string.address_line_one_uri), "")
                    + "\n"
                    + sharedPref.getString(
                    ctx.getString(R.string.address_line_two_uri),
                    "")
                    + "\n"
                    + sharedPref.getString(
                    ctx.getString(R.string.postcode_uri), "")
                    + "\n"
                    + sharedPref.getString(ctx.getString(R.string.state_uri),
                    "");
        } else {
            values[0] = "";
        }
        keys[1] = "First Names";
        values[1] = sharedPref.getString(ctx.getString(R.string.first_name_uri),
                "");
        keys[2] = "Last Name";
        values[2] = sharedPref.getString(ctx.getString(R.string.last_name_uri),
                "");
        keys[3] = "Birth date";
        values[3] = sharedPref
                .getString(ctx.getString(R.string.birthdate_uri), "");
        keys[4] = "Gender";
        values[4] = sharedPref.getString(ctx.getString(R.string.gender_uri),
                "");
        keys[5] = "Address1";
        values[5] = sharedPref.getString(
                ctx.getString(R.string.address_line_one_uri), "");
        keys[6] = "Address2";
        values[6] = sharedPref.getString(
                ctx.getString(R.string.address_line_two_uri), "");
        keys[7] = "Post Code";
        values[7] = sharedPref.getString(ctx.getString(R.string.postcode_uri),
                "");
        keys[8] = "State";
        values[8] = sharedPref
                .getString(ctx.getString(R.string.state_uri), "");
        keys[9] = "Mobile";
        values[9] = sharedPref.getString(
                ctx.getString(R.string.mobile_number_uri), "");
        keys[10] = "Landline";
        values[10] = sharedPref.getString(
                ctx.getString(R.string.landline_number_uri), "");
        keys[11] = "Pension";
        values[11] = sharedPref.getString(
                ctx.getString(R.string.pension_number_uri), "");
        keys[12] = "Medicare";
        values[12] = sharedPref.getString(
                ctx.getString(R.string.medicare_number_uri), "");
        keys[13] = "Conditions";

        // Conditions joins the non-empty disabilities, medical and medication fields, each
        // followed by a newline, then adds allergies with no newline. With only medical and
        // allergies set, it reads medical, a newline, then allergies.
        values[13] = "";

        if (!sharedPref.getString(ctx.getString(R.string.disabilities_uri),
                "").contentEquals(""))
            values[13] += sharedPref.getString(
                    ctx.getString(R.string.disabilities_uri), "")
                    + "\n";

        if (!sharedPref.getString(ctx.getString(R.string.medical_uri),
                "").contentEquals(""))
            values[13] += sharedPref.getString(ctx.getString(R.string.medical_uri),
                    "")
                    + "\n";

        if (!sharedPref.getString(ctx.getString(R.string.medication_uri),
                "").contentEquals(""))
            values[13] += sharedPref.getString(
                    ctx.getString(R.string.medication_uri), "")
                    + "\n";

        if (!sharedPref.getString(ctx.getString(R.string.allergies_uri),
                "").contentEquals(""))
            values[13] +=  sharedPref.getString(
                    ctx.getString(R.string.allergies_uri), "");

        if (values[13].contentEquals("Conditions"))
            values[13] = "";


        keys[14] = "Disabilities";
        values[14] = sharedPref.getString(
                ctx.getString(R.string.disabilities_uri), "");
        keys[15] = "Medical";
        values[15] = sharedPref.getString(ctx.getString(R.string.medical_uri),
                "");
        keys[16] = "Medications";
        values[16] = sharedPref.getString(
                ctx.getString(R.string.medication_uri), "");
        keys[17] = "Allergies";
        values[17] = sharedPref.getString(ctx.getString(R.string.allergies_uri),
                "");
        keys[18] = "Caller Notes";
        values[18] = sharedPref.getString(ctx.getString(R.string.caller_notes_uri),
                "");
        keys[19] = "Other";
        values[19] = sharedPref.getString(ctx.getString(R.string.other_uri), "");
        keys[20] = "My description";
        values[20] = sharedPref.getString(ctx.getString(R.string.description_uri), "");

        for (int r = 0; r < keys.length; r++)
            map.put(keys[r], values[r]);

        // Only non-empty values reach filteredMap, so a field the user never filled is absent from
        // the quick profile.
        for (int r = 0; r < keys.length; r++)
            if (!values[r].isEmpty())
                filteredMap.put(keys[r], values[r]);

        String[] filteredKeys = new String[filteredMap.size()];
        String[] filteredValues = new String[filteredMap.size()];

        // The two arrays follow HashMap iteration order, not the order of the keys array, but each
        // index still pairs a key with its own value. Their length is the number of non-empty
        // fields.
        Set<String> keySet = filteredMap.keySet();
        int r = 0;
        for (String s : keySet) {
            filteredKeys[r] = s;
            filteredValues[r] = filteredMap.get(filteredKeys[r]);
            r++;
        }
        //pass profile keys and values
        i.putExtra("chat_activity_quick_profile_keys", filteredKeys);
        i.putExtra("chat_activity_quick_profile_values", filteredValues);

        //expand everything at this point that can be expanded, locations and profiles
        String initialMessage = getExpandInitialMessage(ctx, map, addressString, accuracy);

        // The expanded template from getExpandInitialMessage is sent here.
        i.putExtra("chat_activity_initial_message", initialMessage);

        //pass quick phrases
        ArrayList<String> listOfPhrasesFromDataBase = new ArrayList<String>();
        // The phrase list is copied into a String array for the extra; an empty list gives an
        // empty array.
        final DataBaseHandler mDbHandler = DataBaseHandler.getInstance(ctx);
        mDbHandler.getReadableDatabase();
        listOfPhrasesFromDataBase = mDbHandler.getPhrasesList();
        String[] quickPhrases = new String[listOfPhrasesFromDataBase.size()];
        for (r = 0; r < quickPhrases.length; r++)
            quickPhrases[r] = listOfPhrasesFromDataBase.get(r);

        i.putExtra("chat_activity_quick_phrases", quickPhrases);

        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(i);

    }

    /**
     * Replaces each [Key] placeholder in the PreferenceUtils message template with that field's
     * value, empty values included, so the placeholder for an unset field disappears; placeholders
     * matching no key stay as they are. For example, "[Last Name] at [Current Location]" with an
     * empty last name, address "X" and accuracy "5.0" becomes " at Current location: X(5.0m)". A
     * null address prints as "null".
     */
    private static String getExpandInitialMessage(Context ctx, HashMap<String, String> filteredMap, String address, String accuracy) {
        String msg = PreferenceUtils.getMsg(ctx);

        for (Map.Entry<String, String> entry : filteredMap.entrySet()) {
            msg = msg.replace("[" + entry.getKey() + "]", entry.getValue());
        }

        msg = msg.replace("[Current Location]", "Current location: "
                + address + "(" + accuracy + "m)");
        return msg;
    }
}
