/*
 * Callback that receives the parsed match actions together with their match id.
 */
package galreTix.Main.matches.feed;

import java.util.ArrayList;

import galreTix.Main.matches.vo.MatchDetailsItem;

public interface MatchActionsFeedListener {
	public void processFeedResult(ArrayList<MatchDetailsItem> actions, String matchId);
}
