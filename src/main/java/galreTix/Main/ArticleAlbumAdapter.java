/*
 * Pages through a list of photos, giving each position a new AlbumImageFragment whose arguments
 * carry that photo's link as url and its title.
 */
package galreTix.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import galreTix.Main.albums.AlbumImageFragment;
import galreTix.Main.albums.vo.PhotoVO;

public class ArticleAlbumAdapter extends FragmentStatePagerAdapter {
	private List<PhotoVO> photoList;

	public ArticleAlbumAdapter(FragmentManager fm, List<PhotoVO> photoList) {
		super(fm);
		this.photoList = photoList;
	}

	@Override
	public Fragment getItem(int position) {
		// A fresh fragment is built on each call, and the state pager adapter destroys off-screen
		// pages and saves their state.
		Fragment fragment = new AlbumImageFragment();
		PhotoVO vo = photoList.get(position);
		Bundle args = new Bundle();
		args.putString("url", vo.link);
		args.putString("title", vo.title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

}
