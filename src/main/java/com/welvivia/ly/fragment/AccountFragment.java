/*
 * Hosts a child page in the realtabcontent container of its layout. When it starts, it reattaches
 * a child that is already there. If the container is empty, it shows the login page when the
 * application has no logged-in user info, and the user profile page otherwise.
 */
package com.welvivia.ly.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.utill.Debug;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;

public class AccountFragment extends Fragment {

	private ApplicationHashLy _application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setRetainInstance(true) keeps this object, and with it _application, when the activity
		// is recreated on a configuration change.
		setRetainInstance(true);
		_application = (ApplicationHashLy) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_account, container, false);
        
		
        return convertView;
	}

	@Override
	public void onStart() {
		// A child found here survived an earlier stop, so it is only attached again and not
		// rebuilt. This keeps its state.
		Fragment frag = getChildFragmentManager().findFragmentById(
				R.id.realtabcontent);
		if (frag != null) {
			FragmentManager childFragmentManager = getChildFragmentManager();
			FragmentTransaction childTransaction = childFragmentManager
					.beginTransaction();
			childTransaction.attach(frag);

			childTransaction.commit();
		} else {
		    // The logged-in user info is read only when the container is empty. A child that is
		    // already shown is kept even if the login state has changed since.
		    if (_application.getLoggedUserInfo() == null)
                showLoginFragment(); // not logged in yet
            else
                showUserProfileFragment();
		}
		super.onStart();
	}

	private void showUserProfileFragment() {
		// A failing transaction is logged and not rethrown, so the container stays as it was.
		try {
		    FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction childTransaction = childFragmentManager
                    .beginTransaction();
            childTransaction.replace(R.id.realtabcontent, new UserProfileFragment());
            childTransaction.commit();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}
	
    private void showLoginFragment() {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction childTransaction = childFragmentManager
                    .beginTransaction();
            childTransaction.replace(R.id.realtabcontent, new LoginFragment());
            childTransaction.commit();
        } catch (Exception exp) {
            Debug.log(exp);
        }
    }
}
