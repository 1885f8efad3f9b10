/*
 * Callback through which a feed task hands the parsed albums back.
 */
package galreTix.Main.albums.feed;

import java.util.ArrayList;

import galreTix.Main.albums.vo.AlbumVO;

public interface AlbumsFeedListener {
	public void processFeedResult(ArrayList<AlbumVO> result, String feedId);

}
