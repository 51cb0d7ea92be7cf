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
			_share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(_args[0].getAsString())));
			_context.getActivity().startActivity(Intent.createChooser(_share, "Share"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
