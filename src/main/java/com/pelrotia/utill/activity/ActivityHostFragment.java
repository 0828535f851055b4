/*
 * Embeds an activity inside a fragment. onCreateView starts the class the subclass names through
 * the local activity manager under a fixed tag. It takes that window's decor view, detaches it
 * from any current parent, adds an inflated account layout to it and returns it as the fragment's
 * view. getHostedActivity looks up the running activity by the same tag.
 */
package com.pelrotia.utill.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.welvivia.ly.R;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment 
{
	  private static final String ACTIVITY_TAG = "hosted";
	  
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  	
	    Intent intent = new Intent(getActivity(), getActivityClass());
	    Window w = getLocalActivityManager()
	               .startActivity(ACTIVITY_TAG, intent);
	    // With no window, the fragment gets a null view.
	    View wd = w != null ? w.getDecorView() : null;

	    if (wd!=null) 
	    {
	      ViewParent parent = wd.getParent();
	      
	      if (parent != null) 
	      {
	        ViewGroup wdParent = (ViewGroup) parent;
	        // A view can have only one parent, so it must be detached before the fragment
	        // container adds it, or addView throws IllegalStateException.
	        wdParent.removeView(wd);
	      }
	     
	      
	      wd.setVisibility(View.VISIBLE);
	      wd.setFocusableInTouchMode(true);
	      
	      if (wd instanceof ViewGroup) {
	        ((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	        
	        View v = inflater.inflate(R.layout.fragment_account, null);
	       
	        ((ViewGroup)wd).addView(v);
	        
	      }
	    }

	    return (wd);
	  }
	  
	  protected abstract Class<? extends Activity> getActivityClass();
	  
	  public Activity getHostedActivity() {
	    return (getLocalActivityManager().getActivity(ACTIVITY_TAG));
	  }
	}
