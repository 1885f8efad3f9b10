/*
 * Receives the scorers task's parsed list, or null after a timeout, together with its feed id.
 */
package galreTix.Main.tours.scorers.feed;

import java.util.ArrayList;

import galreTix.Main.tours.scorers.vo.ScorerVO;

public interface ScorersFeedListener {
		
	public void processFeedResult(ArrayList<ScorerVO> scorers, String feedId);
}
