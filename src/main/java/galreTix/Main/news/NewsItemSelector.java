/*
 * Callback that receives the NewsItemVO of a selected news item.
 */
package galreTix.Main.news;

import galreTix.Main.news.vo.NewsItemVO;

public interface NewsItemSelector {

	void onNewsItemSelected(NewsItemVO item);
}
