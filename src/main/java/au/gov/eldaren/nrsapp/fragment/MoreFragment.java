/*
 * Builds the "More" screen, a set of rows that each start another activity, plus an about row that
 * asks NewMainMenuActivity to push a fragment. Click handlers are attached once in
 * onActivityCreated. onResume then sets the login/logout label and picks which registration row is
 * visible from PreferenceUtils.getAuthStatus, so the screen matches the sign-in state each time
 * the user comes back from the launched activities. The passcode row reads the "has_passcode"
 * preference at click time to choose between LoginActivity and PasscodeActivity. The about row
 * casts the host to NewMainMenuActivity, so this fragment must live in that activity.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.AuthenticatedLoginActivity;
import au.gov.eldaren.nrsapp.activity.LoginActivity;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.activity.NewRegistrationActivity;
import au.gov.eldaren.nrsapp.activity.PasscodeActivity;
import au.gov.eldaren.nrsapp.activity.RegistrationDetailsActivity;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

public class MoreFragment extends Fragment {

	public static final String TAG = "MoreFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If onCreateView produced no view, the guard leaves every row without a click handler.
		if (getView() != null) {
			RelativeLayout profileButton = (RelativeLayout) getView().findViewById(R.id.profile_button);
			RelativeLayout loginLogoutButton = (RelativeLayout) getView().findViewById(R.id.login_logout_button);
			RelativeLayout registrationNew = (RelativeLayout) getView().findViewById(R.id.registration_new_button);
			RelativeLayout registrationDetails = (RelativeLayout) getView().findViewById(R.id.registration_details_button);
			RelativeLayout passcodeButton = (RelativeLayout) getView().findViewById(R.id.security_passcode_button);
			RelativeLayout aboutButton = (RelativeLayout) getView().findViewById(R.id.about_button);

			// Final so the passcode handler can capture it; the flag itself is read at each click,
			// so a passcode set later is seen without reloading.
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

			profileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getBaseContext(), LoginActivity.class);
					// Launches LoginActivity with "callingActivity" set to "MoreFragment"; the
					// passcode row sends a different value to the same activity.
					intent.putExtra("callingActivity", "MoreFragment");
					startActivity(intent);
				}
			});

			loginLogoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getBaseContext(), AuthenticatedLoginActivity.class);
					startActivity(intent);
				}
			});

			registrationNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getBaseContext(), NewRegistrationActivity.class);
					startActivity(intent);
				}
			});

			registrationDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getBaseContext(), RegistrationDetailsActivity.class);
					startActivity(intent);
				}
			});

			passcodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a passcode set, the user goes to LoginActivity with
					// "MoreFragmentsetPasscode". Without one, including when the key is absent and
					// defaults to false, PasscodeActivity opens directly.
					if (preferences.getBoolean("has_passcode", false)) {
						Intent intent = new Intent(getActivity().getBaseContext(), LoginActivity.class);
						intent.putExtra("callingActivity", "MoreFragmentsetPasscode");
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity().getBaseContext(), PasscodeActivity.class);
						intent.putExtra("callingActivity", "MoreFragment");
						startActivity(intent);
					}
				}
			});

			aboutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((NewMainMenuActivity) getActivity()).addFragmentToBackstack(6);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume so the title is restored each time this fragment becomes visible again.
		getActivity().setTitle("More");

		TextView loginLogoutText = (TextView) getView().findViewById(R.id.login_logout_text);

		RelativeLayout registrationDetailsView = (RelativeLayout) getView().findViewById(R.id.registration_details_button);
		RelativeLayout registrationNewView = (RelativeLayout) getView().findViewById(R.id.registration_new_button);

		// Exactly one registration row is shown: details when authenticated, new registration
		// otherwise, and the login row's text flips to match.
		if (PreferenceUtils.getAuthStatus(getActivity()) == true) {
			loginLogoutText.setText(R.string.logout);

			registrationDetailsView.setVisibility(View.VISIBLE);
			registrationNewView.setVisibility(View.GONE);
		} else {
			loginLogoutText.setText(R.string.login);

			registrationDetailsView.setVisibility(View.GONE);
			registrationNewView.setVisibility(View.VISIBLE);
		}


	}
}
