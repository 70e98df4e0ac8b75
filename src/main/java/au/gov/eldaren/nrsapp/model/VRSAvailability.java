/*
 * Holds a list of usernames, set and read directly through the public field.
 */
package au.gov.eldaren.nrsapp.model;

import java.util.ArrayList;

public class VRSAvailability {

	public ArrayList<String> usernames;
}
