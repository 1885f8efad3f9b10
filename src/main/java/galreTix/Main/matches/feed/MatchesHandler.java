/*
 * Builds a map from each tour to its matches during a SAX parse. A Tour start tag creates the
 * TourVO and a new list and stores the pair in the map right away. Each match start tag appends a
 * new MatchVO to the latest tour's list. Field tags switch on text capture, characters accumulates
 * the text, and endElement converts it into the current tour or match; a match's end tag links it
 * back to its tour. The map is a HashMap, so tours come back in no defined order.
 */
package galreTix.Main.matches.feed;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;

/**
 * We use this class for handling and grouping those matches with their
 * corresponding tours
 * 
 * 
 */
public class MatchesHandler extends DefaultHandler {
	/**
	 * List of the most recent Tour; it is the same object stored in itemsList, so appends show up
	 * in the map.
	 */
	ArrayList<MatchVO> matches;
	StringBuilder elementValue = null;
	boolean editing = false;
	/**
	 * match and tour receive field values; each stays set until the next match or Tour start tag
	 * replaces it.
	 */
	MatchVO match = null;
	TourVO tour = null;
	private HashMap<TourVO, ArrayList<MatchVO>> itemsList = new HashMap<TourVO, ArrayList<MatchVO>>();

	public HashMap<TourVO, ArrayList<MatchVO>> getItems() {
		return itemsList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("Tour")) {
			tour = new TourVO();
			matches = new ArrayList<MatchVO>();
			// Stored while still empty; later matches and the tour's fields are filled into these
			// same objects.
			itemsList.put(tour, matches);
		} else if (localName.equals("match")) {
			match = new MatchVO();
			// Relies on a preceding Tour tag, since matches stays null until one is seen.
			matches.add(match);
		} else if (localName.equals("TourID") || localName.equals("TourName")
				|| localName.equals("Matchid") || localName.equals("timestamp")
				|| localName.equals("team1") || localName.equals("team2")
				|| localName.equals("team1logo")
				|| localName.equals("team2logo")
				|| localName.equals("Team1Score")
				|| localName.equals("Team2Score") || localName.equals("isLive")
				|| localName.equals("isPenalty")
				|| localName.equals("Team1Penalty")
				|| localName.equals("Details")
				|| localName.equals("Team2Penalty")) {
			editing = true;
			elementValue = new StringBuilder("");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared on every end tag, so only text directly inside a field element is captured.
		editing = false;
		// Integer.valueOf does not trim, so ' 3' or an empty value throws NumberFormatException,
		// which MatchesFeedTask turns into a null result.
		if (localName.equals("TourID")) {
			if (tour != null)
				tour.tourId = Integer.valueOf(elementValue.toString());
		} else if (localName.equals("TourName")) {
			if (tour != null)
				tour.tourName = elementValue.toString();
		} else if (localName.equals("Matchid")) {
			if (match != null)
				match.matchId = Integer.valueOf(elementValue.toString());
		} else if (localName.equals("timestamp")) {
			if (match != null)
				match.date = elementValue.toString();
		} else if (localName.equals("team1")) {
			if (match != null)
				match.team1 = elementValue.toString();
		} else if (localName.equals("team2")) {
			if (match != null)
				match.team2 = elementValue.toString();
		} else if (localName.equals("team1logo")) {
			if (match != null)
				match.team1Logo = elementValue.toString();
		} else if (localName.equals("team2logo")) {
			if (match != null)
				match.team2Logo = elementValue.toString();
		} else if (localName.equals("Team1Score")) {
			if (match != null)
				match.team1Score = elementValue.toString();
		} else if (localName.equals("Team2Score")) {
			if (match != null)
				match.team2Score = elementValue.toString();
		} else if (localName.equals("isLive")) {
			// Boolean.valueOf gives true only for 'true' in any letter case, so '1' or 'yes'
			// become false.
			if (match != null)
				match.isLive = Boolean.valueOf(elementValue.toString());
		} else if (localName.equals("isPenalty")) {
			if (match != null)
				match.isPenalty = Boolean.valueOf(elementValue.toString());
		} else if (localName.equals("Team1Penalty")) {
			if (match != null)
				match.team1Penalty = Integer.valueOf(elementValue.toString());
		} else if (localName.equals("Team2Penalty")) {
			if (match != null)
				match.team2Penalty = Integer.valueOf(elementValue.toString());
		} else if (localName.equals("Details")) {
			if (match != null)
				match.sharingUrl = elementValue.toString();
		} else if (localName.equals("match")) {
			// Links each finished match to the tour it was listed under.
			if (tour != null) {
				match.tour = tour;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (editing && elementValue != null) {
			// Text can arrive in several chunks, so it is appended until the end tag.
			elementValue.append(ch, start, length);
		}
	}
}
