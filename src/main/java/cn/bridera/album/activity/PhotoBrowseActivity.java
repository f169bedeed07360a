/*
 * Full-screen pager over a serialized photo list, starting at the "index" extra, which is moved to
 * 0 when out of range. BrowseAdapter builds one ImageView per page. Images are decoded against the
 * screen size; type 1 items show a thumbnail that opens an external video player on tap. The
 * page-change listener keeps index in step with the pager, and showInfo redraws the title counter
 * and optional remarks from index and album.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.bitmap.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片浏览：全屏显示一张照片，左右滑动翻到上一张、下一张。
 * extras: "photos" 照片列表, "album" 所在相册（可为空）, "index" 起始位置, "album_index" 相册级别。
 * 视频和相册界面一样交给外部播放器打开；设置里 extra_remarks 打开时显示照片备注。
 */
public class PhotoBrowseActivity extends BaseActivity {

	private List<Photo> mPhotoList;
	private Album album;
	private int index;
	private boolean showRemarks;
	private ViewPager mViewPager;
	private TextView mTitle;
	private TextView mRemarks;
	private int screenWidth;
	private int screenHeight;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_browse);
		Intent intent = getIntent();
		// A missing list becomes an empty one, so getCount and showInfo work with zero items.
		mPhotoList = (List<Photo>) intent.getSerializableExtra("photos");
		if (mPhotoList == null) {
			mPhotoList = new ArrayList<Photo>();
		}
		album = (Album) intent.getSerializableExtra("album");
		index = intent.getIntExtra("index", 0);
		// 备注开关默认打开，与设置界面一致
		showRemarks = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("extra_remarks", true);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		mTitle = (TextView) findViewById(R.id.photo_browse_title);
		mRemarks = (TextView) findViewById(R.id.photo_browse_remarks);
		mViewPager = (ViewPager) findViewById(R.id.photo_browse_pager);
		mViewPager.setAdapter(new BrowseAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				showInfo();
			}
		});
		// An out-of-range start such as index 12 with 10 photos falls back to the first photo,
		// titled "1/10"; with an empty list index becomes 0 and showInfo takes its early return.
		if (index < 0 || index >= mPhotoList.size()) {
			index = 0;
		}
		// false jumps without a scroll animation; showInfo is called directly afterwards rather
		// than relying on the page listener for the first page.
		mViewPager.setCurrentItem(index, false);
		showInfo();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 标题显示 "相册名 3/10"，并按设置显示当前照片的备注 */
	private void showInfo() {
		// Without this return, get(index) would throw on an empty list; the title shows only the
		// album name, or nothing when there is no album.
		if (mPhotoList.size() == 0) {
			mTitle.setText(album != null ? album.getName() : "");
			mRemarks.setVisibility(View.GONE);
			return;
		}
		// Index is zero-based, so index 2 of 10 photos gives "3/10", and with an album named
		// "Trip" the title reads "Trip 3/10".
		String position = (index + 1) + "/" + mPhotoList.size();
		mTitle.setText(album != null ? album.getName() + " " + position : position);
		String remarks = mPhotoList.get(index).getRemarks();
		if (showRemarks && !TextUtils.isEmpty(remarks)) {
			mRemarks.setText(remarks);
			mRemarks.setVisibility(View.VISIBLE);
		} else {
			mRemarks.setVisibility(View.GONE);
		}
	}

	/** 用外部播放器打开视频，和相册界面的做法相同 */
	private void playVideo(Photo photo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These extras and the CLEAR_TOP flag are passed on as-is to whichever player handles the
		// intent.
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		intent.setDataAndType(Uri.fromFile(new File(photo.getPath())), "video/*");
		startActivity(intent);
	}

	private class BrowseAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Photo photo = mPhotoList.get(position);
			ImageView iv = new ImageView(PhotoBrowseActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (photo.getType() == 1) {
				// 视频：显示缩略图，点击后播放
				Bitmap thumb = null;
				// A stored thumbnail file is preferred; otherwise one is generated from the video
				// itself, and if that returns null the page stays blank but still plays on tap.
				if (!TextUtils.isEmpty(photo.getThumbnail()) && new File(photo.getThumbnail()).exists()) {
					thumb = BitmapUtil.decodeToFit(photo.getThumbnail(), screenWidth, screenHeight);
				} else {
					thumb = ThumbnailUtils.createVideoThumbnail(photo.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				}
				iv.setImageBitmap(thumb);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(photo);
					}
				});
			} else {
				iv.setImageBitmap(BitmapUtil.decodeToFit(photo.getPath(), screenWidth, screenHeight));
			}
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager drops are removed from the container, so only nearby pages keep
			// their decoded bitmaps attached.
			container.removeView((View) object);
		}
	}
}
