// Stand-in for AppLovin's MAX SDK (an ad service the registry doesn't serve): why a load or display failed.
package com.applovin.mediation;

public class MaxError
{
	private final int code;
	private final String message;
	private final String adLoadFailureInfo;
	
	public MaxError(int code, String message, String adLoadFailureInfo)
	{
		this.code = code;
		this.message = message;
		this.adLoadFailureInfo = adLoadFailureInfo;
	}
	
	public int getCode() { return code; }
	
	public String getMessage() { return message; }
	
	public String getAdLoadFailureInfo() { return adLoadFailureInfo; }
}
