/*
 * SAX handler that builds one NewsDetailsItem from an article XML document. startElement records
 * the open section in parsing (gallery, related or newest) and starts buffering text for known
 * elements. endElement routes the buffered text either to the article or to the current related
 * entry, depending on that section, and adds finished entries to the related or newest list. A
 * caller can use socketTimedout to mark the result with _id -1.
 */
package galreTix.Main.news.feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.news.vo.NewsDetailsItem;
import galreTix.Main.news.vo.NewsDetailsRelatedItem;

public class NewsDetailsHandler extends DefaultHandler {

	/**
	 * Null while inside the main article, otherwise "gallery", "related" or "newest"; it is
	 * cleared when the section's closing tag ends.
	 */
	String parsing;

	public NewsDetailsItem getArticle() {
		return article;
	}

	private NewsDetailsItem article;

	private NewsDetailsRelatedItem related;

	StringBuilder elementValue = null;
	/**
	 * characters may arrive in several chunks per element, so text is appended while editing is
	 * true and read only at the element's end.
	 */
	boolean editing = false;

	public void socketTimedout() {
		if (article == null)
			article = new NewsDetailsItem();

		article._id = -1;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The element name tested is spelled "gallary" as written, while the section value stored
		// is "gallery".
		if (localName.equals("gallary")) {
			parsing = "gallery";
		} else if (localName.equals("relatedposts")) {
			parsing = "related";
		} else if (localName.equals("latestposts")) {
			parsing = "newest";
		} else if (localName.equals("item")) {
			// An item outside the related and newest sections starts a new article and replaces
			// any earlier one. Inside them it starts a related entry whose title and image come
			// from attributes and may later be overwritten by child elements.
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				article = new NewsDetailsItem();
			} else {
				related = new NewsDetailsRelatedItem();
				related.title = attributes.getValue("Title");
				related.imageUrl = attributes.getValue("Image");
			}

		} else if (localName.equals("guid") || localName.equals("title")
				|| localName.equals("category") || localName.equals("body")
				|| localName.equals("image") || localName.equals("link")
				|| localName.equals("pubdate")) {
			editing = true;
			elementValue = new StringBuilder("");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		editing = false;
		if (localName.equals("guid")) {
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.postId = Integer.valueOf(elementValue.toString());
			} else {
				related.postId = Integer.valueOf(elementValue.toString());
			}
		} else if (localName.equals("title")) {
			// Hyphens in titles are replaced with another character, the same way as in the list
			// parsers.
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.title = elementValue.toString().replace("-", "ـ");
			} else {
				related.title = elementValue.toString().replace("-", "ـ");
			}
		} else if (localName.equals("body")) {
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.desc = elementValue.toString();
			}
		} else if (localName.equals("category")) {
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.category = elementValue.toString();
			}
		} else if (localName.equals("link")) {
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.link = elementValue.toString();
			}
		} else if (localName.equals("image")) {
			// Images inside the gallery section are appended to album in document order; outside
			// any section they set the main image.
			if ("gallery".equals(parsing)) {
				if (article != null)
					article.album.add(elementValue.toString());
			} else if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.imageUrl = elementValue.toString();
			} else {
				related.imageUrl = elementValue.toString();
			}
		} else if (localName.equals("pubdate")) {
			if (!"related".equals(parsing) && !"newest".equals(parsing)) {
				if (article != null)
					article.date = elementValue.toString();
			} else {
				related.date = elementValue.toString();
			}
		} else if (localName.equals("item")) {
			// Closing an item inside a section attaches the related entry; closing the main item
			// adds nothing, because article already holds it.
			if ("related".equals(parsing)) {
				article.related.add(related);
			} else if ("newest".equals(parsing)) {
				article.newest.add(related);
			}
		} else if (localName.equals("gallary")
				|| localName.equals("relatedposts") || localName.equals("latestposts") ) {
			// Leaving a section sends the following elements back to the main article.
			parsing = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (editing && elementValue != null) {
			elementValue.append(ch, start, length);
		}

	}
}
