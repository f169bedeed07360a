package cn.bridera.album.printing;

import cn.bridera.album.R;

/**
 * 旅行模板的页面编辑: 拖动、缩放、更换照片。
 */
public class TravelMouldUpdateActivity extends MouldUpdateBaseActivity {

	private static final int[] LAYOUTS = { R.layout.fragment_travel_mould1, R.layout.fragment_travel_mould2, R.layout.fragment_travel_mould3, R.layout.fragment_travel_mould4, R.layout.fragment_travel_mould5 };
	private static final int[] BACKGROUNDS = { R.drawable.travel_mould1, R.drawable.travel_mould2, R.drawable.travel_mould3, R.drawable.travel_mould4, R.drawable.travel_mould5 };
	private static final int[][] SLOTS = {
			{ R.id.travel_cover_img1, R.id.travel_cover_img2 },
			{ R.id.travel_mould1_img1, R.id.travel_mould1_img2, R.id.travel_mould1_img3 },
			{ R.id.travel_mould2_img1, R.id.travel_mould2_img2, R.id.travel_mould2_img3, R.id.travel_mould2_img4, R.id.travel_mould2_img5 },
			{ R.id.travel_mould3_img1, R.id.travel_mould3_img2, R.id.travel_mould3_img3, R.id.travel_mould3_img4 },
			{ R.id.travel_mould4_img1, R.id.travel_mould4_img2, R.id.travel_mould4_img3, R.id.travel_mould4_img4 },
			{ R.id.travel_mould5_img1, R.id.travel_mould5_img2, R.id.travel_mould5_img3, R.id.travel_mould5_img4 } };

	@Override
	protected int getCoverLayout() {
		return R.layout.fragment_travel_cover;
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
		return mould == 0 ? R.drawable.travel_cover : BACKGROUNDS[mould - 1];
	}
}
