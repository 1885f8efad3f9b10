/*
 * Callback receiving matches grouped by tour, or null after a failed download, with the feed id.
 */
package galreTix.Main.matches.feed;

import java.util.ArrayList;
import java.util.HashMap;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.vo.TourVO;

public interface MatchesFeedListener {
	public void processFeedResult(HashMap<TourVO, ArrayList<MatchVO>> items, String feedId);
}
