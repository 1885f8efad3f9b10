/*
 * Collects match actions from a SAX parse into a list of MatchDetailsItem. Each Action start tag
 * creates an item, adds it at once, and makes it the target of the field elements that follow.
 * startElement turns on text capture for the known field tags, characters accumulates their text,
 * and endElement copies that text into the current item. After the parse, getItems and
 * socketTimedout append marker items with negative ids, so the list's last item carries a status
 * id.
 */
package galreTix.Main.matches.feed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.matches.vo.MatchDetailsItem;

/**
 *We use this class for handling and grouping 
 *match events
 *
 *
 */
public class MatchActionsHandler extends DefaultHandler {
	/**
	 * Text of the field element currently open; a fresh builder replaces it at each field start
	 * tag.
	 */
	StringBuilder elementValue = null;
	/**
	 * True only between a field start tag and the next end tag, so text outside field elements is
	 * dropped.
	 */
	boolean editing = false;
	/**
	 * Item created by the latest Action tag; every field value is written into it.
	 */
	MatchDetailsItem action = null;
	private ArrayList<MatchDetailsItem> itemsList = new ArrayList<MatchDetailsItem>();

	public MatchActionsHandler() {
		super();
	}
	/**
	 * Each call appends another marker, so it is meant to be read once per parse.
	 */
	public ArrayList<MatchDetailsItem> getItems() {
		// Appends a marker item: -2 when nothing was parsed, -5 otherwise
		if (itemsList.isEmpty()) {
			MatchDetailsItem item = new MatchDetailsItem();
			item._id = -2;
			itemsList.add(item);
		} else {
			MatchDetailsItem item = new MatchDetailsItem();
			item._id = -5;
			itemsList.add(item);
		}
		return itemsList;
	}

	public void socketTimedout() {
			MatchDetailsItem item = new MatchDetailsItem();
			// Marks a timed-out download; because it is added before getItems runs, getItems will
			// also append -5.
			item._id = -1;
			itemsList.add(item);

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
			if (localName.equals("Action")) {
				action = new MatchDetailsItem();
				// Added on the start tag, so the list keeps feed order and the fields set later
				// change this same object.
				itemsList.add(action);
			}

			else if (localName.equals("Actionname")
					|| localName.equals("Playername")
					|| localName.equals("Minute") || localName.equals("TeamName")
					|| localName.equals("ActionNameIcon") || localName.equals("TeamLogo")) {
				editing = true;
				elementValue = new StringBuilder("");
			}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Reset on every end tag, so only text directly inside a field element is captured.
		editing = false;
		if (localName.equals("Actionname")) {

			action.actionName=(elementValue.toString());

		} else if (localName.equals("Playername")) {

			action.playerName=(elementValue.toString());

		} else if (localName.equals("Minute")) {

			action.minute=(elementValue.toString());

		} else if (localName.equals("TeamName")) {

			action.teamName=(elementValue.toString());

		} else if (localName.equals("TeamLogo")) {

			action.teamLogo=(elementValue.toString());

		}else if (localName.equals("ActionNameIcon")){
			try {
				// The value is trimmed first, so ' 12 ' still parses to 12.
				action.actionIconId=(Integer.parseInt(elementValue.toString().trim()));
			} catch (NumberFormatException e) {
				// An empty or non-numeric icon id leaves actionIconId at 0, an id with no icon.
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (editing && elementValue != null) {
			// A parser may deliver one text node over several calls, so chunks are appended rather
			// than assigned.
			elementValue.append(ch, start, length);
		}
	}
}
