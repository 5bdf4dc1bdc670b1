// Stand-in for AppLovin's MAX SDK (an ad service the registry doesn't serve): the type alone.
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
}
