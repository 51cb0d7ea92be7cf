/*
 * Native extension entry point: each createContext call builds a fresh LibraryContext and stores
 * it in the public static context field, and dispose sets that field back to null.
 */
package com.miratra.ads.chartboost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Main implements FREExtension
{
    public static FREContext context;

    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String _type)
    {
        context = new LibraryContext();
        return context;
    }

    @Override
    public void dispose()
    {
        context = null;
    }
}
