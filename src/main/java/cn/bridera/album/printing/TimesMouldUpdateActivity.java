package cn.bridera.album.printing;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.util.Utils;

import java.util.Calendar;
import java.util.List;

/**
 * 时光模板的页面编辑: 拖动、缩放、更换照片, 点文字修改(TimesMouldTextActivity)。
 */
public class TimesMouldUpdateActivity extends MouldUpdateBaseActivity {

	private static final int[] LAYOUTS = { R.layout.fragment_times_mould1, R.layout.fragment_times_mould2,
			R.layout.fragment_times_mould3, R.layout.fragment_times_mould4, R.layout.fragment_times_mould5 };
	private static final int[][] SLOTS = {
			{ R.id.times_cover_img1, R.id.times_cover_img2 },
			{ R.id.times_mould1_img1, R.id.times_mould1_img2 },
			{ R.id.times_mould2_img1, R.id.times_mould2_img2, R.id.times_mould2_img3 },
			{ R.id.times_mould3_img1, R.id.times_mould3_img2, R.id.times_mould3_img3, R.id.times_mould3_img4 },
			{ R.id.times_mould4_img1, R.id.times_mould4_img2, R.id.times_mould4_img3 },
			{ R.id.times_mould5_img1, R.id.times_mould5_img2, R.id.times_mould5_img3 } };
	/** 每个模板的 textview1..2, day1, year1, day2, year2 **/
	private static final int[][] TEXTS = {
			{ R.id.times_mould1_textview1, R.id.times_mould1_textview2, R.id.times_mould1_day1, R.id.times_mould1_year1, R.id.times_mould1_day2, R.id.times_mould1_year2 },
			{ R.id.times_mould2_textview1, R.id.times_mould2_textview2, R.id.times_mould2_day1, R.id.times_mould2_year1, R.id.times_mould2_day2, R.id.times_mould2_year2 },
			{ R.id.times_mould3_textview1, R.id.times_mould3_textview2, R.id.times_mould3_day1, R.id.times_mould3_year1, R.id.times_mould3_day2, R.id.times_mould3_year2 },
			{ R.id.times_mould4_textview1, R.id.times_mould4_textview2, R.id.times_mould4_day1, R.id.times_mould4_year1, R.id.times_mould4_day2, R.id.times_mould4_year2 },
			{ R.id.times_mould5_textview1, R.id.times_mould5_textview2, R.id.times_mould5_day1, R.id.times_mould5_year1, R.id.times_mould5_day2, R.id.times_mould5_year2 } };
	/** 引号在上下(true)还是在左右(false), 与生成页面的模板一致: [模板][文字] **/
	private static final boolean[][] QUOTES_TB = { { true, false }, { false, true }, { true, false },
			{ false, false }, { true, true } };

	PagePostion pagepostion;
	TextView[] textviews;

	@Override
	protected int getCoverLayout() {
		return R.layout.fragment_times_cover;
	}

	@Override
	protected int[] getMouldLayouts() {
		return LAYOUTS;
	}

	@Override
	protected int[][] getSlotIds() {
		return SLOTS;
	}

	/** 时光模板的页面底色在布局里 **/
	@Override
	protected int getTemplateBackground(int mould) {
		return mould == 0 ? R.drawable.times_cover : 0;
	}

	@Override
	protected void showTexts() {
		if (mould == 0) {
			return;
		}
		List<PagePostion> list = printingdatabase.findAllPagePostionBypagecreatetime(pagecreatetime);
		if (list == null || list.size() == 0) {
			return;
		}
		pagepostion = list.get(0);
		int[] ids = TEXTS[mould - 1];
		textviews = new TextView[2];
		for (int i = 0; i < 2; i++) {
			final int type = i + 1;
			textviews[i] = (TextView) printscreen_line.findViewById(ids[i]);
			showText(i, type == 1 ? pagepostion.getContent1() : pagepostion.getContent2());
			textviews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TimesMouldUpdateActivity.this, TimesMouldTextActivity.class);
					intent.putExtra("content", type == 1 ? pagepostion.getContent1() : pagepostion.getContent2());
					intent.putExtra("textview_type", type);
					startActivityForResult(intent, UPDATE_TEXT);
				}
			});
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(pagepostion.getDatatime1());
		((TextView) printscreen_line.findViewById(ids[2])).setText(Utils.d.format(c.getTime()));
		((TextView) printscreen_line.findViewById(ids[3])).setText(Utils.yyyyPointMM.format(c.getTime()));
		c.setTimeInMillis(pagepostion.getDatatime2());
		((TextView) printscreen_line.findViewById(ids[4])).setText(Utils.d.format(c.getTime()));
		((TextView) printscreen_line.findViewById(ids[5])).setText(Utils.yyyyPointMM.format(c.getTime()));
	}

	/** 同生成页面: 空文字不带引号 **/
	private void showText(int i, String content) {
		TextView tv = textviews[i];
		if (TextUtils.isEmpty(content)) {
			tv.setText(" ");
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else if (QUOTES_TB[mould - 1][i]) {
			Drawable left = getResources().getDrawable(R.drawable.times_quotes_left);
			Drawable right = getResources().getDrawable(R.drawable.times_quotes_right);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, left, null, right);
			tv.setText(content);
		} else {
			Drawable left = getResources().getDrawable(R.drawable.times_quotes_left_top);
			Drawable right = getResources().getDrawable(R.drawable.times_quotes_right_top);
			tv.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
			tv.setText(" " + content + " ");
		}
	}

	@Override
	protected void saveTexts() {
		if (pagepostion == null) {
			return;
		}
		// 空值会被存成 "null", 所以存空串
		printingdatabase.UpdatePagepostionContentAndDatetime(pagepostion.getDatatime1(),
				Utils.convertNullStr(pagepostion.getContent1()), pagepostion.getDatatime2(),
				Utils.convertNullStr(pagepostion.getContent2()), pagecreatetime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == UPDATE_TEXT && data != null && pagepostion != null) {
			String content = data.getStringExtra("content");
			if (data.getIntExtra("textview_type", 1) == 1) {
				pagepostion.setContent1(content);
				showText(0, content);
			} else {
				pagepostion.setContent2(content);
				showText(1, content);
			}
		}
	}
}
