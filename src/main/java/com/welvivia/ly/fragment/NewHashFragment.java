/*
 * Shows a two-page ViewPager of nested fragments, HashFragment at page 0 and
 * ScanFragment.newInstance(1) at page 1, with a TabPageIndicator and two buttons, hashspot and
 * freewifi, that act as tab selectors. The selected page's button gets bluecolor text and the
 * other gets black, whether the page changed by a tap or by a swipe. The clear and rescan buttons
 * do no work here: they send the local broadcasts "action_scan_clear" and "action_rescan" for
 * receivers registered elsewhere in the process.
 */
package com.welvivia.ly.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrotia.utill.BasicFragment;
import com.welvivia.ly.R;
import com.viewpagerindicator.TabPageIndicator;

public class NewHashFragment extends BasicFragment implements OnClickListener{

	private ScanPagerAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private Button btn_clear, btn_rescan, hashspot, freewifi;

	/**
	 * Page titles by adapter position; index 0 matches the HashFragment page and index 1 the
	 * ScanFragment page.
	 */
	private String[] tabs = { "Hash", "Non Hash" };

	@Override
	public void onClick(View v) {
		// Only receivers registered with LocalBroadcastManager in this process get these intents.
		if (v.getId() == R.id.btn_clear) {
			Intent	i = new Intent();
			i.setAction("action_scan_clear");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
		} else if (v.getId() == R.id.btn_rescan) {
			Intent i = new Intent();
			i.setAction("action_rescan");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
		} else if (v.getId() == R.id.hashspot) {
			// Tapping a selector sets the colors directly; onPageSelected applies the same pair of
			// colors, so both paths leave the same highlight.
			pager.setCurrentItem(0);
			hashspot.setTextColor(getResources().getColor(R.color.bluecolor));
			freewifi.setTextColor(Color.BLACK);
			
		} else if (v.getId() == R.id.freewifi) {
			pager.setCurrentItem(1);
			hashspot.setTextColor(Color.BLACK);
			freewifi.setTextColor(getResources().getColor(R.color.bluecolor));
		} 

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View convertView = inflater.inflate(R.layout.newhashfragment, container, false);
		initUi(convertView);
	
		return convertView;
	}

	
	private void initUi(View convertView) {


	 // The child fragment manager makes the pages nested fragments owned by this fragment.
	 adapter = new ScanPagerAdapter(getChildFragmentManager());

      pager = (ViewPager)convertView.findViewById(R.id.pager);
      pager.setAdapter(adapter);

    indicator = (TabPageIndicator)convertView.findViewById(R.id.indicator);
      indicator.setViewPager(pager);
      
		btn_clear = (Button) convertView.findViewById(R.id.btn_clear);
		btn_rescan = (Button) convertView.findViewById(R.id.btn_rescan);
		
		hashspot = (Button)convertView.findViewById(R.id.hashspot);
		freewifi = (Button)convertView.findViewById(R.id.freewifi);
		
		btn_clear.setOnClickListener(this);
		btn_rescan.setOnClickListener(this);
		
		hashspot.setOnClickListener(this);
		freewifi.setOnClickListener(this);
		
		 // After setViewPager the indicator listens to the pager itself, so page changes are
		 // observed through the indicator's listener.
		 indicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist because getCount returns 2, so the default branch
				// never changes a color.
				switch (position) {
				case 0:
					hashspot.setTextColor(getResources().getColor(R.color.bluecolor));
					freewifi.setTextColor(Color.BLACK);
					break;
				case 1:
					hashspot.setTextColor(Color.BLACK);
					freewifi.setTextColor(getResources().getColor(R.color.bluecolor));
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		 
		 // Page 0 is shown first, so hashspot starts highlighted; freewifi keeps its color from
		 // the layout.
		 hashspot.setTextColor(getResources().getColor(R.color.bluecolor));
	}

	class ScanPagerAdapter extends FragmentPagerAdapter {
		public ScanPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			
			// Position 1 gets a ScanFragment built with that position, and every other position
			// gets a HashFragment.
			if(position==1){
				return ScanFragment.newInstance(position);
			}else{
				return new HashFragment();
			}
			
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside tabs, so position 3 would give 3 % 2 = 1, "Non
			// Hash".
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			// Fixed at 2 to match the two tabs and the two branches of getItem.
			return 2;
		}
	}
}
