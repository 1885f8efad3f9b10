/*
 * Loads a list of news items off the UI thread and delivers it to the owning fragment.
 * doInBackground uses Retrofit with the SimpleXml converter to map the response to
 * NewsListResponse. onPostExecute passes that list, or null on failure, to processFeedResult along
 * with feedId. startUrlConnectionJob is a hand-written pull-parser alternative that produces the
 * same item type.
 */
package galreTix.Main.news.feed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import galreTix.Main.Constants;
import galreTix.Main.Logger;
import galreTix.Main.network.ApiInterface;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.news.vo.NewsListResponse;
import galreTix.Main.util.Utilities;

public class NewsListFeedTask extends AsyncTask<Void, Integer, ArrayList<NewsItemVO>>
{
	private static final String TAG = "NewsListFeedTask";
	private String feedUrl;

	/**
	 * Must implement NewsListFeedListener, because onPostExecute casts it without a check; any
	 * other Fragment causes a ClassCastException.
	 */
	private Fragment fragment;
	private String feedId;

	public NewsListFeedTask(Fragment fragment, String url, String feedId)
	{
		this.fragment = fragment;
		// Digits are normalised through Utilities.convertArabicNumbersToEnglish before the URL is
		// used.
		feedUrl = Utilities.convertArabicNumbersToEnglish(url);
		this.feedId = feedId;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<NewsItemVO> doInBackground(Void... params)
	{
		return startRetrofitJob();
	}

	@Override
	protected void onPostExecute(ArrayList<NewsItemVO> result)
	{
		((NewsListFeedListener) fragment).processFeedResult(result, feedId);
		super.onPostExecute(result);
	}
	
	public ArrayList<NewsItemVO> startUrlConnectionJob()
	{
		URL url;
	
		// Starts as an empty list, so a parse or IO failure returns the items completed so far;
		// only a socket timeout returns null.
		ArrayList<NewsItemVO> items = new ArrayList<NewsItemVO>();
		BufferedInputStream inputStream = null;
		try
		{
			url = new URL(feedUrl);
			
			URLConnection connection;
			connection = url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			
					
			inputStream = new BufferedInputStream(connection.getInputStream());
			
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName return local names without prefixes.
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			
			int eventType = parser.getEventType();
			NewsItemVO item = null;
	
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType != XmlPullParser.START_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_TAG) 
					{
						if (parser.getName().equals("item"))
						{
							item = new NewsItemVO();
						}
						else if (parser.getName().equals("ID") && item != null)
						{
							// ID text must be numeric. NumberFormatException is not among the
							// caught types, so it leaves the method after finally closes the
							// stream.
							item.postId = Integer.valueOf(parser.nextText() );
						}
						else if (parser.getName().equals("title") && item != null)
						{
							item.title = parser.nextText().replace("-", "ـ");
						}
						else if (parser.getName().equals("image") && item != null)
						{
							item.imageUrl = parser.nextText();
						}
						else if (parser.getName().equals("pubDate") && item != null)
						{
							item.date = parser.nextText();
						}
						else if (parser.getName().equals("status") && item != null)
						{
							item.status = parser.nextText();
						}
					}
					else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("item"))
					{
			    		// An item is added only when its closing tag is seen; tags outside an item
			    		// are ignored because item is null there.
			    		items.add(item);
			    		item = null;
			    	}
				}
			    eventType = parser.next();
			}
			
		} catch (SocketTimeoutException e) {
			items = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed on every path, including the timeout one.
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return items;
	}

	public ArrayList<NewsItemVO> startRetrofitJob() {
		// Connect and read timeouts both use Constants.TIME_OUT_SECONDS, and cache(null) makes
		// OkHttp keep no response cache.
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder().connectTimeout(Constants.TIME_OUT_SECONDS, TimeUnit.SECONDS).readTimeout(Constants.TIME_OUT_SECONDS, TimeUnit.SECONDS);
		ArrayList<NewsItemVO> items = null;
		OkHttpClient client = builder.cache(null).build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://feeds.news.example/").client(client)
				.addConverterFactory(SimpleXmlConverterFactory.create()).build();

		ApiInterface apiInterface = retrofit.create(ApiInterface.class);
		Call<NewsListResponse> request = apiInterface.getNewsList(feedUrl);
		try {
			Response<NewsListResponse> response = request.execute();
			if(response != null && response.code() != 200 ){
				String error = "url = "+feedUrl+"\nresponse code = "+response.code()+"\nresponse body = "+response.errorBody().string();
				Logger.instance().logFirebaseEvent(fragment.getActivity(), TAG, error);
			}
			// The body's items are cast to ArrayList. If the body is null, items stays null and
			// the failure is logged, after a non-200 code has already been logged.
			if(response != null && response.body() != null)
				items = (ArrayList<NewsItemVO>) response.body().items;
			else if(response == null ){
				String error = "url = "+feedUrl+"\nerror = the response is null";
				Logger.instance().logFirebaseEvent(fragment.getActivity(), TAG, error);
			}else{
				String error = "url = "+feedUrl+"\nerror = the response ="+response.body();
				Logger.instance().logFirebaseEvent(fragment.getActivity(),TAG, error);
			}
		} catch (Exception e) {
			// Any exception, including a timeout, is logged with its stack trace and leaves items
			// null.
			String exception = "url = "+feedUrl+"\n"+Utilities.getStackTrace(e);
			Logger.instance().logFirebaseEvent(fragment.getActivity(), TAG, exception);
			e.printStackTrace();
		}
		return items;
	}

	private void display(ArrayList<NewsItemVO> result)
	{
		// Logs the title, postId and image URL of each item, followed by a separator line; a null
		// or empty list logs nothing.
		if(result != null && result.isEmpty() == false)
		{
			for(NewsItemVO currentItem : result)
			{
				Logger.instance().v(TAG, currentItem.title);
				Logger.instance().v(TAG, "" + currentItem.postId);
				Logger.instance().v(TAG, currentItem.imageUrl);
				Logger.instance().v(TAG, "================");
			}
		}
	}
}
