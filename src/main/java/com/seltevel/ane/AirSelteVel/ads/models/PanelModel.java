/*
 * Builds a JSON description of a panel ad from a VAST model when the object is constructed, and
 * keeps it as a string together with a random five-character id. The constructor copies the
 * click-through links and the event tracker from the VAST model into inherited fields. It then
 * serializes the id, plus one object per media file (size, width, height, url), into json_string,
 * which getPanelJSON returns. If serialization throws, json_string stays empty.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelModel extends AdBaseModel
{
	
	/**
	 * Alphabet for generated ids: ten digits plus upper- and lower-case letters, 62 characters in
	 * all.
	 */
	private final static String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * Assigned once in the constructor and also written into the JSON under "id".
	 */
	private String model_id;
	private String json_string;
	
	
	public PanelModel(Context _context,VASTModel _vast_model, int _speed)
	{
		// Set before the try block so that a JSONException leaves an empty string rather than
		// null.
		json_string = "";
		model_id = generateID(5);
		VAST_Model = _vast_model;
		context = _context;
		connection_speed_limit = _speed;
		
		click_through = VAST_Model.getClickThroughLink();
		click_through_alternative = VAST_Model.getClickThroughAlternativeLink();
		tracker = VAST_Model.getEventTracker();
		
		ArrayList<MediaFile> _media_files = VAST_Model.getMediaFiles();		
		JSONObject _panel_message = new JSONObject();
		
		try {
			_panel_message.put("id",model_id);
			// Each media file that serializes becomes one element of the "media_files" array.
			_panel_message.put("media_files",getMediaFileJSON(_media_files));
			json_string = _panel_message.toString();
		} catch (JSONException e) {
			
		}
		

		
		Logger.d("TutoAds", json_string);
	}
	
	public String getID()
	{
		return model_id;
	}
	
	public String getPanelJSON()
	{
		return json_string;
	}	
	
	private String generateID(int _length)
	{
        StringBuilder _builder = new StringBuilder(_length);
        for(int i = 0; i < _length; i++) 
        {
        	// Math.random() is in [0,1), so the product truncates to an index from 0 to 61; for
        	// example 0.5 * 62 = 31 picks 'V'.
        	_builder.append(CHAR_SEQUENCE.charAt((int) (Math.random() * CHAR_SEQUENCE.length())));
        }
	    return _builder.toString();	
	}
	
	private JSONArray getMediaFileJSON(ArrayList<MediaFile> _media_files)
	{
		JSONArray _media_files_json = new JSONArray();
		
		for(int i=0;i<_media_files.size();i++)
		{
			JSONObject _media_file = new JSONObject();
			// The try is per element, so a file whose fields fail to serialize is left out while
			// the others are still added.
			try 
			{
				_media_file.put("size", _media_files.get(i).getSize());
				_media_file.put("width", _media_files.get(i).getWidth());
				_media_file.put("height", _media_files.get(i).getHeight());
				_media_file.put("url", _media_files.get(i).getLinkToFile());
			
				_media_files_json.put(_media_file);
			} 
			catch (JSONException e) 
			{
				
			}

		}
		
		return _media_files_json; 		
	}
	
}
