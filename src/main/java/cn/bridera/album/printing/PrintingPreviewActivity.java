/*
 * Shows the pages of one printing project as a drag-sortable list and saves the project to the
 * database on request. The project arrives as the "printingproject" extra. Its createtime keys
 * both the cover image name and the page lookup in onResume. A drop renumbers the pages and writes
 * each position back, and the save button returns SAVE_MOULD to the caller.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class PrintingPreviewActivity extends Activity {
	
	private PrintingAlbumDatabase printingDatebase;
	private PostionsManagerListViewAdapter mAdapter;
	DragSortListView selectedListView;
	
	private List<PagePostion> postion_list;
	private SharedPreferences setting;
	private Editor editor;
	String projectcreatetime;
	Boolean isadd;
	PrintingProject printingproject;
	public static final int SAVE_MOULD = 10001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printing_preview);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
    	editor = setting.edit();
    	Intent intent = getIntent();
    	printingproject = (PrintingProject)intent.getSerializableExtra("printingproject");
    	// Defaults to true, so a caller that omits the extra gets an insert on save.
    	isadd = intent.getBooleanExtra("isadd", true);
    	
    	// The intent must carry the project extra, or this call throws.
    	projectcreatetime = printingproject.getCreatetime();
    	
    	printingDatebase = new PrintingAlbumDatabase(this);
		postion_list = new ArrayList<PagePostion>();
		selectedListView = (DragSortListView)findViewById(R.id.selected_listview);
		mAdapter = new PostionsManagerListViewAdapter(this, postion_list);
		selectedListView.setAdapter(mAdapter);
		
		selectedListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Row 0 is the cover entry added in onResume, so a drag from it or onto it, or a
				// drop in place, changes nothing.
				if (from == 0 || to == 0 || from == to) {
					return;
				}
				positionCard(from, to);
			}
		});
	}
	
	private void positionCard(int from, int to) {
		PagePostion card = postion_list.get(from);
		card.setPagepostion(to);

		postion_list.remove(from);
		postion_list.add(to, card);
		mAdapter.notifyDataSetChanged();

		// After the move, each row takes its list index as its position and is written back.
		// Moving row 3 to row 1 turns [cover, a, b, c] into [cover, c, a, b], with positions 0 to
		// 3.
		for (int i = 0; i < postion_list.size(); i++) {
			PagePostion album = postion_list.get(i);
			album.setPagepostion(i);
			printingDatebase.updatePostions("pagepostion", album);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		printingDatebase = new PrintingAlbumDatabase(this);
		postion_list.clear();
		// The cover row is built here and is not read from the database; its picture name is the
		// project createtime plus ".jpg".
		PagePostion pos = new PagePostion();
		String pic = projectcreatetime + ".jpg";
		pos.setPic(pic);
		postion_list.add(pos);
		postion_list.addAll(printingDatebase.findAllPagePostionByProject(projectcreatetime));
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.save:
			Utils.toast(PrintingPreviewActivity.this,"商品已加入到购物车!");
			if (isadd) {
				save();
			}
			// Set even when isadd is false, so a caller that checks this setting sees a save
			// either way.
			editor.putBoolean("SAVE_MOULD", true);
			editor.commit();
			Intent intent = new Intent();
			setResult(SAVE_MOULD, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void save() {
		printingDatebase = new PrintingAlbumDatabase(this);
		printingDatebase.insertPrintingProject(printingproject);
	}
}
