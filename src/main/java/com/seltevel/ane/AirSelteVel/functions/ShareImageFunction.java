/*
 * Native function that opens the system share chooser for the image file at the path in the first
 * argument. It builds a content URI served by ShareImageProvider and grants read access to
 * whichever app the user picks. Failures are printed, and the call returns null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class ShareImageFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			Intent _share = new Intent(Intent.ACTION_SEND);
			_share.setType("image/*");
			// Lent by ShareImageProvider: a file URI is refused from Android 7 on
			String _authority = _context.getActivity().getPackageName() + ".AirSelteVel.share";
			// ShareImageProvider opens the URI's path as a file, so the path must be the absolute
			// file path. A relative argument is first resolved against the process's working
			// directory.
			_share.putExtra(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(_authority).path(new File(_args[0].getAsString()).getAbsolutePath()).build());
			// Without this grant, the chosen app could not read from the provider, because the
			// provider is not exported.
			_share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			_context.getActivity().startActivity(Intent.createChooser(_share, "Share"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
