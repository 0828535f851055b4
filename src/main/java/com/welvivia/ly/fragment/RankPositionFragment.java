/*
 * Shows the logged-in user's rank list in a ListView with a header row and a back button that
 * calls the activity's onBackPressed. On start it either reuses the adapter built earlier or
 * fetches the profiles in the background with HashlyService.getUserRankPosition and, when the
 * result is not null, builds a RankAdapter from it. The profiles and rankAdapter fields carry the
 * loaded data across later starts of the fragment.
 */
package com.welvivia.ly.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.adapter.RankAdapter;
import com.welvivia.ly.model.UserProfile;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class RankPositionFragment extends BasicFragment implements OnClickListener {
	private ListView lst_users;
	protected RankAdapter rankAdapter;
	private ArrayList<UserProfile> profiles;
	private ApplicationHashLy _application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cached before super.onCreate; it supplies the logged-in user for both the fetch and the
		// adapter.
		_application = (ApplicationHashLy) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_rank, container, false);
		initUiControl(convertView, inflater);
		return convertView;
	}

	private void initUiControl(View convertView, LayoutInflater inflater) {
		convertView.findViewById(R.id.btn_back).setOnClickListener(this);
		lst_users = (ListView) convertView.findViewById(R.id.lst_rank_pos);
		// The header is added here, before any adapter is set in onStart or in the fetch callback.
		View view = inflater.inflate(R.layout.rank_details_template, null);
		lst_users.addHeaderView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches again when any piece is missing, so an empty list from the server triggers a new
		// request on each start.
		if (profiles == null || profiles.size() == 0 || rankAdapter == null) {
			getUsersProfiles();
		} else {
			lst_users.setVisibility(View.VISIBLE);
			lst_users.setAdapter(rankAdapter);
		}
	}

	private void getUsersProfiles() {
		doAsync2("", "", new Callable<ArrayList<UserProfile>>() {

			@Override
			public ArrayList<UserProfile> call() throws Exception {
				// Runs off the UI thread; the Callback below receives its list.
				return HashlyService.getUserRankPosition(getActivity(), _application.getLoggedUserInfo());
			}
		}, new Callback<ArrayList<UserProfile>>() {

			@Override
			public void onCallback(ArrayList<UserProfile> pCallbackValue) {
				// Stored even when null, so the next onStart fetches again while the list keeps
				// whatever it showed before.
				profiles = pCallbackValue;
				if (pCallbackValue != null) {
					lst_users.setVisibility(View.VISIBLE);
					rankAdapter = new RankAdapter(getActivity(), profiles, _application.getLoggedUserInfo());
					lst_users.setAdapter(rankAdapter);
				}
			}
		});
	}
}
