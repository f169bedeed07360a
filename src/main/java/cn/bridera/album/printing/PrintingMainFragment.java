/*
 * Binds each theme row in the printing home layout to open PrintingMainDetailActivity, passing
 * that row's index as the string extra "mould"; the back button finishes the host activity.
 */
package cn.bridera.album.printing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bridera.album.R;

/**
 * 打印首页的主题标签：四种照片书主题（模板 "0" 时光、"1" 宝贝、"2" 旅行、"3" 青春年华），
 * 点一个打开它的详情 PrintingMainDetailActivity。
 */
public class PrintingMainFragment extends Fragment {

	/** 主题行的 id，下标就是模板号 */
	private static final int[] THEMES = { R.id.printing_main_times, R.id.printing_main_baby,
			R.id.printing_main_travel, R.id.printing_main_youthyear };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_printing_main, container, false);
		for (int i = 0; i < THEMES.length; i++) {
			// A final copy for each row, because the anonymous listener can only capture final
			// locals, not the changing loop counter.
			final String mould = "" + i;
			view.findViewById(THEMES[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PrintingMainDetailActivity.class);
					intent.putExtra("mould", mould);
					startActivity(intent);
				}
			});
		}
		view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
