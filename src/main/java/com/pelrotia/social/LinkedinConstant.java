/*
 * Holds the LinkedIn OAuth settings: consumer credentials, the request, authorize and access-token
 * endpoints, the callback URI the flow returns to, and the shared-preferences file name and keys
 * for the stored token and secret.
 */
package com.pelrotia.social;

public class LinkedinConstant 
{
	/**
	 * Not final, so the credentials and the preference name can be reassigned at run time.
	 */
	public static String CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";

	public static String CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";

	/** Constant values for linked in */
	public static final String ACCESS_TOKEN_URL = "https://api.linkedin.com/uas/oauth/accessToken";

	/**
	 * The scope query asks for basic profile and email address access in the same request.
	 */
	public static final String REQUEST_TOKEN_URL = "https://api.linkedin.com/uas/oauth/requestToken?scope=r_basicprofile+r_emailaddress";

	public static final String AUTHORIZE_URL = "https://api.linkedin.com/uas/oauth/authenticate";

	public static String PREFERENCE_NAME = "linkedin_oauth";

	public static final String CALLBACK_URL = "oauth://hashlylinkedin";

	public static final String PREF_KEY_TOKEN = "oauth_token";

	public static final String PREF_KEY_SECRET = "oauth_token_secret";
}
