/*
 * Collects one VideoItem for each Video element in the feed, filling its url from the src
 * attribute inside Embed text and its title and thumbnail from their element text. SAX callbacks
 * share the current item, an editing flag and a text buffer, while the task asks for the result
 * through getItems.
 */
package galreTix.Main.videos.feed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.videos.vo.VideoItem;

public class VideoHandler extends DefaultHandler {
	StringBuilder elementValue = null;
	boolean editing = false;
	VideoItem item = null;
	private ArrayList<VideoItem> itemsList = new ArrayList<VideoItem>();

	/**
	 * Each call appends one sentinel: -2 when nothing was collected, otherwise -5 after the real
	 * items; a timeout's -1 marker is returned alone.
	 */
	public ArrayList<VideoItem> getItems() {
		if (itemsList.isEmpty()) { // No items found
			VideoItem item = new VideoItem();
			item._id = -2;
			itemsList.add(item);
		} else if (itemsList.get(0)._id != -1) {
			VideoItem item = new VideoItem();
			item._id = -5;
			itemsList.add(item);
		}
		return itemsList;
	}

	public void socketTimedout() {
		VideoItem item = new VideoItem();
		item._id = -1;
		itemsList.add(item);
	}

	@Override
	public void startElement(String uri, String lName, String qName, Attributes attributes) throws SAXException {
		// The item is added to the list at once, so later field elements fill it in place.
		if (lName.equals("Video")) {
			item = new VideoItem();
			itemsList.add(item);
		} else if (lName.equals("Embed") || lName.equals("Title") || lName.equals("Thumbnail")) {
			editing = true;
			// Each field gets a fresh buffer, because its text may arrive over several characters
			// calls.
			elementValue = new StringBuilder("");
		}
	}

	@Override
	public void endElement(String uri, String lName, String qName) throws SAXException {
		// Reset on every end tag, so text after a field closes is never appended.
		editing = false;
		// Fields before the first Video element have no item to fill and are dropped.
		if (item == null) {
			return;
		}
		if (lName.equals("Embed")) {

			// Adding 5 skips past src= and its opening quote: in src="//h/v" the start lands on
			// the first slash. The end is the next double quote, or a single quote if there is
			// none.
			int start = elementValue.indexOf("src=") + 5;
			int end = elementValue.indexOf("\"", start);
			if (end == -1) {
				end = elementValue.indexOf("'", start);
			}
			// If start or end is out of range, the exception is printed and url keeps its earlier
			// value.
			try {
				item.url = elementValue.substring(start, end);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (item != null && item.url != null) {
				if (item.url.indexOf("//") == 0) {
					item.url = "http:" + item.url;
				}
			}
		} else if (lName.equals("Title")) {
			item.title = elementValue.toString();
		} else if (lName.equals("Thumbnail")) {
			item.thumbnail = elementValue.toString();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (editing) {
			if (elementValue != null) {
				elementValue.append(ch, start, length);
			}
		}
	}

}
