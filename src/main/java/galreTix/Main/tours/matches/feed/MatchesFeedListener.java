/*
 * Callback through which MatchesFeedTask hands a fragment the parsed rounds with their matches, or
 * null, plus the caller's feed id.
 */
package galreTix.Main.tours.matches.feed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.tours.matches.vo.RoundVO;

public interface MatchesFeedListener {
	public void processFeedResult(LinkedHashMap<RoundVO, ArrayList<MatchVO>> map, String feedId);
}
