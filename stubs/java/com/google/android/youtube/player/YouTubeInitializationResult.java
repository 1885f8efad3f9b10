// Stand-in for the YouTube Android Player API (YouTubeInitializationResult): that library is not
// published in a repository and its player service can't be had here; the app only names the type.
package com.google.android.youtube.player;

/**
 * Has no constants, unlike the library's enum, so null is its only value.
 */
public enum YouTubeInitializationResult {
}
