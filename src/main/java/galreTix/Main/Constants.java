/*
 * Central constants: feed address templates with String.format placeholders, ad unit ids, alarm
 * and notification ids, and Arabic tab titles. The templates take their arguments in the order the
 * placeholders appear, and a mismatched argument type makes String.format throw
 * IllegalFormatConversionException. The ad ids behind a ternary are fixed once at class
 * initialization from isTestingAd. The alarm and notification ids tie MainActivity's daily alarm
 * to the notification that DailyNewsService posts and MainActivity later cancels.
 */
package galreTix.Main;

public class Constants {
	
	public static final String CHANNEL_DESCRIPTION = "www.channel.example";
	public static final String CHANNEL_ID = "my_channel_01";
	public static final String CHANNEL_NAME = "Sample Notification";

	public static final String BASE_URL = "http://feeds.scorefeed.example/";
	public static final String YK_DOMAIN = "http://www.scorefeed.example/";


	// ======================================================================
	// RSS FEED LINKS
	// ======================================================================
	public static final String FEED_CALENDAR = "http://feeds.scorefeed.example/Android/MatchesList.aspx?date=%s";

	/**
	 * Takes one integer day; for example String.format(FEED_MATCHES, 0) ends in "day=0&region=1".
	 * Passing a String instead of an int throws at format time.
	 */
	public static final String FEED_MATCHES = "http://feeds.scorefeed.example/Arpu/MatchesFeedBB.aspx?lang=1&day=%d&region=1";
	public static final String FEED_MATCH_LINEUP = "http://feeds.scorefeed.example/Arpu/MatchTeamLineUp.aspx?matchid=%d&langid=1"; //match id
	public static final String FEED_MATCH_ACTIONS = "http://feeds.scorefeed.example/Arpu/MatchActionsFeedBB.aspx?merged=1&matchid=%d"; //match id
	/**
	 * Two integers in order, match id then minute; swapping them still formats without error but
	 * asks for the wrong match.
	 */
	public static final String FEED_MIN_BY_MIN = "http://feeds.scorefeed.example/Arpu/MinByMinByMatchBB.aspx?tourid=0&matchid=%d&min=%d"; //match id, minute

	public static final String FEED_TOURS = "http://feeds.scorefeed.example/Arpu/TourFeedsBB.aspx";
	/**
	 * The tour-scoped feeds below each take the tour id as their single %d argument.
	 */
	public static final String FEED_TOURS_MATCHES = "http://feeds.scorefeed.example/Arpu/TourMatches.aspx?tourid=%d&langid=1"; 		// tour id
	public static final String FEED_TOURS_SCORERS = "http://feeds.scorefeed.example/Arpu/GetPlayerTopScorer.aspx?lang=1&tourid=%d"; 			// tour id
	public static final String FEED_TOURS_STANDING = "http://feeds.scorefeed.example/Arpu/StandingsFeed.aspx?lang=1&tourid=%d"; 			// tour id
	/**
	 * Page index comes first and tour id second, the reverse of the order the other tour feeds
	 * might suggest; count is fixed at 30 per page.
	 */
	public static final String FEED_NEWS_TOUR =  "http://feeds.scorefeed.example/arpu/tourarpu.aspx?lang=1&count=30&pageIndex=%d&tourid=%d";
	/**
	 * Album and video listings fix their page size in the template (10 and 60), so changing it
	 * means editing the string.
	 */
	public static final String FEED_ALBUMS = "http://www.scorefeed.example/YKChampions/PhotoListingRSS.aspx?tourid=%d&count=10";
	public static final String FEED_VIDEOS = "http://www.scorefeed.example/YKChampions/EmbedListingRSS.aspx?tourid=%d&count=60";


	public static final String FEED_NEWS = "http://feeds.scorefeed.example/Android/HPFeaturedNews.aspx";
	public static final String FEED_NEWS_Details = "http://www.scorefeed.example/YKChampions/feed.aspx?lang=1&NewsID=%d";
	/**
	 * Relative paths with no host, unlike the FEED_ templates above, which are complete addresses.
	 */
	public static final String NEWS_LIST = "/Android/HPFeaturedNews.aspx";
	public static final String NEW_DETAILS = "/YKChampions/feed.aspx";


