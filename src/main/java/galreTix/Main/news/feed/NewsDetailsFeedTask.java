/*
 * Fetches one news article off the UI thread and hands it to a NewsDetailsPageFragment.
 * doInBackground runs a blocking Retrofit call whose SimpleXml converter maps the response to
 * NewsDetailsResponse; failures are logged and yield null. onPostExecute then prefixes a non-empty
 * link with the site address and calls the fragment's processFeedResult with the item, feedId and
 * errorMsg. startUrlConnectionJob is a second path that downloads the XML, pull-parses it by hand
 * and fills the same NewsDetailsItem fields.
 */
package galreTix.Main.news.feed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import galreTix.Main.Logger;
import galreTix.Main.network.ApiInterface;
import galreTix.Main.news.NewsDetailsPageFragment;
import galreTix.Main.news.vo.NewsDetailsItem;
import galreTix.Main.news.vo.NewsDetailsRelatedItem;
import galreTix.Main.news.vo.NewsDetailsResponse;
import galreTix.Main.util.Utilities;

public class NewsDetailsFeedTask extends AsyncTask<Void, Integer, NewsDetailsItem>
{
	private static final String TAG = "NewsDetailsFeedTask";
	private String feedUrl;
	private NewsDetailsPageFragment fragment;
	private String feedId;

	/**
	 * The Retrofit path changes this value only when it throws, so the fragment sees "N-A" both
	 * after success and after a non-200 response.
	 */
	private String errorMsg = "N-A";
	
