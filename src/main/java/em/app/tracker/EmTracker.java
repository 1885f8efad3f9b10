package em.app.tracker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import em.app.application.EmApplication;
import em.app.http.HttpInterfaceImpl;
import em.app.log.EmLog;
import em.app.network.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * <h1>The EmTracker </h1> It sends the user impressions to the collection
 * server.
 */
public class EmTracker {

    /**
     * Context of which the tracker is being invoked.
     */
    private final Context con;

    /**
     * Application name used to build the publication URL.
     */
    private final String app_name;

    /**
     * Contains user agent of the the device.
     */
    private final String webUA;

    /**
     * Defines the property for config file.
     */
    Properties prop = new Properties();

    /**
     * The input is used for config file.
     */
    InputStream input = null;

    /**
     * Http client to send the data to collection server.
     **/
    DefaultHttpClient client = new DefaultHttpClient();

    /**
     * Send the data or receive the data.
     */
    HttpResponse response;

    /**
     * The tld is used to get the publication URL.
     */
    private final String tld;

    /**
     * Sdk_key is passed as parameter to collection server.
     */
    private final String sdk_key;

    private boolean isSecureMode;

    /**
     * Not final, because getInstance replaces it on every call. The publication URL therefore uses
     * the value from the latest caller.
     */
    private String content;
    /**
     * Private and static object of present class helps in singleton pattern.
     */
    private static EmTracker sInstance;

    /**
     * This is the private key which is used for getting Visitor Id.
     **/
    private static final String VISITOR = "fv";

    /**
     * This is the private key which is used for getting Visit Id.
     **/
    private static final String VISIT = "ft";

    /**
     * This is the private key which is used for getting User Agent.
     **/
    private static final String USER_AGENT = "ua";

    /**
     * This is the private key which is used for getting APP id.
     **/
    private static final String APP_ID = "aid";

    /**
     * This is the private key which is used for getting APP INSTALLER Id.
     **/
    private static final String APP_INSTALATION_ID = "aiid";

    /**
     * This is the private key which is used for getting Application Name.
     **/
    private static final String APP_NAME = "an";

    /**
     * This is the private key which is used for getting Application Version.
     **/
    private static final String APP_VERSION = "av";

    /**
     * This is the private key which is used for getting device information.
     **/
    private static final String DEVICE_INFO = "di";

    /**
     * This is the private key which is used for getting Publication Url.
     **/
    private static final String PUBLICATION_PU = "pu";

    /**
     * This is the private key which is used for getting display size.
     **/
    private static final String DISPLAY_SIZE = "ds";

    /**
     * This is the private key which is used for getting duration.
     **/
    private static final String DURATION = "dur";

    /**
     * This is the private key which is used for getting screen orientation.
     **/
    private static final String SCREEN_ORIENTATION = "so";

    /**
     * This is the private key which is used for getting time zone.
     **/
    private static final String TIME_ZONE = "tz";

    /**
     * This is the private key which is used for getting SDK version.
     **/
    private static final String SDK_VERSION = "sv";

    /**
     * This is the private key which is used for getting Sdk Key.
     **/
    private static final String SDK_KEY = "sk";

    /**
     * Method is private to implement singleton mechanism.
     *
     * @param context : is passed to get the instance of this class.
     * @param tld     : the tld which is used to get the publication URL.
     * @param sdk_key : sdk_key used as parameter to the collection server.
     * @param url     : its publication url used by the developer
     * @param isSecure : its Used to Decide which secure or not 
     */
    private EmTracker(Context context, String tld, String url, String contentid,
            String sdk_key, boolean isSecure) {
        // Checked before any field is set, so a null context never produces a half-built
        // singleton.
        if (context == null) {
            EmLog.error("context cannot be null");
            throw new IllegalArgumentException("context cannot be null");
        }

        con = context;
        this.tld = tld;
        app_name = url;
        content = contentid;
        this.sdk_key = sdk_key;
        isSecureMode = isSecure;
        // A WebView can only be created on the main thread. Off it, webUA stays null and
        // TrackerUtil.getUserAgent receives null.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            webUA = (new WebView(context)).getSettings().getUserAgentString();
        } else {
            webUA = null;
        }

