/*
 * Stores news data in the shared CachingManager under string keys and reads it back: list pages go
 * under "home_news" plus the page number, and single articles go under "news_item_" plus the post
 * id. It is a lazily created singleton.
 */
package galreTix.Main.news.feed;

import java.util.ArrayList;

import galreTix.Main.news.vo.NewsDetailsItem;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.CachingManager;
import galreTix.Main.util.Utilities;

public class NewsCachingManager {

    private NewsCachingManager(){}

    /**
     * INSTANCE is created the first time getInstance touches SingletonHolder, and JVM class
     * initialization makes that happen exactly once without explicit locking.
     */
    private static class SingletonHolder{private static final NewsCachingManager INSTANCE = new NewsCachingManager() ;}

    public static NewsCachingManager getInstance(){return SingletonHolder.INSTANCE;}

    public void setCachedNews(ArrayList<NewsItemVO> list, int page){
        // Lists that Utilities.isNullList rejects are not stored, so an earlier cached page under
        // the same key is kept rather than overwritten.
        if(Utilities.isNullList(list))
            return;

        CachingManager.getInstance().setCachedObject("home_news"+page, list);
    }

    public ArrayList<NewsItemVO> getCachedNews(int page){
        // Returns whatever CachingManager holds under the key, with an unchecked cast; for
        // example, page 2 reads key "home_news2".
        return (ArrayList<NewsItemVO>)CachingManager.getInstance().getCachedObject("home_news"+page);
    }

    public void setNewDetails(NewsDetailsItem newsDetailsItem){
        if(newsDetailsItem == null)
            return;

        // The key must match the one built in getNewDetails: postId 123 gives "news_item_123".
        String key = "news_item_"+newsDetailsItem.postId;
        CachingManager.getInstance().setCachedObject(key, newsDetailsItem);
    }

    public NewsDetailsItem getNewDetails(int newsId){
        String key = "news_item_"+newsId;
        return (NewsDetailsItem) CachingManager.getInstance().getCachedObject(key);
    }
}
