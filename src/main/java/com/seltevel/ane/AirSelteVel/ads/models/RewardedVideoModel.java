/*
 * Builds a rewarded video model from VAST: it reads the duration and the first video media file's
 * declared size, then downloads that video and the first image one after the other, inside the
 * constructor.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

public class RewardedVideoModel extends AdBaseModel
{
	public int video_width;
	public int video_height;

	private String video_link;
	private int video_duration;

	public RewardedVideoModel(Context _context, VASTModel _vast_model, int _speed)
	{
		readVAST(_context, _vast_model, _speed);
		video_duration = VAST_Model.getDuration();

		MediaFile _video = getMediaFile("video/");
		// Without a video media file the size fields stay 0 and download(null) leaves video_link
		// null.
		if(_video != null)
		{
			video_width = _video.getWidth();
			video_height = _video.getHeight();
		}
		video_link = download(_video);
		image_link = download(getMediaFile("image/"));
	}

	public String getVideoLink()
	{
		return video_link;
	}

	// In milliseconds
	public int getVideoDuration()
	{
		return video_duration;
	}
}
