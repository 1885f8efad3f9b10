/*
 * SAX handler that collects news list items into itemsList and inserts placeholder entries between
 * them. Text of known child elements is buffered between start and end tags and copied into the
 * current item. Each closing item appends that item, and every fifth one is followed by an entry
 * with _id -5. getItems adds an _id -2 entry when nothing was parsed or when the list starts with
 * the -1 timeout marker from socketTimedout.
 */
package galreTix.Main.news.feed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galreTix.Main.news.vo.NewsItemVO;

public class NewsListHandler extends DefaultHandler
{
	private ArrayList<NewsItemVO> itemsList = new ArrayList<NewsItemVO>();

	StringBuilder elementValue = null;
	boolean editing = false;
	
	NewsItemVO item = null;
	
	public ArrayList<NewsItemVO> getItems(){

		// For example, after socketTimedout on an empty list the result is [-1, -2], while a list
		// with parsed items gets no marker. Each qualifying call appends another -2.
		if(itemsList.size() == 0 || itemsList.get(0)._id == -1){
			NewsItemVO item = new NewsItemVO();
			item._id = -2;
			itemsList.add(item);
		}

		return itemsList;
	}
	
	public void socketTimedout(){
		NewsItemVO item = new NewsItemVO();
		item._id = -1;
		itemsList.add(item);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		
		// Names are matched exactly, except pubdate, which matches in any case, for example
		// pubDate.
		if(localName.equals("item") )
		{
			item = new NewsItemVO();
		}
		else if(
				localName.equals("guid") ||
				localName.equals("title")  ||
				localName.equals("image") ||
				localName.equals("category") ||
				localName.equals("type") ||
				localName.equals("views") ||
				localName.toLowerCase().equals("pubdate")
				)
		{
			editing = true;
			elementValue = new StringBuilder("");
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		editing = false;
		if(localName.equals("guid"))
		{
			if(item != null)
				item.postId = Integer.valueOf(elementValue.toString());
		}
		else if(localName.equals("title"))
		{
			if(item != null)
				item.title = elementValue.toString().replace("-", "ـ");
		}
		else if(localName.equals("image"))
		{
			if(item != null)
				item.imageUrl = elementValue.toString();
		}
		else if(localName.equals("category"))
		{
			if(item != null)
				item.category = elementValue.toString();
		}
		else if(localName.toLowerCase().equals("pubdate"))
		{
			if(item != null)
				item.date = elementValue.toString();
		}
		else if(localName.equals("type"))
		{
			if(item != null)
				item.type = elementValue.toString();
		}
		else if(localName.equals("views"))
		{
			// views text must be numeric, or Integer.valueOf throws.
			if(item != null)
				item.numViews = Integer.valueOf(elementValue.toString());
		}
		else if(localName.equals("item"))
		{
			itemsList.add(item);
			// Counts real items since the last placeholder, so twelve items produce a list of
			// fourteen entries.
			adCounter ++;
			// after every fifth item, insert a placeholder entry marked with _id -5
			if(adCounter == 5){
				item = new NewsItemVO();
				item._id = -5;
				itemsList.add(item);
				adCounter = 0;
			}
		}

	}
	
	/**
	 * Persists across items and is reset only after a placeholder is inserted.
	 */
	private int adCounter = 0 ;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if (editing && elementValue != null)
		{
			elementValue.append(ch, start, length);
		}
	}
	
}
