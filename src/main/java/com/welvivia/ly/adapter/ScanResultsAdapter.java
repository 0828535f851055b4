/*
 * Lists hash-tagged scan results, showing the SSID, hash tag and BSSID in each row. A row whose
 * tag is valid shows an arrow disclosure image. Otherwise a progress spinner shows while the tag's
 * scan is still running and hides once it completes. The spinner carries a shared click listener
 * and the row position as its tag. Child views are cached in a holder on each new row.
 */
package com.welvivia.ly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivia.ly.R;
import com.welvivia.ly.model.HashScanResult;

import java.util.List;

public class ScanResultsAdapter extends ArrayAdapter<HashScanResult> {

	private OnClickListener freewifi;

	public ScanResultsAdapter(Context context,
			List<HashScanResult> objects,
			OnClickListener freewifi) {
		super(context, android.R.id.text1, objects);
		this.freewifi = freewifi;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.scanresult, null);
			Tag saveTag = new Tag();
			saveTag.text1 = (TextView) convertView.findViewById(R.id.text1);
			saveTag.text1.setTextColor(Color.BLACK);
			saveTag.text2 = (TextView) convertView.findViewById(R.id.text2);
			saveTag.text2.setTextColor(Color.BLACK);
			saveTag.text3 = (TextView) convertView.findViewById(R.id.text3);
			saveTag.text3.setVisibility(View.VISIBLE);
			saveTag.text3.setTextColor(Color.BLACK);
			saveTag.wifiImage = (ProgressBar) convertView.findViewById(R.id.freewifi);
			// Attached once when the view is inflated; the listener tells rows apart by the
			// position tag set on each bind.
			saveTag.wifiImage.setOnClickListener(freewifi);
			saveTag.disclours = (ImageView) convertView
					.findViewById(R.id.discolurs);
			convertView.setTag(saveTag);
		}
		Tag saveTag = (Tag) convertView.getTag();
		HashScanResult result = getItem(position);
		saveTag.text1.setText(result.getScanResult().SSID);
		saveTag.text2.setText(result.getHashlyTag().getHashTag());
		saveTag.text3.setText(result.getScanResult().BSSID);
		// HashFragment's shared listener reads the row position from the spinner's tag.
		saveTag.wifiImage.setTag(Integer.valueOf(position));
		// Every branch sets the visibility of both the spinner and the arrow, so a recycled row
		// never keeps the other state's views.
		if(result.getHashlyTag().isValid()){
			saveTag.disclours.setBackgroundResource(R.drawable.arrow);
			saveTag.disclours.setVisibility(View.VISIBLE);
			saveTag.wifiImage.setVisibility(View.GONE);
		}else{
		if(!result.getHashlyTag().isScanComplete())
			saveTag.wifiImage.setVisibility(View.VISIBLE);
		else
			saveTag.wifiImage.setVisibility(View.GONE);
		saveTag.disclours.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holder for the row's views, kept as the row's tag; wifiImage is the progress spinner.
	 */
	private static class Tag {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public ProgressBar wifiImage;
		public ImageView disclours;
	}
}
