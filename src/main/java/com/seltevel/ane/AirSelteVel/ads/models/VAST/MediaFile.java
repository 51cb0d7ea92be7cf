/*
 * Immutable record of one VAST media file: its MIME type, declared width, height and size, and the
 * link to fetch it, as VASTModel.getMediaFiles fills them from the element's attributes and
 * trimmed text.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

public class MediaFile
{
	private String type;
	private int width;
	private int height;
	private int size;
	private String link_to_file;

	public MediaFile(String _type, int _width, int _height, int _size, String _link_to_file)
	{
		type = _type;
		width = _width;
		height = _height;
		size = _size;
		link_to_file = _link_to_file;
	}

	public String getType()
	{
		return type;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getSize()
	{
		return size;
	}

	public String getLinkToFile()
	{
		return link_to_file;
	}
}
