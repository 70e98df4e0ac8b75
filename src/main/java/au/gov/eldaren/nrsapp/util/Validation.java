package au.gov.eldaren.nrsapp.util;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;

/**
 * Checks of what the user types. The form checks mark the first field in error themselves; their
 * callers only go on when they return true.
 */
public class Validation {
	private static final String AU_NUMBER = "0[2-478]\\d{8}";

	/**
	 * Digits only, as the chat branches on the number as typed. A number the relay can dial: 000, a 13xxxx, 1300 or 1800 number, or a 10-digit Australian one.
	 */
	public static boolean isPhoneNumber(String n) {
		return n.equals("000") || n.matches("13\\d{4}") || n.matches("1[38]00\\d{6}") || n.matches(AU_NUMBER);
	}

	/**
	 * The user's own number, on which the relay calls back: a 10-digit Australian number.
	 */
	public static boolean isValidCallbackNumber(String number) {
		return number.matches(AU_NUMBER);
	}

	public static boolean validateRegistrationFields(Context ctx, EditText firstName, EditText lastName,
			EditText emailAddress, EditText confirmEmailAddress, EditText loginPhoneNumber, EditText password,
			EditText confirmPassword, TextView secretQuestion, EditText secretAnswer, boolean termsAccepted) {
		if (!validateRegistrationDetailsFields(ctx, firstName, lastName, emailAddress, confirmEmailAddress,
				loginPhoneNumber, password, confirmPassword, secretQuestion, secretAnswer))
			return false;
		if (!termsAccepted) {
			Toast.makeText(ctx, R.string.terms_not_accepted, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static boolean validateRegistrationDetailsFields(Context ctx, EditText firstName, EditText lastName,
			EditText emailAddress, EditText confirmEmailAddress, EditText loginPhoneNumber, EditText password,
			EditText confirmPassword, TextView secretQuestion, EditText secretAnswer) {
		return required(ctx, firstName) && required(ctx, lastName)
				&& check(ctx, emailAddress, Patterns.EMAIL_ADDRESS.matcher(text(emailAddress)).matches(), R.string.email_invalid)
				&& check(ctx, confirmEmailAddress, text(confirmEmailAddress).equals(text(emailAddress)), R.string.email_not_match)
				&& check(ctx, loginPhoneNumber, isValidCallbackNumber(text(loginPhoneNumber)), R.string.login_phone_invalid)
				&& required(ctx, password)
				&& check(ctx, confirmPassword, text(confirmPassword).equals(text(password)), R.string.password_not_match)
				&& required(ctx, secretQuestion) && required(ctx, secretAnswer);
	}

	private static String text(TextView field) {
		return field.getText().toString().trim();
	}

	private static boolean required(Context ctx, TextView field) {
		return check(ctx, field, !text(field).isEmpty(), R.string.field_required);
	}

	private static boolean check(Context ctx, TextView field, boolean valid, int messageResId) {
		if (!valid) {
			field.setError(ctx.getString(messageResId));
			field.requestFocus();
		}
		return valid;
	}
}
