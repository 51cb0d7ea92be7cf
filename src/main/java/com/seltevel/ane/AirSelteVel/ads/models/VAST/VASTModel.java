/*
 * Reads fields out of a parsed VAST DOM. Each lookup searches the whole document by tag name and
 * takes the first match, so with several ads or creatives the earliest one in document order wins.
 * Text values are trimmed, and a missing element gives null text, while the id and duration
 * getters throw on missing or non-numeric values.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The ad server's answer, a VAST 3.0 document: no <Ad> is no fill
public class VASTModel
{
	private Document document;

	public VASTModel(Document _document)
	{
		document = _document;
	}

	public boolean failedToFill()
	{
		return document.getElementsByTagName("Ad").getLength() == 0;
	}

	public String getVastString()
	{
		try
		{
			StringWriter _writer = new StringWriter();
			// A Transformer made with no stylesheet copies the DOM out unchanged as XML text; any
			// failure gives null.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(_writer));
			return _writer.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public int getCampaignId()
	{
		// parseInt throws NumberFormatException when the id attribute is absent or not an integer.
		return Integer.parseInt(getElement("Ad").getAttribute("id"));
	}

	public int getCreativeId()
	{
		return Integer.parseInt(getElement("Creative").getAttribute("id"));
	}

	public String getBundleId()
	{
		return getExtension("bundle_id");
	}

	public String getClickThroughLink()
	{
		return getText("ClickThrough");
	}

	public String getClickThroughAlternativeLink()
	{
		return getExtension("click_through_alternative");
	}

	// The video's length, HH:MM:SS(.mmm), in milliseconds
	public int getDuration()
	{
		String[] _parts = getText("Duration").split(":");
		// Example: "00:01:30.5" splits into 0, 1 and 30.5, giving (0 + 60 + 30.5) * 1000 = 90500
		// ms; "01:02:03" gives 3723000.
		return (int) ((Integer.parseInt(_parts[0]) * 3600 + Integer.parseInt(_parts[1]) * 60 + Double.parseDouble(_parts[2])) * 1000);
	}

	public EventTracker getEventTracker()
	{
		EventTracker _tracker = new EventTracker();
		// The fixed tags are added before any Tracking element, and addEventLink keeps the first
		// link per name and skips nulls, so a missing tag adds nothing and a Tracking event of the
		// same name can't replace these.
		_tracker.addEventLink("base_ad_impression", getText("Impression"));
		_tracker.addEventLink("base_ad_click", getText("ClickTracking"));
		_tracker.addEventLink("base_ad_error", getText("Error"));

		NodeList _trackings = document.getElementsByTagName("Tracking");
		for(int i=0;i<_trackings.getLength();i++)
		{
			Element _tracking = (Element) _trackings.item(i);
			// Keyed by the event attribute exactly as written; for repeated events only the first
			// link is kept.
			_tracker.addEventLink(_tracking.getAttribute("event"), _tracking.getTextContent().trim());
		}
		return _tracker;
	}

	public ArrayList<MediaFile> getMediaFiles()
	{
		ArrayList<MediaFile> _media_files = new ArrayList<MediaFile>();

		NodeList _nodes = document.getElementsByTagName("MediaFile");
		for(int i=0;i<_nodes.getLength();i++)
		{
			Element _media = (Element) _nodes.item(i);
			// width, height and size must be integer attributes: a missing or non-numeric one
			// throws and aborts the whole list.
			_media_files.add(new MediaFile(_media.getAttribute("type"), Integer.parseInt(_media.getAttribute("width")),
					Integer.parseInt(_media.getAttribute("height")), Integer.parseInt(_media.getAttribute("size")), _media.getTextContent().trim()));
		}
		return _media_files;
	}

	private Element getElement(String _tag)
	{
		// Null when the tag is absent, because item(0) on an empty NodeList returns null.
		return (Element) document.getElementsByTagName(_tag).item(0);
	}

	private String getText(String _tag)
	{
		Element _element = getElement(_tag);
		return _element == null ? null : _element.getTextContent().trim();
	}

	private String getExtension(String _type)
	{
		NodeList _extensions = document.getElementsByTagName("Extension");
		for(int i=0;i<_extensions.getLength();i++)
		{
			Element _extension = (Element) _extensions.item(i);
			// The first Extension whose type matches wins; getTextContent flattens any nested
			// markup into plain text.
			if(_type.equals(_extension.getAttribute("type")))
			{
				return _extension.getTextContent().trim();
			}
		}
		return null;
	}
}
