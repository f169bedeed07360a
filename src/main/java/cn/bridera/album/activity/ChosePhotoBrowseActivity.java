/*
 * Full-screen pager over a photo list passed in the intent. It starts at a given index and shows
 * "current/total" as pages change. Each page is a plain ImageView that Picasso fills from the
 * photo's file, scaled down to the screen size. The adapter adds and removes pages as the pager
 * asks for them.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片时的预览页：全屏显示选中的照片，左右滑动翻看列表中的其它照片
 * extras: "photos" 照片列表, "index" 开始显示的位置
 */
public class ChosePhotoBrowseActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView mIndexText;
	private List<Photo> list;
	private int width;
	private int height;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_photo_browse);
		Intent intent = getIntent();
		list = (List<Photo>) intent.getSerializableExtra("photos");
		// A missing extra gives an empty pager that reads "0/0".
		if (list == null) {
			list = new ArrayList<Photo>();
		}
		int index = intent.getIntExtra("index", 0);
		// 按屏幕大小解码，避免原图过大
		width = Math.max(Utils.getWidth(this), 1);
		height = Math.max(Utils.getHeight(this), 1);

		mIndexText = (TextView) findViewById(R.id.chose_photo_browse_index);
		mViewPager = (ViewPager) findViewById(R.id.chose_photo_browse_pager);
		mViewPager.setAdapter(new BrowseAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range index is ignored, and the pager stays on the first page.
		if (index >= 0 && index < list.size()) {
			mViewPager.setCurrentItem(index, false);
		}
		showIndex(mViewPager.getCurrentItem());
	}

	private void showIndex(int position) {
		// Shows a one-based position; for example, position 2 of 5 photos reads "3/5".
		mIndexText.setText((list.isEmpty() ? 0 : position + 1) + "/" + list.size());
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	/**
	 * 照片的路径：照片管理里的照片有path，选择照片时的只有oldPath
	 */
	private String getPhotoPath(Photo photo) {
		return TextUtils.isEmpty(photo.getPath()) ? photo.getOldPath() : photo.getPath();
	}

	class BrowseAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ChosePhotoBrowseActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = getPhotoPath(list.get(position));
			iv.setTag(path);
			// An empty path leaves the page blank. A file that fails to load shows the empty-album
			// drawable.
			if (!TextUtils.isEmpty(path)) {
				Picasso.with(ChosePhotoBrowseActivity.this).load(new File(path)).resize(width, height).centerInside()
						.error(R.drawable.album_empty_view_normal).into(iv);
			}
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added.
			container.removeView((View) object);
		}
	}
}
