/*
 * Builds a playable ad model: a random id, the VAST links and tracker, and a local copy of the
 * first application/zip media file. generateModelJSON then packs these into text so they can be
 * handed across the extension boundary.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayableModel extends AdBaseModel
{
	private String model_id;

	public PlayableModel(Context _context, VASTModel _vast_model, int _speed)
	{
		// A fresh random id per instance, so two models built from the same VAST still differ.
		model_id = UUID.randomUUID().toString();
		readVAST(_context, _vast_model, _speed);
		// Replaces the empty default with the downloaded zip's path, or null when the VAST has no
		// zip media file.
		playable_link = download(getMediaFile("application/zip"));
	}

	public String getID()
	{
		return model_id;
	}

	// The id, the zip's path and the click links, as JSON text: null on a JSONException
	public String generateModelJSON()
	{
		try
		{
			JSONObject _model = new JSONObject();
			_model.put("id", model_id);
			_model.put("playable_link", playable_link);
			_model.put("click_through", click_through);
			_model.put("click_through_alternative", click_through_alternative);
			return _model.toString();
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
