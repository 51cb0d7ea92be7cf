package com.seltevel.ane.AirSelteVel.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// Lends the image ShareImage shares (content://PACKAGE.AirSelteVel.share/PATH) to the app chosen for it, read only.
// Not exported: an app reads only the content URI it is granted.
public class ShareImageProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		// Nothing to set up, since each file is opened on request.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri _uri, String _mode) throws FileNotFoundException
	{
		// The URI path is the file path itself. The file is opened read only, whatever mode is
		// asked for.
		return ParcelFileDescriptor.open(new File(_uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri _uri)
	{
		// Every file is reported as an image, with no particular subtype.
		return "image/*";
	}

	/**
	 * This provider serves files only, so query, insert, delete and update touch no rows.
	 */
	@Override
	public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _selection_args, String _sort_order)
	{
		return null;
	}

	@Override
	public Uri insert(Uri _uri, ContentValues _values)
	{
		return null;
	}

	@Override
	public int delete(Uri _uri, String _selection, String[] _selection_args)
	{
		return 0;
	}

	@Override
	public int update(Uri _uri, ContentValues _values, String _selection, String[] _selection_args)
	{
		return 0;
	}
}
