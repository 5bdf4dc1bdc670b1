// Stand-in for AppLovin's MAX SDK (an ad service the registry doesn't serve): a loaded ad.
package com.applovin.mediation;

public class MaxAd
{
	private final String adUnitId;
	
	public MaxAd(String adUnitId) { this.adUnitId = adUnitId; }
	
	public String getAdUnitId() { return adUnitId; }
	
	/** The stand-in serves its ads itself. */
	public String getNetworkName() { return "AppLovin"; }
}
