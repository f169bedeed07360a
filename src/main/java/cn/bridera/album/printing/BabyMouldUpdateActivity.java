/*
 * Supplies the baby theme's layouts, photo slot ids and background drawables to
 * MouldUpdateBaseActivity, which does all the editing. The cover is handled apart from the five
 * page layouts: it has its own layout and slot row 0, and mould number 0 selects its background.
 */
package cn.bridera.album.printing;

import cn.bridera.album.R;

/**
 * 宝宝模板的页面编辑: 拖动、缩放、更换照片。
 */
public class BabyMouldUpdateActivity extends MouldUpdateBaseActivity {

	private static final int[] LAYOUTS = { R.layout.fragment_baby_mould1, R.layout.fragment_baby_mould2, R.layout.fragment_baby_mould3, R.layout.fragment_baby_mould4, R.layout.fragment_baby_mould5 };
	private static final int[] BACKGROUNDS = { R.drawable.baby_mould1, R.drawable.baby_mould2, R.drawable.baby_mould3, R.drawable.baby_mould4, R.drawable.baby_mould5 };
	/**
	 * Row 0 holds the cover's two slots and row n the slots of layout n. Position i in a row is
	 * paired with the page's i-th photo row.
	 */
	private static final int[][] SLOTS = {
			{ R.id.baby_cover_img1, R.id.baby_cover_img2 },
			{ R.id.baby_mould1_img1, R.id.baby_mould1_img2, R.id.baby_mould1_img3 },
			{ R.id.baby_mould2_img1, R.id.baby_mould2_img2, R.id.baby_mould2_img3, R.id.baby_mould2_img4, R.id.baby_mould2_img5 },
			{ R.id.baby_mould3_img1, R.id.baby_mould3_img2, R.id.baby_mould3_img3, R.id.baby_mould3_img4 },
			{ R.id.baby_mould4_img1, R.id.baby_mould4_img2, R.id.baby_mould4_img3, R.id.baby_mould4_img4 },
			{ R.id.baby_mould5_img1, R.id.baby_mould5_img2, R.id.baby_mould5_img3 } };

	@Override
	protected int getCoverLayout() {
		return R.layout.fragment_baby_cover;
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
		// Mould 0 is the cover; other moulds are shifted down by one into BACKGROUNDS, so mould 3
		// gives baby_mould3.
		return mould == 0 ? R.drawable.baby_cover : BACKGROUNDS[mould - 1];
	}
}
