/*
 * Callback that receives a parsed news list and the id of its feed.
 */
package galreTix.Main.news.feed;

import java.util.ArrayList;

import galreTix.Main.news.vo.NewsItemVO;

public interface NewsListFeedListener {
	void processFeedResult(ArrayList<NewsItemVO> feedItems, String feedUrl);
}
