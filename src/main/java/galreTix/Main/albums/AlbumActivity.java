/*
 * A full-screen photo album viewer built from an AlbumVO passed in the intent. Photos are shown in
 * a ViewPager, with a row of tappable thumbnails below it. Swiping a page and tapping a thumb both
 * go through highlightThumb. That tints the active thumb, clears the others and scrolls the strip
 * to center it. The action bar offers up-navigation and sharing of the album's URL.
 */
package galreTix.Main.albums;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galreTix.Main.ArticleAlbumAdapter;
import galreTix.Main.BaseActivity;
import galreTix.Main.R;
import galreTix.Main.albums.vo.AlbumVO;
import galreTix.Main.albums.vo.PhotoVO;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager pager;
	private LinearLayout loThumbs;
	private HorizontalScrollView hsvThumbs;
	private int screenWidth;
	private AlbumVO albumVO;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RTL layout is forced before setContentView, so it applies when the layout is inflated.
		forceRTLIfSupported();
		setContentView(R.layout.activity_album);
		findViewById(R.id.rlContent).setBackgroundColor(Color.BLACK);
		pager = (ViewPager) findViewById(R.id.vpAlbum);
		pager.setPageTransformer(true, new DepthPageTransformer());
		loThumbs = (LinearLayout) findViewById(R.id.loThumbs);
		hsvThumbs = (HorizontalScrollView) findViewById(R.id.hsvThumbs);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		// Display.getSize exists from API 13. Older devices use the deprecated getWidth instead.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
			screenWidth = size.x;
		}
		else {
			screenWidth= display.getWidth();
		}
		albumVO = getIntent().getExtras().getParcelable("albumVO");

		// Without an album there is nothing to show, so the activity closes before it touches the
		// photo list.
		if(albumVO ==null) {
			finish();
			return;
		}
		

		// The pager and the thumbnails are built from the same list, so page index i matches thumb
		// tag i.
		loadImages(albumVO.photos);
		loadThumbs(albumVO.photos);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.back);
		// The action bar title is found through the framework's own view id. When that view is
		// missing, the failed lookup or cast is ignored and the default font stays.
		try {
			TextView title = (TextView) findViewById(getResources()
					.getIdentifier("action_bar_title", "id", "android"));
			title.setTypeface(Font.light);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gallery, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.track("Gallery");
		EffectiveMeasureManager.logEffectiveMeasure(getApplicationContext(), "Gallery");
	}
	
	private void loadImages(final ArrayList<PhotoVO> photos) {
		ArticleAlbumAdapter albumAdapter = new ArticleAlbumAdapter(getSupportFragmentManager(), photos);
		pager.setAdapter(albumAdapter);
		// Keeps the thumb strip in step when the user swipes between pages.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				highlightThumb(pos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private void loadThumbs(ArrayList<PhotoVO> photos) {
		if(loThumbs==null) {
			return;
		}
		for (int i = 0; i < photos.size(); i++) {
			String urlString = photos.get(i).link;
			// Thumbnail URLs come from the photo URL by inserting "_thumb" before ".jpg", e.g.
			// ".../p1.jpg" becomes ".../p1_thumb.jpg". String.replace changes every occurrence.
			urlString = urlString.replace(".jpg", "_thumb.jpg");
			ImageView img = new ImageView(this);
			// The 150 px width must match the 150 and 75 used by the centering scroll in
			// highlightThumb.
			int thumbSize = 150;
			img.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setAdjustViewBounds(true);
			// The index stored as the tag is what onClick reads back to pick the page.
			img.setTag(Integer.valueOf(i));
			img.setOnClickListener(this);
			loThumbs.addView(img);
			ImageLoader.getInstance().displayImage(urlString, img);
		}
		// The first thumb starts highlighted because the pager opens on page 0.
		if(loThumbs!=null && loThumbs.getChildAt(0)!=null) {
			((ImageView) loThumbs.getChildAt(0)).setColorFilter(0x55048BB5);
		}
	}

	@Override
	public void onClick(View v) {
		// Only thumbnails register this listener, so every clicked view carries an Integer tag.
		int tag = (Integer) v.getTag();
		pager.setCurrentItem(tag);
		highlightThumb(tag);
	}

	private void highlightThumb(final int pos) {
		// One pass tints the selected thumb and clears the tint from every other one.
		for (int i = 0; i < loThumbs.getChildCount(); i++) {
			if (i == pos) {
				((ImageView) loThumbs.getChildAt(i)).setColorFilter(0x55048BB5);
				// scroll to this thumb
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// The target puts the thumb's center (150 px per thumb, plus 75 for half a
						// thumb) at mid-screen. For pos 4 on a 1080 px screen: 4*150+75 = 675, and
						// 675-540 = 135. Posting the scroll defers it until after the tint change.
						hsvThumbs.smoothScrollTo((int) ((150 * pos + 75) - screenWidth * .5), 0);
					}});
				
			}
			else {
				((ImageView) loThumbs.getChildAt(i)).setColorFilter(null);
			}
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		 // The home/up button behaves exactly like the back button.
		 if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		 else if (item.getItemId() == R.id.action_share) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The shared text is the album's page URL, not a photo link.
				shareIntent.putExtra(Intent.EXTRA_TEXT, albumVO.url);
				startActivity(Intent.createChooser(shareIntent, "شارك بواسطة"));
				return true;
			}
		 // Any other menu item is reported as handled without further action.
		 return true;
	}

}
