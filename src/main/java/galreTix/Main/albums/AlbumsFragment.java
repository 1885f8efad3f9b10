/*
 * A fragment that only inflates the album list layout. It holds no data and sets no listeners.
 */
package galreTix.Main.albums;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galreTix.Main.R;

public class AlbumsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_albums_list, container, false);
		
	
		return rootView;
	}
	
}
