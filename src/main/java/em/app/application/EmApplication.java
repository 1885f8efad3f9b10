/*
 * Gives the process one visit. onCreate draws a fresh 32-character hex id and records the start
 * time, and the getters hand both to the tracker for every impression. The static instance lets
 * code without a context reach that visit. Offline impression URIs go into a thread-safe queue
 * held only in memory, so they are lost when the process dies.
 */
package em.app.application;

import android.app.Application;
import android.os.SystemClock;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <h1>The EmApplication</h1> Holds the current visit for EmTracker. A visit lasts as long as the
 * application process: it starts in onCreate and its duration is counted from there.
 */
public class EmApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static EmApplication sInstance;

    /**
     * Impression URIs that could not be sent because the device was offline. Kept in memory only.
     */
    private final Queue<String> uriQueue = new ConcurrentLinkedQueue<String>();

    /**
     * Id of the current visit, new for every application start.
     */
    private String visitId;

    /**
     * Start of the current visit, in milliseconds of SystemClock.elapsedRealtime.
     */
    private long visitStart;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        visitId = UUID.randomUUID().toString().replace("-", "");
        // elapsedRealtime counts from boot and does not move when the wall clock is changed, so
        // the duration stays right if the user resets the time.
        visitStart = SystemClock.elapsedRealtime();
    }

    /**
     * @return the running application.
     */
    public static EmApplication getInstance() {
        return sInstance;
    }

    /**
     * @return the id of the current visit.
     */
    public String getVisitId() {
        return visitId;
    }

    /**
     * @return the seconds since the current visit started, e.g. "42".
     */
    public String getDuration() {
        // Integer division drops the remainder, so 42,999 ms since the start gives "42".
        return String.valueOf((SystemClock.elapsedRealtime() - visitStart) / 1000);
    }

    /**
     * Stores an impression URI that could not be sent.
     *
     * @param uri the full impression URI.
     */
    public void addToURIQueue(String uri) {
        // A ConcurrentLinkedQueue accepts calls from any thread and throws NullPointerException
        // for a null uri.
        uriQueue.add(uri);
    }
}
