/*
 * Maps one RSS "item" holding a news article's details through Simple XML. With strict=false,
 * unknown elements are ignored, and required=false leaves absent ones null. RelatedNews is a
 * wrapped list (inline=false) of NewsDetailsRelatedItem, and its @SerializedName gives Gson the
 * same name. postId, channel, category, album, newest and _id have no XML annotations, so only
 * other code fills them.
 */
package galreTix.Main.news.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "item")
public class NewsDetailsItem implements Serializable {

	@Element(name = "title", required = false)
	public String title;

	@Element(name = "description", required = false)
	public String desc;

	@Element(name = "pubDate", required = false)
	public String date;

	@Element(name = "writername", required = false)
	public String writerName;

	@Element(name = "link", required = false)
	public String link;

	@ElementList(name = "RelatedNews", inline = false, required = false)
	@SerializedName(value = "RelatedNews")
	public List<NewsDetailsRelatedItem> related = new ArrayList<>();

	@Element(name = "image", required = false)
	public String imageUrl;

	public int postId;

	public String channel;

	public String category;

	public ArrayList<String> album = new ArrayList<>();

	public ArrayList<NewsDetailsRelatedItem> newest = new ArrayList<>();

	public int _id;

	/**
	 * Gives related and newest fresh empty lists, the same values their field initializers already
	 * produce.
	 */
	public NewsDetailsItem() {
		this.related = new ArrayList<>();
		this.newest = new ArrayList<>();
	}

}
