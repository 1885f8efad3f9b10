/*
 * Shows one news article and lets the user step through a list of post ids passed in the fragment
 * arguments. onCreateView reads the id, index and id list and wires the arrow and reload buttons.
 * onActivityCreated binds any cached details at once and then always asks loadContent for a fresh
 * copy through a NewsDetailsFeedTask. The result returns through processFeedResult into bindViews,
 * which renders the article and stores it in NewsCachingManager, so returning to an article can
 * skip the spinner. A connectivity receiver, registered in onResume and removed in onPause,
 * retries a failed first load; a running request is cancelled on pause and restarted on resume.
 */
package galreTix.Main.news;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import galreTix.Main.App;
import galreTix.Main.R;
import galreTix.Main.albums.AlbumActivity;
import galreTix.Main.news.feed.NewsCachingManager;
import galreTix.Main.news.feed.NewsDetailsFeedListener;
import galreTix.Main.news.feed.NewsDetailsFeedTask;
import galreTix.Main.news.vo.NewsDetailsItem;
import galreTix.Main.news.vo.NewsDetailsRelatedItem;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.DateFormatter;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

public class NewsDetailsPageFragment extends Fragment implements View.OnClickListener,
        NewsDetailsFeedListener, YouTubePlayer.OnInitializedListener,
        ConnectionReceiver.ConnectionReceiverListener {

    ScrollView scrollView;
    ProgressBar pbLoading;
    ImageView ivImage;

    /**
     * Article currently bound, or null before the first successful bind. Its nullness decides
     * whether reloads show the full-screen spinner and whether a failed load shows the error view.
     * A failed load after a success sets it back to null but leaves the old content on screen.
     */
    public NewsDetailsItem article;
    TextView tvRelatedHeader, tvNewestHeader;
    LinearLayout relatedList;
    WebView wvContent;

    /**
     * Link of the last bound article, returned by getSharingLink; stays empty until an article
     * binds.
     */
    public String shareUrl = "";
    /**
     * The single request in flight; loadContent cancels a running one before starting the next.
     */
    private NewsDetailsFeedTask articleTask;
    int postId;
    /**
     * Set once onResume has logged a view, so the first non-empty feed result skips logging it a
     * second time.
     */
    private boolean isFirstLogDone;
    private int page;
    private View errorView, reloadBottomBar;
    private TextView errorText;
    private ImageButton imageButtonReload;

    /**
     * Position of postId inside idsList; the arrows wrap around at both ends.
     */
    private int currentIndex = 0;
    private ArrayList<Integer> idsList = new ArrayList<>();
    ImageView button_nextNewItem, button_previousNewItem;


    /**
     * Destroys the WebView so its native resources are released when the fragment goes away.
     */
    @Override
    public void  onDestroy() {
        super.onDestroy();
        if(wvContent!=null){
            wvContent.destroy();
        }
    }

    /**
     * Sets all listeners, inflates views and sets error views
     *
     * @return a view which will be displayed
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //initialize connection receiver
        connectionReceiver = new ConnectionReceiver();
        connectionReceiver.setConnectionReceiverListener(this);
        intentFilter =  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);
        // An id of 0 means there is no article, so the host activity is finished; the rest of the
        // method still runs and the view is still returned.
        postId = getArguments().getInt(NewsDetailsActivity.BundleKey_POST_ID, 0);
        currentIndex = getArguments().getInt(NewsDetailsActivity.BundleKey_PAGE,0);
        idsList = getArguments().getIntegerArrayList(NewsDetailsActivity.BundleKey_POST_IDS);
        if (postId == 0) {
            getActivity().finish();
        }
        button_previousNewItem = (ImageView) view.findViewById(R.id.button_previousNewItem);
        button_previousNewItem.setClickable(true);
        button_previousNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to the end: with 3 ids at index 0, the index becomes 3 and then 2, the
                // last id.
                if(currentIndex==0){currentIndex = idsList.size();}
                currentIndex--;
                postId = idsList.get(currentIndex);
                // With cached details loadContent skips the spinner, and the previously shown
                // article stays visible until the response arrives.
                article = NewsCachingManager.getInstance().getNewDetails(postId);
                loadContent(postId, article == null);
            }
        });

        button_nextNewItem = (ImageView) view.findViewById(R.id.button_nextNewItem);
        button_nextNewItem.setClickable(true);
        button_nextNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to the start: with 3 ids at index 2, the index becomes -1 and then 0.
                if(currentIndex == idsList.size()-1){currentIndex = -1;}
                currentIndex++;
                postId = idsList.get(currentIndex);
                article = NewsCachingManager.getInstance().getNewDetails(postId);
                loadContent(postId ,article == null);
            }
        });
        // With fewer than two ids there is nothing to step to, so both arrows are hidden.
        if(Utilities.isNullList(idsList)||idsList.size()<=1){
            button_previousNewItem.setVisibility(View.GONE);
            button_nextNewItem.setVisibility(View.GONE);
        }else{
            button_previousNewItem.setVisibility(View.VISIBLE);
            button_nextNewItem.setVisibility(View.VISIBLE);
        }
        // Arrows stay disabled until bindViews runs, so a tap cannot start another navigation
        // before the first result comes back.
        button_previousNewItem.setEnabled(false);
        button_nextNewItem.setEnabled(false);

        errorView = view.findViewById(R.id.errorView);
        errorText = (TextView) errorView.findViewById(R.id.title);
        // The error view and the reload bar start hidden; bindViews shows them when a load fails.
        errorView.setVisibility(View.GONE);

        reloadBottomBar = view.findViewById(R.id.reloadBottomBar);
        imageButtonReload = (ImageButton) view.findViewById(R.id.imageButtonReload);
        reloadBottomBar.setClickable(true);
        reloadBottomBar.setVisibility(View.GONE);

        imageButtonReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries the current postId. The spinner shows only if no article is held.
                loadContent(postId, article == null);
            }
        });

        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        return view;
    }


    /**
     * True until the first feed result arrives; it keeps the connectivity callback from starting a
     * load before the first one has finished.
     */
    private boolean firstTime = true;

    /**
     * Called when activity created, load content and set views
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The album badge stays hidden until bindViews finds album URLs on the article.
        getView().findViewById(R.id.ivAlbum).setVisibility(View.GONE);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);

        tvRelatedHeader = (TextView) getView().findViewById(R.id.tRelatedHeader);
        tvRelatedHeader.setText("أخبار متعلقة");
        tvRelatedHeader.setTypeface(Font.medium);
        tvRelatedHeader.setVisibility(View.GONE);
        relatedList = (LinearLayout) getView().findViewById(R.id.loRelated);
        relatedList.setVisibility(View.GONE);

        tvNewestHeader = (TextView) getView().findViewById(R.id.tNewestHeader);
        wvContent = (WebView) getView().findViewById(R.id.wvContent);
        tvNewestHeader.setVisibility(View.GONE);
        // Reads the id under the "postId" key, which NewsDetailsPagerAdapter sets.
        int newsId = getArguments().getInt("postId");
        // This local shadows the field, so the field is only assigned later inside bindViews.
        NewsDetailsItem article = NewsCachingManager.getInstance().getNewDetails(newsId);

        // A cached copy is shown at once, and loadContent still refreshes it; the spinner appears
        // only when nothing was cached.
        if (article != null) {
            bindViews(article);
        }
        loadContent(newsId, article == null);
    }

    private ConnectionReceiver connectionReceiver;
    private IntentFilter intentFilter;
    /**
     * Called when fragment is resumed, to track effective measurement
     */
    @Override
    public void onResume() {
        super.onResume();

        // A logging failure is caught so it cannot break resume; the flag is set only if logging
        // succeeded.
        try {
            effectiveMeasure();
            isFirstLogDone = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered on the application context and paired with the unregister in onPause, so
        // network callbacks arrive only while the fragment is resumed.
        App.getContext().registerReceiver(connectionReceiver,intentFilter);
        // Restarts a request that onPause cancelled.
        if (articleTask != null && articleTask.isCancelled()) loadContent(postId, article == null);
    }

    /**
     * Called when fragments is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if(connectionReceiver!=null){
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so the call is wrapped and the error only printed.
                App.getContext().unregisterReceiver(connectionReceiver);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Stops a running request when leaving the screen; onResume starts it again.
        if (articleTask != null && articleTask.getStatus().equals(AsyncTask.Status.RUNNING)) articleTask.cancel(true);
    }

    /**
     * Loads the content of the given post
     *
     * @param _postId
     * @param showProgress
     */
    public void loadContent(int _postId, boolean showProgress) {
        // An id of 0 is ignored, so the current postId is never overwritten with it.
        if(_postId==0) return;
        postId = _postId;

        Log.d("lol", "NewDetails.loadContent(), postId=" + _postId);

        // true swaps the content for the spinner; false keeps the current article visible while
        // the refresh runs.
        if (showProgress) {
            pbLoading.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            pbLoading.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        // Resets the arrows, error view and reload bar before each request; bindViews restores
        // them on both success and failure.
        button_previousNewItem.setEnabled(false);
        button_nextNewItem.setEnabled(false);
        errorView.setVisibility(View.GONE);
        reloadBottomBar.setVisibility(View.GONE);

        // Cancels the previous request so only the newest one is meant to be running.
        if (articleTask != null && articleTask.getStatus().equals(AsyncTask.Status.RUNNING)) articleTask.cancel(true);
        // Locale.US keeps the %d digits ASCII whatever the device locale is. The "article" tag
        // comes back as the type in processFeedResult.
        articleTask = new NewsDetailsFeedTask(this, String.format(Locale.US, "http://feed.example/Champions/feed.aspx?lang=1&NewsID=%d", postId), "article");
        articleTask.execute();
    }


    /**
     * Tracks effective measurement
     */
    void effectiveMeasure() {
        AnalyticsManager.track("News Details");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "News Details");

    }

    /**
     * Processes feed results
     */
    @Override
    public void processFeedResult(NewsDetailsItem item, String type, String errorMsg) {
        // Results that arrive after the fragment is detached are dropped, since its views and
        // activity can no longer be used.
        if (!isAdded())
            return;

        // Clearing this lets onNetworkConnectionChanged retry from now on.
        firstTime = false;
        if (type.equals("article")) {
            // Trace: onResume logs and sets the flag to true. The first non-empty result finds it
            // true and only clears it. A later result, for example after an arrow tap, finds it
            // false and logs that article.
            if (item != null && !Utilities.isNullString(item.title)){
                if (!isFirstLogDone) {
                    effectiveMeasure();
                }else {
                    isFirstLogDone = false;
                }
            }
            // Called for a null item as well, which bindViews treats as a failed load.
            bindViews(item);
        }
    }

    /**
     * Populates UI views with item details
     *
     * @param article
     */
    private void bindViews(final NewsDetailsItem article) {

        // The arrows are re-enabled on every result, failures included.
        button_previousNewItem.setEnabled(true);
        button_nextNewItem.setEnabled(true);
        // The spinner is hidden 1.5 seconds later whatever the outcome.
        pbLoading.postDelayed(new Runnable() {
            @Override
            public void run() {
                pbLoading.setVisibility(View.GONE);
            }
        }, 1500);
        if (article == null) {
            // With nothing bound yet the error view replaces the content. Otherwise the old
            // article stays on screen and the field is set to null. Either way the reload bar
            // appears.
            if (this.article == null) {
                scrollView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                errorText.setText("حدث خطأ أثناء التحميل.\n برجاء المحاولة مرة أخرى");
            } else {
                this.article = article;
            }
            reloadBottomBar.setVisibility(View.VISIBLE);
            return;
        }

        try {
            // Animates the scroll back to the top for the new article; if the animator throws, an
            // immediate smooth scroll is used instead.
            ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(500).start();
        } catch (Exception e) {
            e.printStackTrace();
            scrollView.smoothScrollTo(0, 0);
        }

        scrollView.setVisibility(View.VISIBLE);
        tvRelatedHeader.setVisibility(View.VISIBLE);
        tvNewestHeader.setVisibility(View.VISIBLE);
        // Empties the related list on the previously bound article object before the field is
        // pointed at the new one.
        if(this.article!=null)
            this.article.related = new ArrayList<>();
        this.article = article;
        // Stamps the requested id onto the item before it is cached and shown.
        this.article.postId = postId;

        NewsCachingManager.getInstance().setNewDetails(article);

        shareUrl = article.link;
        TextView tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
        TextView tvName = (TextView) getView().findViewById(R.id.tvWriterName);
        TextView tvDate = (TextView) getView().findViewById(R.id.tvDate);

        tvTitle.setText(article.title);
        tvTitle.setTypeface(Font.medium);
        if (article.writerName != null && !article.writerName.trim().equals("")) {
            tvName.setText("كتب : " + article.writerName);
            tvName.setTypeface(Font.medium);
        }
        if (article.date != null) {
            // Keeps only the text before the first space and formats it with the pattern. The
            // value must contain a space, since substring(0, -1) throws.
            tvDate.setText(DateFormatter.format(article.date.substring(0, article.date.indexOf(" ")), "yyyy-MM-dd"));
            tvDate.setTypeface(Font.medium);
        }

        // An embedded iframe needs JavaScript to play, so JavaScript is enabled here while file
        // access stays off.
        if (!Utilities.isNullString(article.desc) && article.desc.contains("<iframe")) {
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.getSettings().setAllowFileAccess(false);
            // reduce the embedded iframe to a bare tag carrying only its src
            String video_src = article.desc.substring(article.desc.indexOf("src=", article.desc.indexOf("<iframe")) + 5, article.desc.indexOf("\"", article.desc.indexOf("src=", article.desc.indexOf("<iframe")) + 5));
            // Takes the text from "<iframe" up to, but not including, "</iframe>". The original
            // closing tag therefore stays in place after the new opening tag.
            String iframeVideoText_old = article.desc.substring(article.desc.indexOf("<iframe"), article.desc.indexOf("</iframe>"));
            String iframeVideoText_new = iframeVideoText_old.replace(iframeVideoText_old, "<iframe src=\"" + video_src + "\">");
            // Wraps the body in a right-aligned RTL div for the Arabic text.
            String data = "<div style='text-align:right;direction:RTL'>" + article.desc.replace(iframeVideoText_old, iframeVideoText_new) + "</div>";
            // The asset base URL lets relative references resolve against the app's assets;
            // about:blank is the history URL.
            wvContent.loadDataWithBaseURL("file:///android_asset/", Utilities.prepareWebViewContent(data), "text/html; charset=UTF-8", null, "about:blank");
        } else {
            wvContent.getSettings().setJavaScriptEnabled(false);
            // Without an iframe, JavaScript stays off. This regex removes everything from
            // "<iframe" greedily to the last following "/", optional "iframe" and ">" on that
            // line, because "." does not match line breaks.
            String text = article.desc!=null ? article.desc.replaceAll("<iframe.+/(iframe)*>", "") : "";
            // Inline images are stripped; the lead image is shown separately in ivImage.
            text = text.replaceAll("<img[^>]*>(</img>)?", "");
            // The body is cut at the first MsoNormal paragraph, and anything from there on is not
            // shown.
            String data = "<div style='text-align:right;direction:RTL'>" + (text.indexOf("<p class=\"MsoNormal\"") > -1 ? text.substring(0, text.indexOf("<p class=\"MsoNormal\"")) : text) + "</div>";

            wvContent.loadDataWithBaseURL("file:///android_asset/", Utilities.prepareWebViewContent(data), "text/html; charset=UTF-8", null, "about:blank");
        }

        LinearLayout loAd = (LinearLayout) getView().findViewById(R.id.loAd);
        // Clears the ad container first so repeated binds do not stack ads.
        loAd.removeAllViews();

        AdManager.insertAd(loAd);

        // Fades the lead image in once it has loaded.
        ImageLoader.getInstance().displayImage(article.imageUrl, ivImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                view.startAnimation(anim);
            }
        });
        // Tapping the image opens the album or the full-size image; see onClick.
        ivImage.setOnClickListener(this);

        if (article.album != null && article.album.size() > 0) {
            getView().findViewById(R.id.ivAlbum).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.ivAlbum).setVisibility(View.GONE);
        }

        // Each related row carries its postId as a tag, which onClick reads to open that article.
        if (article.related != null && article.related.size() > 0) {
            relatedList.removeAllViews();
            relatedList.setVisibility(View.VISIBLE);
            tvRelatedHeader.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < article.related.size(); i++) {
                NewsDetailsRelatedItem item = article.related.get(i);
                View rowView = inflater.inflate(R.layout.related_item, relatedList, false);
                rowView.setTag(item.postId);
                // Even rows get a light grey background for striping.
                if (i % 2 == 0) rowView.setBackgroundColor(0xfff5f5f5);
                TextView tvTitleRow = (TextView) rowView.findViewById(R.id.postTitle);
                tvTitleRow.setText(item.title);
                tvTitleRow.setTypeface(Font.medium);
                TextView postDate = (TextView) rowView.findViewById(R.id.postDate);
                postDate.setText(DateFormatter.format(item.date, "dd/MM/yyyy"));
                postDate.setTypeface(Font.medium);
                ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) rowView.findViewById(R.id.postImage));
                rowView.setOnClickListener(this);
                relatedList.addView(rowView);
            }
        } else {
            relatedList.removeAllViews();
            relatedList.setVisibility(View.GONE);
            tvRelatedHeader.setVisibility(View.GONE);
        }

        // No null check is made here, so newest must be non-null on every non-null item.
        if (article.newest.size() > 0) {
            TextView tNewestHeader = (TextView) getView().findViewById(R.id.tNewestHeader);
            tNewestHeader.setText("أحدث الأخبار");
            tNewestHeader.setTypeface(Font.medium);
            LinearLayout loNewest = (LinearLayout) getView().findViewById(R.id.loNewest);
            loNewest.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < article.newest.size(); i++) {
                NewsDetailsRelatedItem item = article.newest.get(i);
                View rowView = inflater.inflate(R.layout.related_item, loNewest, false);
                rowView.setTag(item.postId);
                if (i % 2 == 0) rowView.setBackgroundColor(0xfff5f5f5);
                TextView tvTitleRow = (TextView) rowView.findViewById(R.id.postTitle);
                tvTitleRow.setText(item.title);
                tvTitleRow.setTypeface(Font.medium);
                TextView postDate = (TextView) rowView.findViewById(R.id.postDate);
                postDate.setText(DateFormatter.format(item.date, "dd/MM/yyyy"));
                postDate.setTypeface(Font.medium);
                ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) rowView.findViewById(R.id.postImage));
                rowView.setOnClickListener(this);
                loNewest.addView(rowView);
            }
        } else {
            ((LinearLayout) getView().findViewById(R.id.loNewest)).removeAllViews();
            // Hides the newest header when the list is empty; the related header is handled above.
            getView().findViewById(R.id.tNewestHeader).setVisibility(View.GONE);
        }

    }

    /**
     * Opens the album or the full image, or the clicked news item
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // Only the lead image has this id. Related and newest rows are told apart by their tags.
        if (v.getId() == R.id.ivImage) {
            if (article == null)
                return;

            // A non-empty album opens AlbumActivity; otherwise the single lead image opens
            // full-screen.
            if (article.album != null && article.album.size() > 0) {
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("urls", article.album);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ImageFullActivity.class);
                intent.putExtra("url", article.imageUrl);
                startActivity(intent);
            }
        } else if (v != null && v.getTag() != null) {
            // Tags are set only on related and newest rows, and they always hold the row's postId.
            int postId = (Integer) v.getTag();
            if (postId > 0) {

                NewsItemVO item = new NewsItemVO();
                item.postId = postId;
                ArrayList<NewsItemVO> list = new ArrayList<>();
                list.add(item);
                // The row's parent picks the list: relatedList rows pass related, and all others
                // pass newest. The whole list becomes the id list of the new screen.
                gotoNewsDetails(postId, v.getParent() == relatedList ? article.related : article.newest);

            }
        }
    }

    /**
     * Switches to news details activity
     *
     * @param postId
     * @param related
     */
    private void gotoNewsDetails(int postId, List<NewsDetailsRelatedItem> related) {


        // Builds the id list for a new details screen, starting at the clicked post.
        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);

        ArrayList<Integer> ids = new ArrayList<>();
        int index = 0, idIndex = 0;
        // Ids of 0 are skipped, and the index counts only kept ids. Trace: with ids [5, 0, 9] and
        // a click on 9, idIndex is 1 at i=2, so index is 1 and ids is [5, 9].
        for (int i = 0; i < related.size(); i++) {
            if (related.get(i).postId == postId) index = idIndex;
            if(related.get(i).postId != 0) {
                ids.add(related.get(i).postId);
                idIndex++;
            }
        }

        intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, index);
        intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, ids);
        intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);

        startActivity(intent);
    }

    /**
     * Returns current shared item link
     */
    public String getSharingLink() {
        return shareUrl;
    }

    /**
     * Read only by onInitializationSuccess; with no id set, nothing is cued.
     */
    private String videoId;

    /**
     * Caught if YouTube video failed to initialize
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Skips the toast once the fragment is detached or its view is gone.
        if (!isAdded() || getActivity() == null || getView() == null)
            return;

        Toast.makeText(getActivity(), "حدث خطأ أثناء تحميل الفيديو. برجاء المحاولة مرة أخرى", Toast.LENGTH_LONG).show();
    }

    /**
     * Caught if YouTube video is initialized successfully
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // With no video id the player is left empty.
        if (videoId == null || videoId.isEmpty()) return;
        player.cueVideo(videoId);
    }



    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Retries only after the first result has come back and only if no article is held.
        // Because article is null here, the expression passes false, so the retry does not show
        // the spinner.
        if (isConnected && article == null && !firstTime) {
            loadContent(postId, article == null ? false : true);
        }
    }

}
