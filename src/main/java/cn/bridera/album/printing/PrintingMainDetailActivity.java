/*
 * Shows one photo-book theme, chosen by the "mould" extra, and starts a project from it. onCreate
 * resolves the theme index and fills the title, description, cover and the two size options from
 * parallel arrays indexed by that theme, then pre-fills the name. The start button builds a
 * PrintingProject from the chosen theme and size and passes it, with the required photo count, to
 * PrintingChosePicActivity.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

/**
 * 照片书主题详情：介绍、两种尺寸（24P 为 11 个跨页，32P 为 15 个跨页）和作品名称。
 * 开始制作打开 PrintingChosePicActivity，要选的照片数与该主题该尺寸的版式一致。
 * 选完照片后 PrintingChosePicActivity 通过 instance 关掉本界面。
 */
public class PrintingMainDetailActivity extends Activity {

	/**
	 * Overwritten by each onCreate and never cleared in this class.
	 */
	public static PrintingMainDetailActivity instance;

	/** 模板 "0"~"3" 的名称、介绍、封面 */
	private static final int[] NAMES = { R.string.printing_times_name, R.string.printing_baby_name,
			R.string.printing_travel_name, R.string.printing_youthyear_name };
	private static final int[] DESCS = { R.string.printing_times_desc, R.string.printing_baby_desc,
			R.string.printing_travel_desc, R.string.printing_youthyear_desc };
	private static final int[] COVERS = { R.drawable.times_cover, R.drawable.baby_cover,
			R.drawable.travel_cover, R.drawable.youth_years_cover };
	/** 各模板 24P / 32P 的照片数（封面 2 张 + 各页版式的照片数） */
	private static final int[][] PICS = { { 34, 47 }, { 43, 59 }, { 45, 62 }, { 37, 50 } };
	/** 24P / 32P 的价格（元） */
	private static final int[] PRICES = { 98, 128 };

	int mould;
	RadioButton size_24;
	EditText detail_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_printing_main_detail);
		try {
			// The extra is a string. A missing or non-numeric value falls back to theme 0, as does
			// an out-of-range number below.
			mould = Integer.parseInt(getIntent().getStringExtra("mould"));
		} catch (Exception e) {
			mould = 0;
		}
		if (mould < 0 || mould >= NAMES.length) {
			mould = 0;
		}
		((TextView) findViewById(R.id.detail_title)).setText(NAMES[mould]);
		((TextView) findViewById(R.id.detail_desc)).setText(DESCS[mould]);
		((ImageView) findViewById(R.id.detail_cover)).setImageResource(COVERS[mould]);
		size_24 = (RadioButton) findViewById(R.id.detail_size_24);
		// Column 0 of PICS and PRICES is 24P and column 1 is 32P.
		size_24.setText(getString(R.string.printing_detail_24p, PICS[mould][0], PRICES[0]));
		((RadioButton) findViewById(R.id.detail_size_32)).setText(getString(
				R.string.printing_detail_32p, PICS[mould][1], PRICES[1]));
		detail_name = (EditText) findViewById(R.id.detail_name);
		detail_name.setText(NAMES[mould]);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.detail_start:
			String name = detail_name.getText().toString().trim();
			if (name.length() == 0) {
				Utils.toast(this, getString(R.string.printing_detail_noname));
				return;
			}
			// 0 for 24P and 1 for 32P; it indexes the PICS columns and PRICES.
			int size = size_24.isChecked() ? 0 : 1;
			PrintingProject project = new PrintingProject();
			project.setProjectname(name);
			project.setProjectpage(size == 0 ? "24P" : "32P");
			project.setMould("" + mould);
			project.setGoodname(getString(NAMES[mould]) + project.getProjectpage());
			// Two products per theme, so ids run from 1 to 8. For example, baby (1) at 32P (1)
			// gives 1 * 2 + 1 + 1 = 4.
			project.setProduct_id("" + (mould * 2 + size + 1));
			project.setGoods_price(PRICES[size]);
			project.setGoods_number("1");
			project.setShipping_id(8);
			project.setOrder_serial("1-1");
			project.setIspay(0);
			project.setOrder_data(Utils.yyyy_MM_dd.format(System.currentTimeMillis()));
			Intent intent = new Intent(this, PrintingChosePicActivity.class);
			// For example, travel at 24P asks for 45 photos.
			intent.putExtra("pics", PICS[mould][size]);
			intent.putExtra("printingproject", project);
			startActivity(intent);
			break;
		}
	}

}
