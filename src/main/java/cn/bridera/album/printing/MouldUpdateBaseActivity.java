/*
 * Lets the user reposition and change the photos of one printed page or the cover. onCreate loads
 * the page's photo rows and inflates the same layout the page generator uses. It detaches
 * printscreen_line, shrinks it by the stored scale ratio and places it on this screen, then swaps
 * each photo slot for an editable view with a change button. Subclasses supply the layouts, slot
 * ids and backgrounds. save writes each slot's offsets and zoom back by photo path, and a returned
 * photo change reloads the rows and redraws that slot.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.BitmapUpdateTool;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomCircleImageUpdateView;
import cn.bridera.album.printing.utils.ZoomImageUpdateView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面编辑界面的共同部分(时光、宝宝、旅行、青春四种模板)。
 * 
 * 取与生成页面相同的模板布局, 按 作图高度/打印高度 等比缩小后显示, 照片位换成可拖动缩放的
 * Zoom*UpdateView。保存的偏移和缩放都以缩小后的像素为单位, 生成页面时再乘 print_*_scale_ratio。
 * 
 * 参数: "index" 0 为封面, 否则为模板号 1..15; "pagecreatetime" 页面的创建时间(封面没有)。
 */
public abstract class MouldUpdateBaseActivity extends Activity {

	/**
	 * Sent as the request code when starting the photo chooser; onActivityResult checks it against
	 * the result code.
	 */
	public static final int CHANGE_PHOTO = 1024;
	public static final int UPDATE_TEXT = 1026;
	/** 封面的照片行用这个 pagecreatetime **/
	private static final String COVER_PAGE = "1000";

	protected SharedPreferences setting;
	protected PrintingAlbumDatabase printingdatabase;
	protected String projectcreatetime, pagecreatetime;
	/** 0 封面, 1..15 模板号 **/
	protected int index;
	/** 1..5, 模板号对应的布局号; 封面为 0 **/
	protected int mould;
	/**
	 * Entry i belongs to slot i. Slots past the list's size show no photo and ignore their change
	 * button.
	 */
	protected List<PrintingPic> pic_list;
	/** 照片位, ZoomImageUpdateView 或 ZoomCircleImageUpdateView **/
	protected View[] slots;
	/** 缩小后的模板 **/
	protected ViewGroup printscreen_line;
	/** 正在换图的照片位 **/
	int change_slot = -1;

	/** 封面布局 **/
	protected abstract int getCoverLayout();

	/** 模板 1..5 的布局 **/
	protected abstract int[] getMouldLayouts();

	/** 照片位 id: [0] 封面, [1..5] 模板 1..5 **/
	protected abstract int[][] getSlotIds();

	/** 生成页面时代码设置的模板底图, 0 表示用布局里的底色 **/
	protected abstract int getTemplateBackground(int mould);

	/** 是否为圆形照片位(青春模板) **/
	protected boolean isCircle(int mould, int slot) {
		// By default every slot is rectangular; a subclass that returns true gets a
		// ZoomCircleImageUpdateView for that slot.
		return false;
	}

	/** 时光模板在这里显示文字和日期 **/
	protected void showTexts() {
	}

