/*
 * Callback the news list adapter invokes with a tapped item's news id.
 */
package galreTix.Main.other_sports;

public interface NewsItemClickListener {
    void onNewsItemClicked(String newsId);
}
