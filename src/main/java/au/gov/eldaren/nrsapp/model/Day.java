/*
 * Holds one day's opening state and hours, read from a JSON object. The constructor reads isOpen
 * and reads from and to only when isOpen equals "true" in any letter case, so closed days keep
 * null hours. A missing key prints a stack trace and leaves the fields after it unset.
 */
package au.gov.eldaren.nrsapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Day {
	
	public static final String TRUE = "true";

	private String isOpen;
	private String from;
	private String to;
	
	public Day(JSONObject j){
		try {
			isOpen = j.getString("isOpen");
			if(TRUE.equalsIgnoreCase(isOpen)) {
				from = j.getString("from");
				to = j.getString("to");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getFrom() {
		return from;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getIsOpen() {
		return isOpen;
	}
	
	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
	
	public String getTo() {
		return to;
	}
	
	public void setTo(String to) {
		this.to = to;
	}
	
	/**
	 * Reads all three keys whatever isOpen holds, starting with from, so a missing from key
	 * changes nothing.
	 */
	public void setJSON(JSONObject j) {
		try {
			from = j.getString("from");
			isOpen = j.getString("isOpen");
			to = j.getString("to");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
