package cn.bridera.album.printing;

import cn.bridera.album.R;

/**
 * 青春模板的页面编辑: 拖动、缩放、更换照片。
 */
public class YouthYearMouldUpdateActivity extends MouldUpdateBaseActivity {

	private static final int[] LAYOUTS = { R.layout.fragment_youth_years_mould1, R.layout.fragment_youth_years_mould2, R.layout.fragment_youth_years_mould3, R.layout.fragment_youth_years_mould4, R.layout.fragment_youth_years_mould5 };
	private static final int[] BACKGROUNDS = { R.drawable.youth_years_mould1, R.drawable.youth_years_mould2, R.drawable.youth_years_mould3, R.drawable.youth_years_mould4, R.drawable.youth_years_mould5 };
	private static final int[][] SLOTS = {
			{ R.id.youth_years_cover_img1, R.id.youth_years_cover_img2 },
			{ R.id.youth_years_mould1_img1, R.id.youth_years_mould1_img2, R.id.youth_years_mould1_img3 },
			{ R.id.youth_years_mould2_img1, R.id.youth_years_mould2_img2, R.id.youth_years_mould2_img3 },
			{ R.id.youth_years_mould3_img1, R.id.youth_years_mould3_img2, R.id.youth_years_mould3_img3 },
			{ R.id.youth_years_mould4_img1, R.id.youth_years_mould4_img2, R.id.youth_years_mould4_img3 },
			{ R.id.youth_years_mould5_img1, R.id.youth_years_mould5_img2, R.id.youth_years_mould5_img3, R.id.youth_years_mould5_img4 } };

	@Override
	protected int getCoverLayout() {
		return R.layout.fragment_youth_years_cover;
	}

	@Override
	protected int[] getMouldLayouts() {
		return LAYOUTS;
	}

	@Override
	protected int[][] getSlotIds() {
		return SLOTS;
	}

	@Override
	protected int getTemplateBackground(int mould) {
		return mould == 0 ? R.drawable.youth_years_cover : BACKGROUNDS[mould - 1];
	}

	/** 圆形照片位: 封面 1, 模板2 的 1, 模板3 的 2、3, 模板5 的 4 **/
	@Override
	protected boolean isCircle(int mould, int slot) {
		switch (mould) {
		case 0:
		case 2:
			return slot == 0;
		case 3:
			return slot == 1 || slot == 2;
		case 5:
			return slot == 3;
		default:
			return false;
		}
	}
}
