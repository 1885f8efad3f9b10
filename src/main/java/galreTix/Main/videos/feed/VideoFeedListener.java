/*
 * Receives a feed's parsed video items along with that feed's id.
 */
package galreTix.Main.videos.feed;

import java.util.ArrayList;

import galreTix.Main.videos.vo.VideoItem;

public interface VideoFeedListener {
	public void processFeedResult(ArrayList<VideoItem> videoItems, String feedId);
}
