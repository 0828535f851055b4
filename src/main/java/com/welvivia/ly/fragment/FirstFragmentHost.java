/*
 * Keeps a NewHashFragment in the realtabcontent container of the inflated fragment_account layout.
 * The instance is retained across activity recreation. Each resume either reattaches the existing
 * page or replaces whatever is in the container with a new one, as described in onResume.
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

public class FirstFragmentHost extends Fragment {

	private ApplicationHashLy _application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setRetainInstance(true) keeps this object and its child manager when the activity is
		// recreated on a configuration change.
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
		super.onStart();
	}

	@Override
	public void onResume() {
		// An existing NewHashFragment is reattached on resume. Anything else, including an empty
		// container, is replaced by a fresh NewHashFragment. The reattach stays off the back
		// stack, so Back on this tab does not detach the page.
		Fragment frag = getChildFragmentManager().findFragmentById(R.id.realtabcontent);
		if(frag!=null && frag instanceof NewHashFragment){
			FragmentManager childFragmentManager = getChildFragmentManager();
			FragmentTransaction childTransaction = childFragmentManager
					.beginTransaction();
			// attach only reconnects the existing instance, so the page keeps its state.
			childTransaction.attach(frag); 
			childTransaction.commit();
		}else{
			showNewHashFragment();
		}
		super.onResume();
	}
	
	
	private void showNewHashFragment() {
		// A failing transaction is only logged, and the container keeps what it had.
		try {
		    FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction childTransaction = childFragmentManager
                    .beginTransaction();
            childTransaction.replace(R.id.realtabcontent, new NewHashFragment());
            childTransaction.commit();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}
	
    private void showLoginFragment() {
        // Follows the same replace pattern with a LoginFragment. A failure is logged and leaves
        // the container unchanged.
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
