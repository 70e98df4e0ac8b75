/*
 * Holds a user's account and profile fields and turns them into a JSON object. The constructor
 * takes all fourteen values by position, so callers must follow its parameter order.
 * returnJSONObject writes each field under a capitalized key of the same name.
 */
package au.gov.eldaren.nrsapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	String activeCode;
	String chatID;
	String password;
	String secretQuestion;
	String secretAnswer;
	String email;
	String city;
	String firstName;
	String lastName;
	String phone;
	String waitingForChatId;
	boolean communication;
	boolean active;
	boolean terms;
	
	public User(boolean Active , String 	ActiveCode , String 	ChatID , String 	City , 
				boolean Communication , String 	Email , String 	FirstName , String 	LastName , 
				String 	Password , String 	Phone , String 	SecretAnswer , String 	SecretQuestion , 
				boolean Terms, String WaitingForChatId){
		
		active = Active;
		activeCode = ActiveCode;
		chatID = ChatID;
		city = City;
		communication = Communication;
		email = Email ;
		firstName = FirstName;
		lastName = LastName;
		password = Password; 
		phone = Phone;
		secretAnswer = SecretAnswer;
		secretQuestion = SecretQuestion; 
		terms = Terms;
		waitingForChatId = WaitingForChatId;
}
	/**
	 * MobileActive is always written as true and has no backing field. With org.json, putting a
	 * null String removes the key, so text fields that are unset are left out of the result.
	 */
	public JSONObject returnJSONObject() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("Active", active);
		j.put("ActiveCode", activeCode);
		j.put("ChatID", chatID);
		j.put("City", city);
		j.put("Communication", communication);
		j.put("Email", email);
		j.put("FirstName", firstName);
		j.put("LastName", lastName);
		j.put("MobileActive", true);
		j.put("Password", password);
		j.put("Phone", phone);
		j.put("SecretAnswer", secretAnswer);
		j.put("SecretQuestion", secretQuestion);
		j.put("Terms", terms);
		j.put("WaitingForChatId", waitingForChatId);
		
		return j;
	}
}
