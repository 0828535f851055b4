/*
 * Lists past scan entries and picks the layout of each row from the entry's type. Entries of type
 * HASH, in any case, show a # short code, the hash tag, the used time, the short link and the
 * landing URL. Any other type shows only the used time and the landing URL, with the other lines
 * hidden. Rows are recycled between the two kinds, so the HASH branch restores the visibility that
 * the other branch removes.
 */
package com.welvivia.ly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrotia.utill.ConvertSystem;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashlyTag;

import java.util.List;

public class ScanHistory extends ArrayAdapter<HashlyTag>{

	public ScanHistory(Context context, List<HashlyTag> objects) {
		super(context, android.R.id.text1, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fourolinelistitem, null);
			Tag saveTag = new Tag();
			saveTag.text1 = (TextView) convertView.findViewById(R.id.text1);
			saveTag.text1.setTextColor(Color.BLACK);
			saveTag.text2 = (TextView) convertView.findViewById(R.id.text2);
			saveTag.text2.setTextColor(Color.BLACK);
			saveTag.text3 = (TextView) convertView.findViewById(R.id.text3);
			saveTag.text3.setTextColor(Color.BLACK);
			saveTag.text4 = (TextView) convertView.findViewById(R.id.text4);
			saveTag.text4.setTextColor(Color.BLACK);
			saveTag.text5 = (TextView) convertView.findViewById(R.id.text5);
			saveTag.text5.setTextColor(Color.BLACK);
			convertView.setTag(saveTag);
		}
		HashlyTag result = getItem(position);
		Tag saveTag = (Tag) convertView.getTag();
		// getType() must be non-null; the comparison ignores case, so "hash" also matches.
		if (result.getType().equalsIgnoreCase("HASH")) {
			// a recycled row may have had these hidden by a non-hash entry
			saveTag.text1.setVisibility(View.VISIBLE);
			saveTag.text4.setVisibility(View.VISIBLE);
			saveTag.text5.setVisibility(View.VISIBLE);
			saveTag.text1.setText("#" + result.getShortUrl());
			saveTag.text2.setText(Html.fromHtml(getContext()
					.getString(R.string.lbl_txt_usedtime)));
			saveTag.text2.setText(result.getHashTag());
			// With no used time only the label is shown; otherwise the label is followed by a
			// space and the time formatted by ConvertSystem.
			if (result.getUsedTime() == null) {
				saveTag.text3.setText(Html.fromHtml(getContext().getString(
						R.string.lbl_txt_usedtime)));
			} else {
				saveTag.text3.setText(Html.fromHtml(getContext().getString(
						R.string.lbl_txt_usedtime)
						+ " "
						+ ConvertSystem.getDate(result.getUsedTime(),
								ConvertSystem.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS)));
			}
			// Each label is a string resource parsed as HTML together with the appended value, so
			// markup in the label renders and markup characters in the value are read as HTML too.
			// The short link is a fixed link prefix followed by the short code.
			saveTag.text4.setText(Html.fromHtml(getContext().getString(
					R.string.lbl_txt_shorturl)
					+ "http://shortlink.example/"
					+ result.getShortUrl()));
			saveTag.text5.setText(Html.fromHtml(getContext().getString(
					R.string.lbl_txt_landingurl)
					+ result.getLandingUrl()));
			saveTag.text5.setText(Html.fromHtml(getContext().getString(
					R.string.lbl_txt_landingurl)
					+ result.getLandingUrl()));
			// The view is set 16 ems wide and a long landing URL is cut at the end with an
			// ellipsis.
			saveTag.text5.setEllipsize(TruncateAt.END);
			saveTag.text5.setEms(16);
		} else {
			// Non-HASH rows move the landing URL into text3, allowing up to two lines at 16 ems
			// wide and ellipsized at the end.
			saveTag.text3.setEllipsize(TruncateAt.END);
			saveTag.text3.setEms(16);
			saveTag.text3.setMaxLines(2);
			saveTag.text3.setText(Html.fromHtml(getContext().getString(
					R.string.lbl_txt_landingurl)
					+ result.getLandingUrl()));
			// Hiding text1, text4 and text5 leaves only the used time in text2 and the landing URL
			// in text3.
			saveTag.text1.setVisibility(View.GONE);
			if (result.getUsedTime() == null) {
				saveTag.text2.setText(Html.fromHtml(getContext().getString(
						R.string.lbl_txt_usedtime)));
			} else {
				saveTag.text2.setText(Html.fromHtml(getContext().getString(
						R.string.lbl_txt_usedtime)
						+ " "
						+ ConvertSystem.getDate(result.getUsedTime(),
								ConvertSystem.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS)));
			}
			saveTag.text4.setVisibility(View.GONE);
			saveTag.text5.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holder for the five line views, kept as the row's tag.
	 */
	private static class Tag{
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
		public TextView text5;
	}
}
