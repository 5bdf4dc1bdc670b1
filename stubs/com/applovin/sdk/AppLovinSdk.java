// Stand-in for AppLovin's MAX SDK (an ad service the registry doesn't serve): what this app calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk
{
	private static final AppLovinSdk instance = new AppLovinSdk();
	
	public interface SdkInitializationListener
	{
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}
	
	public static AppLovinSdk getInstance(Context context) { return instance; }
	
	/** Answers later on the main thread. */
	public void initializeSdk(SdkInitializationListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
	}
}
