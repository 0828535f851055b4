/*
 * Fetches a Google OAuth token for the stored email and scope through GoogleAuthUtil.getToken.
 * Each failure type gets its own handling. A Play services problem passes its status code to
 * showErrorDialog. A problem the user can fix launches the exception's intent for a result under
 * the request code. Any other auth error goes to onError. Each handled failure returns null, while
 * IOException reaches the caller.
 */
package com.pelrotia.utill.activity;

import android.app.Activity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class GetNameInForeground extends AbstractGetNameTask
{
    Activity activity;
    
        public GetNameInForeground(Activity activity,
	    GoogleAuthListner list, String email, String scope,
                int requestCode) {
	super(activity, list, email, scope, requestCode);
	this.activity = activity;
    }

	@Override
	protected String fetchToken() throws IOException 
	{
		try 
		{
			return GoogleAuthUtil.getToken(activity, mEmail, mScope);
		} 
		catch (GooglePlayServicesAvailabilityException playEx) 
		{
			mActivity.showErrorDialog(playEx.getConnectionStatusCode());
		} 
		catch (UserRecoverableAuthException userRecoverableException) 
		{
			// The outcome returns to the activity's onActivityResult tagged with mRequestCode, so
			// the activity can match it.
			activity.startActivityForResult(userRecoverableException.getIntent(),mRequestCode);
		} 
		catch (GoogleAuthException fatalException) 
		{
			onError("Unrecoverable error " + fatalException.getMessage(),fatalException);
		}
		return null;
	}
    	
}
