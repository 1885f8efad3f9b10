/*
 * Collects every item element directly under rss/channel into NewsItemVO entries; the inline list
 * needs no wrapper element.
 */
package galreTix.Main.news.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class NewsListResponse {

	@Path(value = "channel")
	@ElementList(name = "item", inline = true)
	public List<NewsItemVO> items;

}
