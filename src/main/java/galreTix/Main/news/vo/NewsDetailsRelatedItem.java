/*
 * Maps one related-news entry. Title, Date and id carry no required flag, so Simple XML's default
 * treats them as mandatory and a missing one fails the parse. The optional thumbnail element reads
 * its width, height and url from attributes.
 */
package galreTix.Main.news.vo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class NewsDetailsRelatedItem implements Serializable {

	public NewsDetailsRelatedItem(String title, String date, String imageUrl,
			String link, int postId) {
		this.title = title;
		this.date = date;
		this.imageUrl = imageUrl;
		this.postId = postId;
	}

	@Element(name = "Title")
	public String title;

	@Element(name = "Date")
	public String date;

	public String imageUrl;

	@Element(required = false, name = "thumbnail")
	public MediaThumbnail mediaThumbnail;

	@Element(name = "id")
	public int postId;

	public int _id;

	/**
	 * No-argument constructor that Simple XML uses to create instances while parsing.
	 */
	public NewsDetailsRelatedItem() {
	}

	/**
	 * Prefers the thumbnail's url and overwrites imageUrl with it. Without a thumbnail, it returns
	 * whatever imageUrl already holds, possibly null.
	 */
	public String getImageUrl() {
		if (mediaThumbnail != null) {
			imageUrl = mediaThumbnail.url;
		}
		return imageUrl;
	}

	@Root(name = "thumbnail", strict = false)
	public static class MediaThumbnail implements Serializable {

		@Attribute(required = false)
		public String width;

		@Attribute(required = false)
		public String height;

		@Attribute(required = false)
		public String url;

	}

}
