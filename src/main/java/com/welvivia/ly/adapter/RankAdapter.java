/*
 * Shows a leaderboard in which each row holds a user's rank, full name and points, taken from a
 * UserProfile. The logged-in user passed to the constructor is matched by user id to highlight
 * that user's own row. Child views are cached in a holder stored as the row's tag, so only newly
 * inflated rows run findViewById.
 */
package com.welvivia.ly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivia.ly.R;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.model.UserProfile;

import java.util.List;

public class RankAdapter extends ArrayAdapter<UserProfile> {

	/**
	 * Compared against each row's user; only its user id is read.
	 */
	private HashLyUser loggedUserInfo;

	public RankAdapter(Context context, List<UserProfile> objects,
			HashLyUser loggedUserInfo) {
		super(context, android.R.id.text1, objects);
		this.loggedUserInfo = loggedUserInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.rank_details_template, null);
			Tag saveTag = new Tag();
			saveTag.rank = (TextView) convertView.findViewById(R.id.text1);
			saveTag.name = (TextView) convertView.findViewById(R.id.text2);
			saveTag.points = (TextView) convertView.findViewById(R.id.text3);
			convertView.setTag(saveTag);
		}
		Tag tag = (Tag) convertView.getTag();
		UserProfile prof = getItem(position);
		tag.name.setText(prof.getUserInfo().getFirstName() + " "
				+ prof.getUserInfo().getLastName());
		// The empty-string prefix turns the value into text, so setText never receives a bare int,
		// which it would treat as a resource id.
		tag.rank.setText("" + prof.getRank());
		tag.points.setText("" + prof.getNumberOfPoint());
		// The logged-in user's id must be non-null. Its row is tinted cyan and the name gets a
		// "(me)" suffix; any other row, perhaps a recycled marked one, is left untinted.
		if(loggedUserInfo.getUserId().equalsIgnoreCase(prof.getUserInfo().getUserId())){
			convertView.setBackgroundColor(Color.CYAN);
			tag.name.setText(prof.getUserInfo().getFirstName() + " "
					+ prof.getUserInfo().getLastName()+"(me)");
			
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * Holder for the three line views, kept as the row's tag.
	 */
	private static class Tag {
		public TextView rank;
		public TextView name;
		public TextView points;
	}

}
