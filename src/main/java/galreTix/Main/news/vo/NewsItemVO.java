/*
 * Maps one RSS list entry through Simple XML, with every element optional and unknown ones
 * ignored. type starts as "article" and numViews as 0. category and _id are never parsed, so other
 * code must set them.
 */
package galreTix.Main.news.vo;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "item")
public class NewsItemVO implements Serializable {

	@Element(required = false, name = "title")
	public String title;

	@Element(required = false, name = "pubDate")
	public String date;

	@Element(required = false, name = "image")
	public String imageUrl;

	@Element(name = "ID", required = false)
	public int postId;

	@Element(name = "status", required = false)
	public String status;

	public String type = "article";

	public int numViews = 0;

	public String category;

	public int _id;

	public NewsItemVO() {
	};

	/**
	 * Sets only _id and leaves every parsed field at its default.
	 */
	public NewsItemVO(int id) {
		this._id = id;
	}

	@Override
	public String toString() {
		return String.format("{title:%s, date:%s, postId:%d}", title, date, postId);
	}

}
