/*
 * Builds an interstitial model by reading the VAST links and tracker, then downloading the first
 * image media file so that image_link holds its local path.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

public class InterstitialModel extends AdBaseModel
{
	public InterstitialModel(Context _context, VASTModel _vast_model, int _speed)
	{
		readVAST(_context, _vast_model, _speed);
		image_link = download(getMediaFile("image/"));
	}
}
