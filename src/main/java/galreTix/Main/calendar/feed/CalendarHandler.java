/*
 * A SAX handler that turns the match feed into a map from each tournament to its list of matches.
 * A Tour element creates a tournament and an empty list and puts them into the map at once. Each
 * later match element is added to that latest list. Text is collected only for a known set of leaf
 * elements. startElement opens a fresh buffer, characters appends to it, and endElement copies it
 * into the current tour or match. HashMap iteration order is unspecified, so the map does not keep
 * the feed's tournament order.
 */
package galreTix.Main.calendar.feed;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;

public class CalendarHandler extends DefaultHandler {
    /**
     * This is the list of the most recent Tour. The feed must open a Tour before its first match,
     * because matches is null until then.
     */
    ArrayList<MatchVO> matches;
    StringBuilder elementValue = null;
    /**
     * True only between the start and end of a collected leaf element, so whitespace between
     * elements is not gathered.
     */
    boolean editing = false;
    MatchVO match = null;
    TourVO tour = null;

    private HashMap<TourVO, ArrayList<MatchVO>> itemsList = new HashMap<>();

    public HashMap<TourVO, ArrayList<MatchVO>> getItems() {
        return itemsList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("Tour")) {
            tour = new TourVO();
            matches = new ArrayList<>();
            // The list is stored before any match is parsed. Matches added later reach the map
            // through this same reference.
            itemsList.put(tour, matches);
        } else if (localName.equals("match")) {
            match = new MatchVO();
            // A match is linked to its tour when its closing tag is reached, not here.
            matches.add(match);
        } else if (localName.equals("TourID") || localName.equals("TourName") || localName.equals("Matchid") || localName.equals("timestamp") || localName.equals("team1") || localName.equals("team2") || localName.equals("team1logo") || localName.equals("team2logo") || localName.equals("Team1Score") || localName.equals("Team2Score") || localName.equals("Details") || localName.equals("isLive")) {
            editing = true;
            elementValue = new StringBuilder("");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Cleared first, so text after any closing tag is ignored until the next collected element
        // opens.
        editing = false;
        if (localName.equals("TourID")) {
            if (tour != null) {
                // Integer.valueOf throws NumberFormatException if the text is not a plain integer,
                // and that exception is not a SAXException.
                tour.tourId = Integer.valueOf(elementValue.toString());
            }
        } else if (localName.equals("TourName")) {
            if (tour != null) {
                tour.tourName = elementValue.toString();
            }
        } else if (localName.equals("Matchid")) {
            if (match != null) {
                match.matchId = Integer.valueOf(elementValue.toString());
            }
        } else if (localName.equals("timestamp")) {
            if (match != null) {
                match.date = elementValue.toString();
            }
        } else if (localName.equals("team1")) {
            if (match != null) {
                match.team1 = elementValue.toString();
            }
        } else if (localName.equals("team2")) {
            if (match != null) {
                match.team2 = elementValue.toString();
            }
        } else if (localName.equals("team1logo")) {
            if (match != null) {
                match.team1Logo = elementValue.toString();
            }
        } else if (localName.equals("team2logo")) {
            if (match != null) {
                match.team2Logo = elementValue.toString();
            }
        } else if (localName.equals("Team1Score")) {
            if (match != null) {
                match.team1Score = elementValue.toString();
            }
        } else if (localName.equals("Team2Score")) {
            if (match != null) {
                match.team2Score = elementValue.toString();
            }
        } else if (localName.equals("isLive")) {
            if (match != null) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // including an empty one, gives false.
                match.isLive = Boolean.valueOf(elementValue.toString());
            }
        } else if (localName.equals("Details")) {
            if (match != null) {
                // The Details text is stored as the match's sharing URL.
                match.sharingUrl = elementValue.toString();
            }
        } else if (localName.equals("match")) {
            if (tour != null) {
                // On the closing match tag, the match is pointed back at the tour that encloses
                // it.
                match.tour = tour;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several chunks, so each call appends instead of
        // replacing.
        if (editing && elementValue != null) {
            elementValue.append(ch, start, length);
        }
    }
}
