package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.EventTracker;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class AdBaseModel
{
	public VASTModel VAST_Model;
	public EventTracker tracker;
	public String load_link;

	protected Context context;
	protected int connection_speed_limit;
	protected String click_through;
	protected String click_through_alternative;
	protected String image_link;
	// A panel downloads nothing: releasing it deletes no file
	protected String playable_link = "";

	protected void readVAST(Context _context, VASTModel _vast_model, int _speed)
	{
		VAST_Model = _vast_model;
		context = _context;
		connection_speed_limit = _speed;

		click_through = VAST_Model.getClickThroughLink();
		click_through_alternative = VAST_Model.getClickThroughAlternativeLink();
		tracker = VAST_Model.getEventTracker();
	}

	public String getClickThroughLink()
	{
		return click_through;
	}

	public String getClickThroughAlternativeLink()
	{
		return click_through_alternative;
	}

	public String getImageLink()
	{
		return image_link;
	}

	public String getPlayableLink()
	{
		return playable_link;
	}

	// The first of the VAST's media files whose MIME type starts so, or null
	protected MediaFile getMediaFile(String _type)
	{
		for(MediaFile _media : VAST_Model.getMediaFiles())
		{
			if(_media.getType().startsWith(_type))
			{
				return _media;
			}
		}
		return null;
	}

	// Downloads a media file into the external cache's "Adolf" folder and gives its path (null for no media file).
	// A download that averages slower than the connection speed limit (kB/s) is given up and its file deleted.
	protected String download(MediaFile _media)
	{
		if(_media == null)
		{
			return null;
		}

		String _link = _media.getLinkToFile();
		File _folder = new File(context.getExternalCacheDir(), "Adolf");
		_folder.mkdirs();
		File _file = new File(_folder, System.nanoTime() + "_" + _link.substring(_link.lastIndexOf('/') + 1));

		try (InputStream _input = new URL(_link).openStream(); OutputStream _output = new FileOutputStream(_file))
		{
			byte[] _buffer = new byte[8192];
			long _bytes = 0;
			long _start = System.nanoTime();
			int _read = 0;
			boolean _too_slow = false;

			while(_read >= 0 && !_too_slow)
			{
				_read = _input.read(_buffer);
				if(_read > 0)
				{
					_output.write(_buffer, 0, _read);
					_bytes += _read;
				}
				// Bytes per millisecond are kB/s: judged when the download ends, or once it has run a second
				long _elapsed = System.nanoTime() - _start;
				_too_slow = (_read < 0 || _elapsed > 1000000000L) && _bytes * 1000000.0 / _elapsed < connection_speed_limit;
			}

			if(_too_slow)
			{
				Logger.d("TutoAds", "Download slower than " + connection_speed_limit + " kB/s given up: " + _link);
				_file.delete();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			_file.delete();
		}
		return _file.getAbsolutePath();
	}
}
