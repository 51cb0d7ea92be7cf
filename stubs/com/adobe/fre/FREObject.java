// Stand-in for the Adobe AIR runtime's extension API: an ActionScript value handed across the bridge.
package com.adobe.fre;

/**
 * Wraps a plain Java value, so a getter of the wrong type throws ClassCastException here, not
 * AIR's FRETypeMismatchException.
 */
public class FREObject
{
    private final Object value;

    private FREObject(Object _value)
    {
        value = _value;
    }

    public static FREObject newObject(String _value) throws Exception
    {
        return new FREObject(_value);
    }

    public static FREObject newObject(boolean _value) throws Exception
    {
        return new FREObject(_value);
    }

    public static FREObject newObject(int _value) throws Exception
    {
        return new FREObject(_value);
    }

    public String getAsString() throws Exception
    {
        return (String) value;
    }

    public boolean getAsBool() throws Exception
    {
        return (Boolean) value;
    }

    public int getAsInt() throws Exception
    {
        return (Integer) value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
