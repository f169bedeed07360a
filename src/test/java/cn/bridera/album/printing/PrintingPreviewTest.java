/*
 * Opens PrintingPreviewActivity for a mould "1" project with 11 spreads built by MouldTestData,
 * and compares the stored page positions before and after drags. Drops are made by calling the
 * DragSortListView's drop listener directly. Saving then puts the project into the cart: a toast,
 * one unpaid project row, the SAVE_MOULD setting, the SAVE_MOULD result code and a finishing
 * screen.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingPreviewTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void dragASpreadThenSaveToTheCart() throws Exception {
		PrintingProject pr = MouldTestData.project(ctx, "1", 11, MouldTestData.BABY);
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
		List<PagePostion> before = db.findAllPagePostionByProject(pr.getCreatetime());
		Activity a = Robolectric.buildActivity(PrintingPreviewActivity.class,
				new Intent(ctx, PrintingPreviewActivity.class).putExtra("isadd", true).putExtra("printingproject", pr))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DragSortListView list = (DragSortListView) a.findViewById(R.id.selected_listview);
		// 12 rows for 11 spreads: row 0 is the cover, so spread k sits at row k+1 and at index k-1
		// of the stored positions.
		assertEquals(12, list.getAdapter().getCount());
		// the user drops row 3 (the third spread) onto row 1
		Field f = DragSortListView.class.getDeclaredField("mDropListener");
		f.setAccessible(true);
		((DragSortListView.DropListener) f.get(list)).drop(3, 1);
		List<PagePostion> after = db.findAllPagePostionByProject(pr.getCreatetime());
		// drop(3, 1) moves the third spread (index 2) to the first place, so old index 2 becomes
		// index 0 and old index 0 shifts to index 1.
		assertEquals(before.get(2).getPagecreatetime(), after.get(0).getPagecreatetime());
		assertEquals(before.get(0).getPagecreatetime(), after.get(1).getPagecreatetime());
		// the cover row stays in place
		((DragSortListView.DropListener) f.get(list)).drop(0, 2);
		assertEquals(after.get(0).getPagecreatetime(),
				db.findAllPagePostionByProject(pr.getCreatetime()).get(0).getPagecreatetime());

		a.findViewById(R.id.save).performClick();
		assertEquals("商品已加入到购物车!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.findPrintingProject().size());
		assertEquals(0, db.findPrintingProject().get(0).getIspay());
		// The save also sets the boolean SAVE_MOULD in the "setting" preferences.
		assertTrue(ctx.getSharedPreferences("setting", 0).getBoolean("SAVE_MOULD", false));
		assertEquals(PrintingPreviewActivity.SAVE_MOULD, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
