/*
 * Callback through which a calendar feed task returns matches grouped by tournament, together with
 * its feed id.
 */
package galreTix.Main.calendar.feed;

import java.util.ArrayList;
import java.util.HashMap;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;

public interface CalendarFeedListener {
    void processFeedResult(HashMap<TourVO, ArrayList<MatchVO>> items, String feedId);
}
