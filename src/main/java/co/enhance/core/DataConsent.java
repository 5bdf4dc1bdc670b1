/*
 * Consent states and consent kinds that ad adapters report.
 */
package co.enhance.core;

public class DataConsent
{
	public enum Status
	{
		Unknown, OptedIn, OptedOut
	}
	
	public enum Type
	{
		API
	}
}
