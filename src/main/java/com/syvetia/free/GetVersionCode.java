package com.syvetia.free;

/**
 * Prints the application version code.
 */
public class GetVersionCode
{
    public static void main(String[] args)
    {
        // The only output is this literal, so a reader of it gets exactly this string.
        System.out.println("1.0.3");
    }
}
