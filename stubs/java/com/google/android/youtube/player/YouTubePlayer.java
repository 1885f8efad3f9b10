// Stand-in for the YouTube Android Player API (YouTubePlayer): that library is not published in
// a repository and its player service can't be had here; only the types the app names.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    /**
     * Empty here; the YouTube Android Player API's Provider declares initialize(developerKey,
     * listener).
     */
    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
