package cn.bridera.album.album;

import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bridera.album.R;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;

import static cn.bridera.album.album.AlbumFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseTest {

	private static final long DAY1 = 1425780000000L;

	/** Remarks stay hidden when the extra_remarks setting is off. */
	@Test
	public void remarksHiddenWhenSettingOff() {
		Album a = album("备注");
		Photo p = photo(a.getCreatetime(), "r.jpg", 0, DAY1);
		new PhotoDatabase(ctx()).updatePhotoRemarks(p.getId(), p.getPath(), "生日");
		// commit() writes at once, so the flag is already off when the activity is built on the
		// next line.
		ctx().getSharedPreferences("setting", 0).edit().putBoolean("extra_remarks", false).commit();
		PhotoBrowseActivity b = browse(new Intent(ctx(), PhotoBrowseActivity.class)
				.putExtra("photos", (java.io.Serializable) photos(a.getCreatetime())).putExtra("album", a)
				.putExtra("index", 0).putExtra("album_index", 1));
		assertEquals(View.GONE, b.findViewById(R.id.photo_browse_remarks).getVisibility());
	}

	/** A video page opens in the player, as the album screens do. */
	@Test
	public void videoPageOpensPlayer() {
		Album a = album("视频");
		// The third argument is 1 here and 0 for the still photos in these tests; this entry is
		// the one the browser treats as video.
		photo(a.getCreatetime(), "v.mp4", 1, DAY1);
		PhotoBrowseActivity b = browse(new Intent(ctx(), PhotoBrowseActivity.class)
				.putExtra("photos", (java.io.Serializable) photos(a.getCreatetime())).putExtra("album", a));
		assertEquals("视频 1/1", title(b));
		((ViewPager) b.findViewById(R.id.photo_browse_pager)).getChildAt(0).performClick();
		Intent play = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
	}
}
