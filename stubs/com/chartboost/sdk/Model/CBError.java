// Stand-in for the Chartboost SDK (an ad service, not rebuilt): the errors its delegate is told of.
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { URI_INVALID }
}
