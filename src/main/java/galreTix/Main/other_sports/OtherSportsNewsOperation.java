/*
 * Fetches pages of other sports news from a fixed feed address and hands them to a DataListener.
 * One shared instance is created on first use through the holder class, and its constructor builds
 * the OkHttp client and Retrofit service once. getInstance stores the requested page on that
 * instance before returning it. Callers therefore set the page first and then call getNewsList,
 * which appends the page to the feed address as the pageindex query parameter. When a listener is
 * given, each request ends in one onDataReceived call, with null standing for a failed request or
 * a missing body.
 */
package galreTix.Main.other_sports;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import galreTix.Main.Constants;
import galreTix.Main.network.ApiInterface;
import galreTix.Main.other_sports.model.OtherSportsNewsItem;

/**
 * NewsList singleton
 */
public class OtherSportsNewsOperation {
    /**
     * Shared by every caller, so the latest getInstance call decides which page the next request
     * asks for.
     */
    private int pageIndex = 1;
    private String feedUrl = "http://feeds.sportsnews.example/Arpu/OtherSportsNews.aspx";
    private int pageSize = 15;

    private ApiInterface apiService;

    private OtherSportsNewsOperation() {
        initialize();
    }

    private static class OtherSportsNewsOperationHolder {
        private static OtherSportsNewsOperation instance = new OtherSportsNewsOperation();
    }

    public static OtherSportsNewsOperation getInstance(int pageIndex) {
        OtherSportsNewsOperation.OtherSportsNewsOperationHolder.instance.pageIndex = pageIndex;
        return OtherSportsNewsOperation.OtherSportsNewsOperationHolder.instance;
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    private void initialize() {
        // With no HTTP cache, each page request goes to the network. Connect and read both time
        // out after Constants.TIME_OUT_SECONDS.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(Constants.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(Constants.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .cache(null)
                .build();

        // Retrofit needs a base URL to build, while the request itself passes the full feed
        // address with its query.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://feeds.sportsnews.example/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(ApiInterface.class);
    }

    public void getNewsList(final DataListener dataListener) {
        // Page 3 requests the feed address plus ?pageindex=3. pageIndex is read here, when the
        // call is built.
        apiService.getOtherSportsNewsList(feedUrl + "?pageindex=" + pageIndex).enqueue(new Callback<ArrayList<OtherSportsNewsItem>>() {
            @Override
            public void onResponse(Call<ArrayList<OtherSportsNewsItem>> call, Response<ArrayList<OtherSportsNewsItem>> response) {
                log(response);
                if (dataListener != null) {
                    // Retrofit's body() is null for an unsuccessful HTTP status, so the listener
                    // gets null in that case too.
                    if (response != null)
                        dataListener.onDataReceived(response.body());
                    else
                        dataListener.onDataReceived(null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OtherSportsNewsItem>> call, Throwable t) {
                log(null);

                if (dataListener != null) {
                    // Network errors and timeouts reach the listener as null, the same as a reply
                    // with no body.
                    dataListener.onDataReceived(null);
                }
            }
        });
    }

    private void log(Response<ArrayList<OtherSportsNewsItem>> response) {
        // Logs the URL and item count only when a body arrived.
        if (response == null || response.body() == null) {
            Log.w("OtherSportsTask", "Response is Null");
            return;
        }

        Log.w("OtherSportsTask", "Done getting data from: " + response.raw().networkResponse().request().url());
        Log.w("OtherSportsTask", "Response size = " + response.body().size() + " items");
    }

    // ----- Interface for notify of the networking task results ----- //
    public interface DataListener {
        /**
         * Receives the page's items, or null when the request failed or returned no body.
         */
        void onDataReceived(ArrayList<OtherSportsNewsItem> dataList);
    }
}