	/** 时光模板在这里保存文字和日期 **/
	protected void saveTexts() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mould_update);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		// Empty when unset. The cover's photo lookup and the cover image file name both depend on
		// this value.
		projectcreatetime = setting.getString("projectcreatetime", "");
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		pagecreatetime = intent.getStringExtra("pagecreatetime");
		// Template numbers 1..15 cycle over five layouts: index 7 gives 6 % 5 + 1 = 2, and index
		// 11 gives 1.
		mould = index == 0 ? 0 : (index - 1) % 5 + 1;
		printingdatabase = new PrintingAlbumDatabase(this);
		pic_list = loadPics();

		// 作图高度与打印高度之比, 即生成页面所用比例的倒数
		float scale_ratio = setting.getFloat(index == 0 ? "print_cover_scale_ratio"
				: "print_mould_scale_ratio", 1);
		// A stored ratio of 2 gives f = 0.5, so a 1200 px print width is shown at 600 px. The
		// default of 1 leaves sizes unchanged.
		float f = 1f / scale_ratio;
		int layout = index == 0 ? getCoverLayout() : getMouldLayouts()[mould - 1];
		View page = LayoutInflater.from(this).inflate(layout, null, false);
		printscreen_line = (ViewGroup) page.findViewById(R.id.printscreen_line);
		((ViewGroup) printscreen_line.getParent()).removeView(printscreen_line);
		// Read before scaleView, because scaleView rewrites these same layout params in place.
		int print_w = printscreen_line.getLayoutParams().width;
		int print_h = printscreen_line.getLayoutParams().height;
		scaleView(printscreen_line, f);
		if (getTemplateBackground(mould) != 0) {
			printscreen_line.setBackgroundResource(getTemplateBackground(mould));
		}
		FrameLayout content = (FrameLayout) findViewById(R.id.mould_update_content);
		// New params for this screen's container, sized from the unscaled print size times f.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(print_w * f),
				Math.round(print_h * f), Gravity.CENTER_HORIZONTAL);
		content.addView(printscreen_line, lp);

		// Slot ids for the chosen layout; row 0 belongs to the cover.
		int[] ids = getSlotIds()[mould];
		slots = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Each editable slot gets a change button, and also its image and saved transform when
			// a photo row exists at the same position.
			slots[i] = replaceSlot(i, printscreen_line.findViewById(ids[i]));
			addChangeButton(i);
			if (i < pic_list.size()) {
				showSlot(i, pic_list.get(i));
			}
		}
		showTexts();
	}

	private List<PrintingPic> loadPics() {
		List<PrintingPic> list;
		if (index == 0) {
			list = printingdatabase.findCoverPicByProjectcreatetime(projectcreatetime, COVER_PAGE);
		} else {
			list = printingdatabase.findAllPagePicByPagecreatetime(pagecreatetime);
		}
		// A null result becomes an empty list, so the later size checks need no null test.
		return list == null ? new ArrayList<PrintingPic>() : list;
	}

	/** 按比例缩小尺寸、边距、内边距和字号 **/
	private void scaleView(View v, float f) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			// Only explicit sizes are scaled. MATCH_PARENT and WRAP_CONTENT are negative constants
			// and stay unchanged.
			if (lp.width > 0) {
				lp.width = Math.round(lp.width * f);
			}
			if (lp.height > 0) {
				lp.height = Math.round(lp.height * f);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins(Math.round(mlp.leftMargin * f), Math.round(mlp.topMargin * f),
						Math.round(mlp.rightMargin * f), Math.round(mlp.bottomMargin * f));
			}
		}
		v.setPadding(Math.round(v.getPaddingLeft() * f), Math.round(v.getPaddingTop() * f),
				Math.round(v.getPaddingRight() * f), Math.round(v.getPaddingBottom() * f));
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// getTextSize returns pixels, so the scaled size is set in pixels too.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * f);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Recurses into every child, so nested sizes, margins, paddings and text shrink by
				// the same factor.
				scaleView(g.getChildAt(i), f);
			}
		}
	}

	/** 用可拖动缩放的照片位换下模板里的照片位, 位置和大小不变 **/
	private View replaceSlot(int i, View old) {
		ViewGroup parent = (ViewGroup) old.getParent();
		int pos = parent.indexOfChild(old);
		View slot;
		if (isCircle(mould, i)) {
			slot = new ZoomCircleImageUpdateView(this, null);
		} else {
			slot = new ZoomImageUpdateView(this, null);
		}
		// Keeps the old id so that id lookups on the page find the editable view.
		slot.setId(old.getId());
		parent.removeViewAt(pos);
		// Inserting at the same index keeps the drawing order, and reusing the old params keeps
		// position and size.
		parent.addView(slot, pos, old.getLayoutParams());
		return slot;
	}

	/** 照片位左上角的"换图"按钮 **/
	private void addChangeButton(final int i) {
		ViewGroup parent = (ViewGroup) slots[i].getParent();
		// The slot's params must be MarginLayoutParams. The button copies the slot's left and top
		// margins so it sits on the slot's corner.
		ViewGroup.MarginLayoutParams slp = (ViewGroup.MarginLayoutParams) slots[i].getLayoutParams();
		TextView change = new TextView(this);
		change.setText(R.string.mould_update_change);
		// Tags are 1-based, so slot 0 is tagged "change1".
		change.setTag("change" + (i + 1));
		change.setTextColor(Color.WHITE);
		change.setBackgroundColor(getResources().getColor(R.color.mould_update_change_bg));
		change.setPadding(8, 4, 8, 4);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(slp.leftMargin, slp.topMargin, 0, 0);
		parent.addView(change, lp);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A slot with no photo row has nothing to replace, so the click is ignored.
				if (i >= pic_list.size()) {
					return;
				}
				// Kept until onActivityResult so the returned photo is applied to this slot.
				change_slot = i;
				Intent intent = new Intent(MouldUpdateBaseActivity.this,
						cn.bridera.album.printing.changephoto.PrintingChosePicActivity.class);
				intent.putExtra("filepath", pic_list.get(i).getPath());
				startActivityForResult(intent, CHANGE_PHOTO);
			}
		});
	}

	private void showSlot(int i, PrintingPic p) {
		// Circle slots go through ShowMouldBitmaps2, which also receives the circle flag; all
		// other slots go through ShowMouldBitmaps1.
		if (slots[i] instanceof ZoomCircleImageUpdateView) {
			BitmapUpdateTool.ShowMouldBitmaps2((ZoomCircleImageUpdateView) slots[i], p.getPath(),
					p.getTotalTranslateX(), p.getTotalTranslateY(), p.getTotalRatio(),
					p.getRotate(), isCircle(mould, i));
		} else {
			BitmapUpdateTool.ShowMouldBitmaps1((ZoomImageUpdateView) slots[i], p.getPath(),
					p.getTotalTranslateX(), p.getTotalTranslateY(), p.getTotalRatio(),
					p.getRotate());
		}
	}

	/** 页面或封面生成的图片; 删掉后模板界面会重新生成 **/
	protected File getPageFile() {
		// The cover image is named after the project's create time, and a page image after the
		// page's create time.
		String name = index == 0 ? projectcreatetime : pagecreatetime;
		return new File(Utils.PRINTING_PhotoPath_PIC, name + ".jpg");
	}

	/** 内容已改: 记下工程的修改时间, 删掉旧的页面图片 **/
	protected void pageChanged() {
		printingdatabase.UpdatePrintingProjectTime(projectcreatetime, System.currentTimeMillis());
		File file_pic = getPageFile();
		if (file_pic.exists()) {
			file_pic.delete();
		}
	}

	private void save() {
		// Stops at the shorter of slots and photo rows, so extra slots are skipped.
		for (int i = 0; i < slots.length && i < pic_list.size(); i++) {
			PrintingPic p = pic_list.get(i);
			// 圆形照片位也是 ZoomImageUpdateView
			ZoomImageUpdateView v = (ZoomImageUpdateView) slots[i];
			// Offsets and zoom come from the view, and the rotation is copied unchanged from the
			// loaded row. The row to update is found by photo path.
			printingdatabase.UpdatePrintingPictures(v.getTotalTranslateX(), v.getTotalTranslateY(), v.getTotalRatio(), p.getRotate(), p.getPath());
		}
		saveTexts();
		// Called after all writes, so the old page image is deleted even when no photo moved.
		pageChanged();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.mould_update_save:
			save();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 换图流程换掉了文件并把变换清零, 这里重读照片并重新生成页面
		if (resultCode == CHANGE_PHOTO && data != null && data.getBooleanExtra("isadded", false)
				&& change_slot >= 0) {
			// The list is replaced as a whole, so slot i still pairs with entry i of the fresh
			// rows.
			pic_list = loadPics();
			if (change_slot < pic_list.size()) {
				showSlot(change_slot, pic_list.get(change_slot));
			}
			pageChanged();
			// Reset so a later, unrelated result is not applied to this slot.
			change_slot = -1;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen without save, so unsaved moves are lost. A photo change was
		// already stored when onActivityResult ran.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
