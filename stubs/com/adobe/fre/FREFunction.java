// Stand-in for the Adobe AIR runtime's extension API: a native function ActionScript calls by name.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call(FREContext _context, FREObject[] _args);
}
