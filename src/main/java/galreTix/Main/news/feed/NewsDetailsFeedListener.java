/*
 * Callback that receives a fetched article, the id of its feed and an error message.
 */
package galreTix.Main.news.feed;

import galreTix.Main.news.vo.NewsDetailsItem;

public interface NewsDetailsFeedListener {
    void processFeedResult(NewsDetailsItem articleItem, String feedId, String errorMsg);
}
