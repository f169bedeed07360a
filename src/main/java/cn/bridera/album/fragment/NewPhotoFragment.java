/*
 * Hosts three photo pages, by time, by place and by folder ("more"), in a ViewPager under a strip
 * of three buttons. Each button is paired with an indicator TextView. Tapping a button jumps the
 * pager to its page, and swiping fires onPageSelected. Both paths leave only that page's indicator
 * visible, so the strip and the page stay matched either way. The pages are nested fragments held
 * by this fragment's child fragment manager.
 */
package cn.bridera.album.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.fragment.sub.PlaceFragment;
import cn.bridera.album.fragment.sub.TimeFragment;

import java.util.ArrayList;
import java.util.List;

public class NewPhotoFragment extends Fragment {

	public static final String TAG_TIME = "time";
	public static final String TAG_PLACE = "place";

	private LinearLayout placeButton;
	private LinearLayout timeButton;
	private LinearLayout moreButton;

	private TextView new_photo_place_img;
	private TextView new_photo_time_img;
	private TextView new_photo_more_img;

	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_newphoto, container, false);

		timeButton = (LinearLayout) v.findViewById(R.id.radiobutton_time);
		placeButton = (LinearLayout) v.findViewById(R.id.radiobutton_place);
		moreButton = (LinearLayout) v.findViewById(R.id.radiobutton_more);

		new_photo_time_img = (TextView) v.findViewById(R.id.new_photo_time_img);
		new_photo_place_img = (TextView) v
				.findViewById(R.id.new_photo_place_img);
		new_photo_more_img = (TextView) v.findViewById(R.id.new_photo_more_img);

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

		// 定义ViewPager的适配器
		mAdapter = new MyPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// 定义ViewPager的监听器
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 页面变化时的监听器
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {// 页面选择响应函数
				// The indices 0, 1 and 2 follow the order in which MyPagerAdapter adds
				// TimeFragment, PlaceFragment and PictureMoreFragment.
				if (position == 0) {// 如果是第一个页卡被选中
					new_photo_time_img.setVisibility(View.VISIBLE);
					new_photo_place_img.setVisibility(View.INVISIBLE);
					new_photo_more_img.setVisibility(View.INVISIBLE);
				} else if (position == 1) {// 如果是第二个页卡被选中
					new_photo_time_img.setVisibility(View.INVISIBLE);
					new_photo_place_img.setVisibility(View.VISIBLE);
					new_photo_more_img.setVisibility(View.INVISIBLE);
				} else if (position == 2) {// 如果是第三个页卡被选中
					new_photo_time_img.setVisibility(View.INVISIBLE);
					new_photo_place_img.setVisibility(View.INVISIBLE);
					new_photo_more_img.setVisibility(View.VISIBLE);
				}
			}
		});

		// 定义监听器
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument animates the scroll. The visibility calls below repeat what
				// onPageSelected does, and they also cover tapping the page already shown, when no
				// page-change event fires.
				mViewPager.setCurrentItem(0, true);// 切换到对应ViewPager的相应页面
				new_photo_time_img.setVisibility(View.VISIBLE);
				new_photo_place_img.setVisibility(View.INVISIBLE);
				new_photo_more_img.setVisibility(View.INVISIBLE);

			}
		});
		placeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1, true);
				new_photo_time_img.setVisibility(View.INVISIBLE);
				new_photo_place_img.setVisibility(View.VISIBLE);
				new_photo_more_img.setVisibility(View.INVISIBLE);

			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2, true);
				new_photo_time_img.setVisibility(View.INVISIBLE);
				new_photo_place_img.setVisibility(View.INVISIBLE);
				new_photo_more_img.setVisibility(View.VISIBLE);

			}
		});
		return v;
	}

	/**
	 * Creates the three page fragments once, in its constructor. Their order in the list fixes the
	 * page index each button and onPageSelected expect.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			list.add(new TimeFragment());
			list.add(new PlaceFragment());
			list.add(new PictureMoreFragment());
		}

		@Override
		public Object instantiateItem(View container, int position) {// 这个方法用来实例化页卡
			return position;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {// 销毁页卡
			((ViewGroup) container).removeView(container);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

}