	/**
	 * Team id first, then the paging index; page size is fixed at 10.
	 */
	public static final String FEED_NEWS_TEAM = "http://feeds.scorefeed.example/Android/TeamNews.aspx?teamid=%d&index=%d&count=10";

	/**
	 * Only the paging index is formatted in; the Count parameter is fixed at 10.
	 */
	public static final String FEED_YALLAFITNESS =  "http://feeds.scorefeed.example/Android/FitnessNews.aspx?Count=10&index=%d";

	/**
	 * Takes a single integer type id; page size is fixed at 30.
	 */
	public static final String FEED_YK_TV = "http://www.scorefeed.example/YKChampions/TVListingRSS.aspx?typeid=%d&count=30";

	// ads links
	private static boolean isTestingAd = false;
	public static final String AD_UNIT_ID = "AD_UNIT_ID_NEWS_SC1_PLACEHOLDER";
	public static final String AD_NEWS_SC2_ID = "AD_UNIT_ID_NEWS_SC2_PLACEHOLDER";
	public static final String AD_NEWS_SC3_ID = "AD_UNIT_ID_NEWS_SC3_PLACEHOLDER";

	public static final String AD_SPLASH_ID = "AD_UNIT_ID_SPLASH_PLACEHOLDER";
	public static final String AD_LOADING_ID = "AD_UNIT_ID_LOADING_PLACEHOLDER";

	public static final String AD_MATCH_CENTER_LB_ID = "AD_UNIT_ID_MATCH_CENTER_LB_PLACEHOLDER";
	public static final String AD_MATCH_CENTER_SC_ID = "AD_UNIT_ID_MATCH_CENTER_SC_PLACEHOLDER";
	/**
	 * These finals read isTestingAd once, during class initialization. Because isTestingAd is
	 * declared above them, its value is already set when the ternaries run, and changing the field
	 * later does not alter these ids.
	 */
	public static final String AD_NEWS_LB_ID = isTestingAd ? "AD_UNIT_ID_TEST_LB_PLACEHOLDER" : "AD_UNIT_ID_NEWS_LB_PLACEHOLDER";
	public static final String AD_NEWS_SC1_ID = isTestingAd ? "AD_UNIT_ID_TEST_SC_PLACEHOLDER" : "AD_UNIT_ID_NEWS_SC1_PLACEHOLDER";
	public static final String AD_INTERSITIAL = isTestingAd ? "AD_UNIT_ID_TEST_OVERLAY_PLACEHOLDER" : "AD_UNIT_ID_INTERSTITIAL_PLACEHOLDER";



	// alarm manager
	public static final int DAILY_NEWS_ALARM_ID = 6443;
	/**
	 * DAILY_NEWS_ALARM_ID is MainActivity's PendingIntent request code for the daily alarm.
	 * DAILY_NEWS_NOTIF_ID is both the id DailyNewsService posts under and the id MainActivity
	 * cancels, so the two must stay equal.
	 */
	public static final int DAILY_NEWS_NOTIF_ID = 7457;


	public static final int TIME_OUT_SECONDS = 20;

	/**
	 * Eight titles for the main categories, the last in Latin script.
	 */
	public static final String[] MAIN_CATS_TITLES = {
		"أخبار",
		"المباريات",
		"البطولات",
		"الفيديوهات",
		"ألبومات الصور",
		"رياضات اخري",
		"المواعيد",
		"Yalla TV"
	};

	/**
	 * Six titles for the sections of a tour screen.
	 */
	public static final String[] TOUR_CATS_TITLES = {
		"أخبار",
		"المباريات",
		"ترتيب الفرق",
		"الهدافين",
		"الفيديوهات",
		"ألبومات الصور"
	};

	/**
	 * Three titles for the TV section.
	 */
	public static final String[] YALLATV_TITLES = {
		"اليوم فى دقيقة",
		"صيد يالاكورة",
		"توك شو"
	};

}
