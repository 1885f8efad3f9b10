/*
 * Mutable data holder whose public fields are set directly, with no checks.
 */
package galreTix.Main.videos.vo;

/**
 * One video filled by VideoHandler. _id is 0 for real videos; -1, -2 and -5 mark the timeout,
 * empty and end-of-list entries.
 */
public class VideoItem {
	public String url;
	public String title;
	public String thumbnail;
	public int _id;
}
