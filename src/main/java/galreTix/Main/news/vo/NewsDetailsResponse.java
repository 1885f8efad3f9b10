/*
 * Root of a news-details RSS document; @Path descends into channel to map its item element.
 */
package galreTix.Main.news.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class NewsDetailsResponse {

	@Path(value = "channel")
	@Element(name = "item")
	public NewsDetailsItem item;

}
