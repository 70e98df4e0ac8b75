/*
 * Wraps NfcAdapter to push a URI as an NDEF message and to run foreground dispatch. prepareNFCFDS
 * stores a PendingIntent and intent filters in static fields that enableNFCFDS later hands to the
 * adapter. Prepare must therefore run first, and the latest call's values apply to every activity.
 * Each public action first checks that the device has an adapter and that it is switched on.
 */
package au.com.jalvonex.androidcommonlibrary.io;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.nio.charset.Charset;

public class NFCUtil {

    private static PendingIntent mPendingIntentNFCFDS;
    private static IntentFilter[] mIntentFilterArrayNFCFDS;

    public static boolean isNFCEligible(final Context context) {
        // NFC push needs API level 10 or later; a null adapter means the device has no NFC
        // hardware.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) && (NfcAdapter.getDefaultAdapter(context) != null));
    }

    public static boolean isNFCEnabled(final Context context) {
        // isEnabled is called on the adapter without a null check, so callers must first confirm
        // isNFCEligible, as the other methods here do.
        return NfcAdapter.getDefaultAdapter(context).isEnabled();
    }

    public static void broadcastNFCWithUri(final Activity activity, final String uri) {
        if (isNFCEligible(activity) && isNFCEnabled(activity) && (uri != null)) {
            final byte[] uriField = uri.getBytes(Charset.forName("US-ASCII"));

            // NDEF_RECORD_TNF_ABSOLUTE_URI
            final NdefRecord uriRecord = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, uriField, new byte[0], new byte[0]);
            final NdefMessage msg = new NdefMessage(new NdefRecord[]{uriRecord});
            NfcAdapter.getDefaultAdapter(activity).setNdefPushMessage(msg, activity);
        }
    }

    public static void prepareNFCFDS(final Activity activity, final IntentFilter... intentFilters) {
        // Targets the same activity class with SINGLE_TOP, so a running instance receives the tag
        // intent instead of a new instance being stacked.
        mPendingIntentNFCFDS = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mIntentFilterArrayNFCFDS = intentFilters;
    }

    public static void enableNFCFDS(final Activity activity) {
        if (isNFCEligible(activity) && isNFCEnabled(activity)) {
            try {
                // Passes null tech lists, so only the stored intent filters decide which tags are
                // dispatched; any failure is logged rather than thrown.
                NfcAdapter.getDefaultAdapter(activity).enableForegroundDispatch(activity, mPendingIntentNFCFDS, mIntentFilterArrayNFCFDS, null);
            }
            catch (final Exception e) {
                AndroidUtil.logException(e);
            }
        }
    }

    public static void disableNFCFDS(final Activity activity) {
        if (isNFCEligible(activity) && isNFCEnabled(activity)) {
            try {
                NfcAdapter.getDefaultAdapter(activity).disableForegroundDispatch(activity);
            } catch (final Exception e) {
                AndroidUtil.logException(e);
            }
        }
    }
}
