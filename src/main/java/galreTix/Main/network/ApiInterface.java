package galreTix.Main.network;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import galreTix.Main.news.vo.NewsDetailsResponse;
import galreTix.Main.news.vo.NewsListResponse;
import galreTix.Main.other_sports.model.OtherSportsNewsItem;

/**
 * Each call fetches the full URL it is handed, so the base URL of the Retrofit instance is not
 * used.
 */
public interface ApiInterface {

    /**
     * XML feed, read with the SimpleXml converter.
     */
    @GET
    Call<NewsListResponse> getNewsList(@Url String url);

    /**
     * XML feed, read with the SimpleXml converter.
     */
    @GET
    Call<NewsDetailsResponse> getNewsDetails(@Url String url);

    /**
     * JSON array, read with the Gson converter.
     */
    @GET
    Call<ArrayList<OtherSportsNewsItem>> getOtherSportsNewsList(@Url String url);
}