	public NewsDetailsFeedTask(NewsDetailsPageFragment pageFragment, String url, String feedId)
	{
		fragment = pageFragment;
		// Digits are normalised through Utilities.convertArabicNumbersToEnglish before any
		// request, so both fetch paths use the converted URL.
		feedUrl = Utilities.convertArabicNumbersToEnglish(url);
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected NewsDetailsItem doInBackground(Void... params)
	{
		return startRetrofitJob();
	}

	private NewsDetailsItem startRetrofitJob() {
		// A new OkHttpClient and Retrofit instance are built on every call; connect and write time
		// out after 40 s, and read times out after 60 s.
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://feeds.news.example/").client(client)
				.addConverterFactory(SimpleXmlConverterFactory.create()).build();

		ApiInterface apiInterface = retrofit.create(ApiInterface.class);
		Call<NewsDetailsResponse> request = apiInterface.getNewsDetails(feedUrl);
		try {
			// execute() blocks until the response arrives, which is allowed here because
			// doInBackground runs on a worker thread.
			Response<NewsDetailsResponse> response = request.execute();
			NewsDetailsItem article = null;
			// A non-200 code is logged together with the error body, but the flow continues; if
			// body() is then null, the final else logs again and null is returned.
			if(response != null && response.code() != 200 ){
				String error = "url = "+feedUrl+"\nresponse code = "+response.code()+"\nresponse body = "+response.errorBody().string();
				Logger.instance().logFirebaseEvent(fragment.getActivity(), TAG, error);
			}
			if(response != null && response.body() != null)
				article = response.body().item;
			else if(response == null ){
				String error = "url = "+feedUrl+"\nerror = the response is null";
				Logger.instance().logFirebaseEvent(fragment.getActivity(), TAG, error);
			}else{
				String error = "url = "+feedUrl+"\nerror = the response ="+response.body();
				Logger.instance().logFirebaseEvent(fragment.getActivity(),TAG, error);
			}
			return article;
		} catch (Exception e) {
			String exception = "url = "+feedUrl+"\n = "+Utilities.getStackTrace(e);
			Logger.instance().logFirebaseEvent(fragment.getActivity(), TAG, exception);
			// Only the exception path records a reason in errorMsg, for example a
			// SocketTimeoutException's toString().
			errorMsg = e.toString();
			Logger.instance().v(TAG, "network failure ");
			return null;
		}
	}

	private NewsDetailsItem startUrlConnectionJob()
	{
		URL url;
		// Resets errorMsg here; after a successful download it is overwritten with the full
		// response text.
		errorMsg = "NA";
		
		NewsDetailsItem articleItem  = null;
		try
		{
			url = new URL(feedUrl);
			
			URLConnection connection;
			connection = url.openConnection();
			connection.setConnectTimeout(35000);
			connection.setReadTimeout(35000);
			InputStream in = new BufferedInputStream(connection.getInputStream());
			StringWriter writer = new StringWriter();
			IOUtils.copy(in, writer, "UTF-8");
			in.close();
			
			String response = writer.toString();

			// The whole body is read into a string first and then re-wrapped as UTF-8 bytes for
			// the parser, so errorMsg can hold the raw response.
			InputStream page = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
			errorMsg = "API Response: " + response;

			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xppf.newPullParser();
			xpp.setInput(page, "UTF-8");

			int eventType = xpp.getEventType();
			// status tracks which section is open: "news" after <item>, "related" after
			// <RelatedNews> and "newest" after <MoreNews>. It decides which list a new <Item>
			// entry joins.
			String status = null;
			NewsDetailsRelatedItem relatedSubItem = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG) 
				{

					// Names are case-sensitive: lowercase item starts the article, and capitalised
					// Item starts a related entry.
					if (xpp.getName().equals("item"))
					{
						status = "news";
						articleItem = new NewsDetailsItem();
					}
					else if (xpp.getName().equals("title") && articleItem != null)
					{
						articleItem.title = xpp.nextText();
					}
					else if (xpp.getName().equals("description") && articleItem != null)
					{
						articleItem.desc = xpp.nextText();
					}
					else if (xpp.getName().equals("writername") && articleItem != null && articleItem.writerName == null)
					{
						// Only the first writername is kept, because later ones are skipped once
						// writerName is set.
						articleItem.writerName = xpp.nextText();
					}
					else if (xpp.getName().equals("image") && articleItem != null)
					{
						articleItem.imageUrl = xpp.nextText();
					}
					else if (xpp.getName().equals("pubDate") && articleItem != null)
					{
						articleItem.date = xpp.nextText();
					}
					else if (xpp.getName().equals("link") && articleItem != null)
					{
						articleItem.link = xpp.nextText();
					}
					else if (xpp.getName().equals("RelatedNews") && articleItem != null)
					{
						status = "related";
					}
					else if (xpp.getName().equals("MoreNews") && articleItem != null)
					{
						status = "newest";
					}
					else if (xpp.getName().equals("Item") && articleItem != null)
					{
						relatedSubItem = new NewsDetailsRelatedItem();
						
						if(status == "related")
							articleItem.related.add(relatedSubItem);
						else if(status == "newest")
							articleItem.newest.add(relatedSubItem);
					}
					else if (xpp.getName().equals("Title") && relatedSubItem != null)
					{
						relatedSubItem.title = xpp.nextText();
					}
					else if (xpp.getName().equals("media:thumbnail") && relatedSubItem != null)
					{
						// The thumbnail address comes from the url attribute, not from element
						// text.
						relatedSubItem.imageUrl = xpp.getAttributeValue("", "url");
					}
					else if (xpp.getName().equals("Date") && relatedSubItem != null)
					{
						relatedSubItem.date = xpp.nextText();
					}
					else if (xpp.getName().equals("id") && relatedSubItem != null)
					{
						// Non-numeric id text throws NumberFormatException. The generic catch
						// below handles it, and the partly built article is still returned.
						relatedSubItem.postId = Integer.parseInt(xpp.nextText());
					}
				}
				eventType = xpp.next();
			}
			
		} catch (SocketTimeoutException e) {
			// A timeout yields a non-null item marked _id -1, while other failures return the
			// partly built item or null.
			articleItem = new NewsDetailsItem(); 
			articleItem._id = -1;
			errorMsg = "Socket Timeout Exception";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			errorMsg = "XML Parser Exception: " + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			errorMsg = "IO Exception: " + e.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			errorMsg = "Exception: " + ex.toString();
		}
		
		return articleItem;
	}

	@Override
	protected void onPostExecute(NewsDetailsItem articleItem)
	{
		// A non-empty link is prefixed with the site address; a null item, or one with an empty
		// link, passes through unchanged.
		if(articleItem != null && !Utilities.isNullString(articleItem.link))
			articleItem.link = "http://www.news.example/" + articleItem.link;
		// Runs on the UI thread; the fragment receives null on failure rather than an exception.
		fragment.processFeedResult(articleItem, feedId, errorMsg);
				
		super.onPostExecute(articleItem);
	}
}
