/*
 * Shows new photos in a three-column grid, ordered by NewPhotoDatabase.findAllNewPhotoOrderPlace.
 * The fragment owns one list that PlaceAdapter reads. onCreateView fills that list and attaches
 * the adapter, and onResume refills the same list in place and notifies the adapter, so the
 * adapter is never replaced.
 */
package cn.bridera.album.fragment.sub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.PlaceAdapter;
import cn.bridera.album.database.NewPhotoDatabase;
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新照片--按地点：手机里的新照片按省市街道分组，没有地址的放在最后
 */
public class PlaceFragment extends Fragment {
	private GridView mGridView;
	private PlaceAdapter mAdapter;
	/**
	 * Shared with PlaceAdapter by reference. Refill it with clear and addAll; assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private List<NewPhoto> list;
	private NewPhotoDatabase newPhotoDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newPhotoDatabase = new NewPhotoDatabase(getActivity());
		list = new ArrayList<NewPhoto>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newphoto_place, container, false);
		list.clear();
		list.addAll(newPhotoDatabase.findAllNewPhotoOrderPlace());
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mGridView.setEmptyView(view.findViewById(R.id.empty_view));
		mAdapter = new PlaceAdapter(getActivity(), list, getSize());
		mGridView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 服务更新了地址时重新加载
		list.clear();
		list.addAll(newPhotoDatabase.findAllNewPhotoOrderPlace());
		mAdapter.notifyDataSetChanged();
	}

	private int getSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Cell width is the screen width, less the pixels Utils.dipToPX returns for 8, split over
		// three columns. For example, 1080 px less 24 px gives 1056 / 3 = 352.
		return (dm.widthPixels - Utils.dipToPX(getActivity(), 8)) / 3;
	}
}
