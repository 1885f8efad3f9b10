/*
 * Callback through which a finished feed task hands its parsed items and feed id back.
 */
package galreTix.Main.tours.feed;

import java.util.ArrayList;

import galreTix.Main.tours.vo.TourVO;

public interface ToursFeedListener {
	void processFeedResult(ArrayList<TourVO> itemsList, String feedId);
}
