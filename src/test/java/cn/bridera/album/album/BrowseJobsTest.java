/*
 * Robolectric tests that open PhotoBrowseActivity from the album screens and check its title,
 * paging and remarks. Each test makes an album and photos through AlbumFixture, opens a screen,
 * clicks an item, and builds the browser from the intent that screen started. The title is the
 * album name, which is absent when the browser is opened from favourites, followed by the 1-based
 * page over the page count. The second test marks a favourite from the list view and reads it back
 * in FavoriteActivity.
 */
package cn.bridera.album.album;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumActivity;
import cn.bridera.album.activity.FavoriteActivity;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;

import static cn.bridera.album.album.AlbumFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * DAY2 is one day (86,400,000 ms) after DAY1, so the two photos fall on different days and get
	 * separate headers in the time view.
	 */
	private static final long DAY1 = 1425780000000L, DAY2 = DAY1 + 86400000L;

	/** Browse from the grid and from the time view, then swipe to the next photo. */
	@Test
	public void browseFromGridAndTimeViewAndSwipe() throws Exception {
		Album a = album("浏览");
		photo(a.getCreatetime(), "old.jpg", 0, DAY1);
		Photo newer = photo(a.getCreatetime(), "new.jpg", 0, DAY2);
		new PhotoDatabase(ctx()).updatePhotoRemarks(newer.getId(), newer.getPath(), "海边");

		// The second argument picks the view as these tests use it: 0 list, 1 grid, 2 time view.
		AlbumActivity grid = open(a, 1);
		((AdapterView<?>) grid.findViewById(R.id.album_gridview)).performItemClick(null, 1, 1);
		// Grid position 1 opens page 2 of 2, and page 0 then shows the newer photo's remark, so
		// both the grid and the browser put the newer photo first.
		PhotoBrowseActivity b = browse(shadowOf(grid).getNextStartedActivity());
		assertEquals("浏览 2/2", title(b));
		((ViewPager) b.findViewById(R.id.photo_browse_pager)).setCurrentItem(0, true);
		assertEquals("浏览 1/2", title(b));
		assertEquals(View.VISIBLE, b.findViewById(R.id.photo_browse_remarks).getVisibility());
		assertEquals("海边", ((TextView) b.findViewById(R.id.photo_browse_remarks)).getText().toString());

		// time view: newest day first, each day under its own header
		AlbumActivity time = open(a, 2);
		AdapterView<?> tg = (AdapterView<?>) time.findViewById(R.id.gridview);
		// wrapped positions: 0 header, 1-2 its fillers, 3 the newest photo
		tg.performItemClick(null, 3, 0);
		// Position 3 opens page 1 of 2 with the newest photo. Page 2 is the older photo, which has
		// no remark, so the remarks view is gone there.
		b = browse(shadowOf(time).getNextStartedActivity());
		assertEquals("浏览 1/2", title(b));
		((ViewPager) b.findViewById(R.id.photo_browse_pager)).setCurrentItem(1, true);
		assertEquals("浏览 2/2", title(b));
		assertEquals(View.GONE, b.findViewById(R.id.photo_browse_remarks).getVisibility());
	}

	/** Mark a photo favourite in list mode; it shows in FavoriteActivity and opens from there. */
	@Test
	public void favouriteFromListShowsInFavorites() throws Exception {
		Album a = album("收藏");
		photo(a.getCreatetime(), "g.jpg", 0, DAY1);
		Photo fav = photo(a.getCreatetime(), "h.jpg", 0, DAY2);
		AlbumActivity act = open(a, 0);
		ListView list = (ListView) act.findViewById(R.id.album_listview);
		// The first list row is the newer photo h.jpg, as the favourites grid check below
		// confirms; the click answers with the success toast.
		list.getChildAt(0).findViewById(R.id.photo_list_favorite).performClick();
		assertEquals(act.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());

		FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().visible().get();
		AdapterView<?> grid = (AdapterView<?>) f.findViewById(R.id.favorite_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(fav.getId(), ((Photo) grid.getAdapter().getItem(0)).getId());
		grid.performItemClick(null, 0, 0);
		PhotoBrowseActivity b = browse(shadowOf(f).getNextStartedActivity());
		// Opened from favourites, the title has no album name, and the "photos" extra holds only
		// the favourites, which is one photo here.
		assertEquals("1/1", title(b));
		List<?> shown = (List<?>) b.getIntent().getSerializableExtra("photos");
		assertEquals(1, shown.size());
	}
}
