/*
 * SAX handler that builds one TourVO per Tour element and fills it from the text of the TourName,
 * TourID, TourLogo, TourType and IsStanding children. Text is collected into elementValue only
 * between a field's start and its end.
 */
package galreTix.Main.tours.feed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.tours.vo.TourVO;

public class ToursHandler extends DefaultHandler {
	private ArrayList<TourVO> itemsList = new ArrayList<TourVO>();
	/**
	 * editing is true only from a field's start element until the next end element of any kind.
	 */
	StringBuilder elementValue = null;
	boolean editing = false;
	/**
	 * The most recent Tour; field values are written into it, so a field before any Tour element
	 * would find it null.
	 */
	TourVO item = null;

	public ArrayList<TourVO> getItems() {
		// For example, three parsed tours give four items, the last with _id -5; an empty or
		// timed-out list gets no ad row.
		if (itemsList.size() > 0 && itemsList.get(0)._id != -1) {
			// ad placeholder row
			TourVO vo = new TourVO();
			vo._id = -5;
			itemsList.add(vo);
		}
		return itemsList;
	}
	public void socketTimedout() {
		// marker item for a timed-out request
		TourVO vo = new TourVO();
		vo._id = -1;
		itemsList.add(vo);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals("Tour")) {
			item = new TourVO();
			itemsList.add(item);
		}
		else if (localName.equals("TourName")
			   || localName.equals("TourID")
			   || localName.equals("TourLogo")
			   || localName.equals("TourType")
			   || localName.equals("IsStanding")
			   ) {
			editing = true;
			elementValue = new StringBuilder("");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		editing = false;

		if (localName.equals("TourName")) {
			item.tourName = elementValue.toString();
		}
		else if (localName.equals("TourID")) {
			// Integer.valueOf parses the whole collected text, so it must be a plain decimal
			// number.
			item.tourId = Integer.valueOf(elementValue.toString());
		}
		else if (localName.equals("TourLogo")) {
			item.tourLogo = elementValue.toString();
		}
		else if (localName.equals("TourType")) {
			item.tourType = Integer.valueOf(elementValue.toString());
		}
		else if (localName.equals("IsStanding")) {
			item.isStanding = Boolean.valueOf(elementValue.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (editing) {
			// SAX may split one text node across several calls, so the pieces are appended.
			if (elementValue != null)
				elementValue.append(ch, start, length);
		}
	}
}
