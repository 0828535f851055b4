/*
 * Fills each row of a Wi‑Fi scan list with the network name, its BSSID, an Open or Secured label
 * and a signal icon. The signal strength comes from the shared map keyed by BSSID followed by
 * SSID, not from the row's own scan result. That strength is scaled to a percentage and bucketed
 * into quarters. The icon set depends on how the row compares with the WifiManager's current
 * connection. Row views are built once and cached in a holder, so recycled rows skip the view
 * lookups.
 */
package com.welvivia.ly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.ly.R;
import com.welvivia.ly.model.HashScanResult;

import java.util.HashMap;
import java.util.List;

public class NonHashScanResultsAdapter  extends ArrayAdapter<HashScanResult>{

	private OnClickListener freewifi;
	/**
	 * Latest scan result per BSSID+SSID key. The constructor keeps the caller's map by reference,
	 * and getView reads signal levels from it.
	 */
	private HashMap<String, ScanResult> mUniqueScanResult;
	private WifiManager wifimanager;
	public NonHashScanResultsAdapter(Context context,
			List<HashScanResult> objects,
			OnClickListener freewifi,HashMap<String, ScanResult> mUniqueScanResult,WifiManager wifimanager) {
		super(context, android.R.id.text1, objects);
		this.freewifi = freewifi;
		this.mUniqueScanResult = mUniqueScanResult;
		this.wifimanager = wifimanager;
	}
	/**
	 * Binds one row, inflating and caching its child views only when no recycled view is supplied.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.twolinelistitem, null);
			Tag saveTag = new Tag();
			saveTag.text1 = (TextView) convertView.findViewById(R.id.text1);
			saveTag.text1.setTextColor(Color.BLACK);
			saveTag.text2 = (TextView) convertView.findViewById(R.id.text2);
			saveTag.text2.setTextColor(Color.BLACK);
			saveTag.text2.setVisibility(View.VISIBLE);
			saveTag.text3 = (TextView) convertView.findViewById(R.id.text3);
			saveTag.text3.setVisibility(View.VISIBLE);
			saveTag.text3.setTextColor(Color.BLACK);
			saveTag.wifiImage = (ImageView) convertView.findViewById(R.id.freewifi);
			// Attached once per new view; the one listener is shared by every row.
			saveTag.wifiImage.setOnClickListener(freewifi);
			saveTag.disclours = (ImageView) convertView.findViewById(R.id.discolurs);
			convertView.setTag(saveTag);
		}
		Tag saveTag = (Tag) convertView.getTag();
		HashScanResult result = getItem(position);
		saveTag.text1.setText(result.getScanResult().SSID);
		
		saveTag.text3.setText(result.getScanResult().BSSID);
		if (result.getHashlyTag().isSecured()) {
			saveTag.text2.setText("Secured");
		} else {
			saveTag.text2.setText("Open");
		}
			// The icon is always shown; only its image depends on the branches below.
			saveTag.wifiImage.setVisibility(View.VISIBLE);
			// The map must hold an entry under BSSID+SSID for every listed item, because its level
			// is read directly. The value is the scan level in dBm, normally negative.
			float diff = mUniqueScanResult.get(result.getScanResult().BSSID+result.getScanResult().SSID).level;
			float x = 100 + diff;
			// Maps -100 dBm to 0 and -30 dBm to 100. For -65, x is 35 and level is 35*100/70 = 50,
			// which lands in the 25–50 bucket. Signals stronger than -30 give more than 100 and
			// fall through to the final else.
			double level = (x*100)/70;
			// Rows other than the connected access point get the plain signal icons. When
			// getBSSID() returns null, equalsIgnoreCase is false, so every row takes this branch.
			if (!result.getScanResult().BSSID.equalsIgnoreCase(wifimanager.getConnectionInfo().getBSSID())) {
				if(level>0 && level<=25)
					saveTag.wifiImage.setImageResource(R.drawable.signal25);
				else if(level>25 && level<=50)
					saveTag.wifiImage.setImageResource(R.drawable.signal50);
				else if(level>50 && level<=75)
					saveTag.wifiImage.setImageResource(R.drawable.signal75);
				else 
					saveTag.wifiImage.setImageResource(R.drawable.signal100);
				// This runs after the range chain so that 0 or less (below -100 dBm) overrides the
				// full-signal icon the final else would pick.
				if(level<=0)
					saveTag.wifiImage.setImageResource(R.drawable.signal0);
			} else if (result.getScanResult().BSSID.equalsIgnoreCase(wifimanager
					.getConnectionInfo().getBSSID())
					&& result.isConnected()) {
				// Reached only when this row is the connected access point and the item itself
				// reports being connected; it uses the gsignal icon set.
				if(level>0 && level<=25)
					saveTag.wifiImage.setImageResource(R.drawable.gsignal0);
				else if(level>25 && level<=50)
					saveTag.wifiImage.setImageResource(R.drawable.gsignal50);
				else if(level>50 && level<=75)
					saveTag.wifiImage.setImageResource(R.drawable.gsignal75);
				else 
					saveTag.wifiImage.setImageResource(R.drawable.gsignal100);
				if(level<=0)
					saveTag.wifiImage.setImageResource(R.drawable.gsignal0);
			} else {
				// The connected BSSID whose item is not marked connected gets the nonet icons,
				// with the same buckets and the same override for 0 or less.
				if(level>0 && level<=25)
					saveTag.wifiImage.setImageResource(R.drawable.nonet25);
				else if(level>25 && level<=50)
					saveTag.wifiImage.setImageResource(R.drawable.nonet50);
				else if(level>50 && level<=75)
					saveTag.wifiImage.setImageResource(R.drawable.nonet75);
				else 
					saveTag.wifiImage.setImageResource(R.drawable.nonet100);
				if(level<=0)
					saveTag.wifiImage.setImageResource(R.drawable.nonet0);
			}
			// Rewritten on every bind because a recycled view changes position, so the shared
			// click listener can tell which row was tapped.
			saveTag.wifiImage.setTag(new Integer(position));
		
		return convertView;
	}

	/**
	 * Holder for the row's child views, stored as the row's tag so findViewById runs only when a
	 * view is first inflated.
	 */
	private static class Tag {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public ImageView disclours;
		public ImageView wifiImage;
	}
}
