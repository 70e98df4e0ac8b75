/*
 * Shared constants for the push messaging code: data-payload keys, intent extra names, intent
 * actions and integer status codes. PARAM_MESSAGE is the payload key the message receiver checks
 * before it raises any notification or activity. Every member is a static constant, so the class
 * holds no state and needs no instance.
 */
package au.gov.eldaren.nrsapp.fcm;

public class GCMConstants {
	  public static final String GCM_SENDER_ID = "SENDER_ID_PLACEHOLDER"; //GCM sender ID

	  public static final String SENDER_ID = "push-sender@example.com";
	  public static final String PUSH_SERVER_DEVICE_LOCATION_ID= "devicelocationid";

	  public static final String PARAM_REGISTRATION_ID = "registrationid";

	  public static final String CATEGORY_LOCATION_RECENT = "au.gov.eldaren.nrsapp.C2DM.CATEGORY_LOCATION_RECENT";
	  public static final String CATEGORY_LOCATION_ALARM = "au.gov.eldaren.nrsapp.C2DM.CATEGORY_LOCATION_ALARM";
	  public static final String CATEGORY_LOCATION_MAP = "au.gov.eldaren.nrsapp.C2DM.CATEGORY_LOCATION_MAP";
	  public static final String CATEGORY_LOCATION_RESPONSE = "au.gov.eldaren.nrsapp.C2DM.CATEGORY_LOCATION_RESPONSE";

	  /**
	   * EXTRA_MESSAGE and PARAM_MESSAGE share the value "message", so the payload key and the
	   * intent extra key match.
	   */
	  public static final String EXTRA_MESSAGE = "message";
	  public static final String EXTRA_NOTIFICATION_MSG = "notificationMsg";

	  public static final String PARAM_MESSAGE = "message";

	  public static final String UPDATE_UI_ACTION =
	      "com.google.ctsms.UPDATE_UI";
	  public static final String AUTH_PERMISSION_ACTION =
	      "com.google.ctsms.AUTH_PERMISSION";
	  
	  /**
	   * The four status codes run from 1 to 4 and are all distinct; STATUS_EXTRA is the extra key
	   * that goes with them.
	   */
	  public static final int REGISTERED_STATUS = 1;
	  public static final int AUTH_ERROR_STATUS = 2;
	  public static final int UNREGISTERED_STATUS = 3;
	  public static final int ERROR_STATUS = 4;
	  public static final String STATUS_EXTRA = "Status";
	  
	  // Notification ID.
	  public static final int NOTIFICATION_ID = 1;
	}
