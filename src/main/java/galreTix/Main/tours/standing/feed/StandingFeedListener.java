/*
 * Receives the standings task's groups, or null after a timeout, together with its feed id.
 */
package galreTix.Main.tours.standing.feed;

import java.util.ArrayList;

import galreTix.Main.tours.standing.vo.GroupVO;

public interface StandingFeedListener {
	
	public void processFeedResult(ArrayList<GroupVO> groups, String feedId);
}
