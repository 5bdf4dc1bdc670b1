// Stand-in for AppLovin's MAX SDK (an ad service the registry doesn't serve): its store of the user's consent.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings
{
	private static final String CONSENT = "has_user_consent";
	
	public static void setHasUserConsent(boolean hasUserConsent, Context context) { store(context).edit().putBoolean(CONSENT, hasUserConsent).apply(); }
	
	public static boolean isUserConsentSet(Context context) { return store(context).contains(CONSENT); }
	
	public static boolean hasUserConsent(Context context) { return store(context).getBoolean(CONSENT, false); }
	
	private static SharedPreferences store(Context context) { return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE); }
}