        // Runs before any request is built, because getParamsString reads "version" and
        // getStringURI reads "collection_server" from prop.
        loadConfig();
        TrackerUtil.initializeUtil(context);
        VisitUtil.initializeUtil(context);
    }

    /**
     * This creates a singleton object of the class.
     *
     * @param context   the application's context.
     * @param tld       the tld which is used to get the publication URL.
     * @param sdk_key   the sdk_key used as parameter to the collection server.
     * @param publicURL the publication url used by the developer
     * @param isSecure : its Used to Decide which secure or not
     * @return : Instance of EmTracker
     */
    public static EmTracker getInstance(final Context context,
            final String tld, final String publicURL, String content,
            final String sdk_key, boolean isSecure) {
    	
        // Locking on the class means concurrent first calls create only one instance.
        synchronized (EmTracker.class) {
            // Only the first call's tld, url, sdk_key and isSecure are kept. Later calls can
            // change only content.
            if (sInstance == null) {
                sInstance = new EmTracker(context, tld, publicURL,content, sdk_key, isSecure);
            }
            
            EmLog.verbose("EmTracker content is "+sInstance.app_name);
            EmLog.verbose("Got this content is "+content);
            
            // Overwritten even when the instance already existed, so the latest content wins.
            sInstance.content = content;
            
            return sInstance;
        }
    }

    /**
     * Gets the params which is passed to the collection server.
     *
     * @return StringBuffer
     * @throws UnsupportedEncodingException
     */
    public StringBuffer getParamsString()
            throws UnsupportedEncodingException {
        // Called first, before any of the values below are read.
        VisitUtil.setCookie();
        // Each pair's toString gives name=value with the value as is, or just the name when the
        // value is null. Pairs are joined by '&', e.g. "ua=X&pu=Y&...&sk=K&sv=V".
        StringBuffer parameters = new StringBuffer();
        parameters.append(String.valueOf(new BasicNameValuePair(USER_AGENT,
                TrackerUtil.getUserAgent(webUA)))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(PUBLICATION_PU,
                TrackerUtil.getPublicationURL(app_name,tld,content)))
                + "&");
        parameters.append(String
                .valueOf(new BasicNameValuePair(VISITOR, TrackerUtil
                        .getVisitorId()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(VISIT,
                EmApplication.getInstance().getVisitId()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(DURATION,
                EmApplication.getInstance().getDuration()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(
                SCREEN_ORIENTATION, TrackerUtil.getOrientation()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(APP_NAME,
                TrackerUtil.getAppName()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(APP_VERSION,
                TrackerUtil.getAppVersion()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(APP_ID,
                TrackerUtil.getAppId()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(DISPLAY_SIZE,
                TrackerUtil.getsize()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(DEVICE_INFO,
                TrackerUtil.getDeviceInfo()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(TIME_ZONE,
                TrackerUtil.getTimeZone()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(
                APP_INSTALATION_ID, TrackerUtil.getAppInstallerId()))
                + "&");
        parameters.append(String.valueOf(new BasicNameValuePair(SDK_KEY,
                sdk_key))
                + "&");
        // The last pair gets no trailing '&'. Its value comes from the "version" key of
        // config.properties.
        parameters.append(new BasicNameValuePair(SDK_VERSION,
                prop.getProperty("version")));

        return parameters;
    }

    /**
     * Main URL is build using this method which is send to collection server.
     *
     * @return the URI as a String
     * @throws UnsupportedEncodingException
     */
    public String getStringURI() throws UnsupportedEncodingException {
    	
        // The scheme is fixed by the isSecure flag passed to the first getInstance call.
        StringBuilder uri = isSecureMode ? new StringBuilder("https://") : new StringBuilder("http://");
        uri.append(prop.getProperty("collection_server"));

        String qparams = getParamsString().toString();

        uri.append("?").append(qparams);

        return uri.toString();
    }

    /**
     * Class from where the request is send to collection server using
     * HttpInterfaceImpl class.
     */
    class EmThread extends Thread {
        /**
         * Built by getTracker, so the impression carries the content of its own call even when
         * getInstance has replaced content before the thread runs.
         */
        private final String mainUri;

        EmThread(String mainUri) {
            this.mainUri = mainUri;
        }

        @Override
        public void run() {
        	
            EmLog.verbose("Starting of EM tracker");
            try {
                // A status of 0 means offline. Any other value sends the request at once.
                int isNetworkConnected = NetworkUtil
                        .getConnectivityStatusString(con);
                HttpInterfaceImpl httpInterface = new HttpInterfaceImpl();
                EmLog.verbose("Sending impression to collection server");
                // String literals are interned, so every block locking on "" shares one lock.
                // Sending or queuing is serialized across EmThreads.
                synchronized ("") {
                    // When offline, the impression is queued in EmApplication instead of being
                    // dropped.
                    if (isNetworkConnected != 0) {
                        httpInterface.sendgetRequest(mainUri);
                        EmLog.debug(mainUri);
                    } else {
                        EmLog.verbose("Network not connected, storing impression in queue");
                        EmApplication emApp = EmApplication.getInstance();
                        emApp.addToURIQueue(mainUri);
                    }
                }
            } catch (HttpException e) {
                // HttpException is an IOException subtype, so this catch must stay before the
                // IOException one.
                EmLog.error("Fatal protocol violation: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                EmLog.error("Fatal transport error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Each call starts a new background thread and returns at once without waiting for the
     * request.
     */
    @TargetApi(13)
    public void getTracker() throws UnsupportedEncodingException {
    	// A VerifyError while creating or starting the thread is printed and swallowed, and no
    	// impression is sent for that call.
    	try{
    		EmThread emThread = new EmThread(getStringURI());
    		EmLog.verbose("Starting of new EM thread");
    		emThread.start();
    	}catch(VerifyError e){
    		e.printStackTrace();
    	}
        
    }

    /**
     * Load config file.
     */
    public void loadConfig() {
        try {

            // Read from the root of the classpath, not from app assets.
            input = EmTracker.class.getResourceAsStream("/config.properties");
            prop.load(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whether or not loading succeeded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
