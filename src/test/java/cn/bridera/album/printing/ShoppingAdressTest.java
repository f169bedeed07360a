/*
 * Exercises the address screens: AddUpdateAdressActivity to add or edit, ShoppingAdressActivity to
 * list, set the default and delete. form builds the add/edit screen from an Intent and fills name,
 * phone and street, but leaves the region empty. save clicks save and polls until the screen
 * finishes. Server copies are read through OrderFixture.serverList; the default row is the
 * "ShoppingAdressIndex" value in the "setting" preferences. When the server lacks an address, the
 * edit and delete still apply locally and the sync-fail toast shows.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.city.CityPicker;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.view.wheelview.WheelView;

/** Addresses: add (name required, region from the city picker), edit, make default, delete; the server follows. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingAdressTest {

	private final PrintingAlbumDatabase db = new PrintingAlbumDatabase(RuntimeEnvironment.getApplication());

	/**
	 * The region is not filled here; tests set it with the city picker or leave it empty.
	 */
	private AddUpdateAdressActivity form(Intent intent, String name, String phone, String addr) {
		AddUpdateAdressActivity a = Robolectric.buildActivity(AddUpdateAdressActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.add_update_name)).setText(name);
		((EditText) a.findViewById(R.id.add_update_phone)).setText(phone);
		((EditText) a.findViewById(R.id.add_update_addr)).setText(addr);
		return a;
	}

	private static void save(final AddUpdateAdressActivity a) throws Exception {
		a.findViewById(R.id.save_adress).performClick();
		// The screen finishes only after its save completes, so the test polls for it.
		CloudFixture.await("the address screen to close", () -> a.isFinishing());
	}

	@Test
	public void addEditMakeDefaultAndDelete() throws Exception {
		final String email = OrderFixture.account();
		// add: a name is required, then the region comes from the wheels
		AddUpdateAdressActivity add = form(new Intent(), "", "13800000000", "天河路1号");
		add.findViewById(R.id.save_adress).performClick();
		assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_update_name)).setText("张三");
		add.findViewById(R.id.select_city).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		CityPicker picker = (CityPicker) d.findViewById(R.id.citypicker);
		// The three wheels of the city picker are turned in order: province, then city, then
		// district.
		OrderFixture.turnTo((WheelView) picker.getChildAt(0), "广东省");
		OrderFixture.turnTo((WheelView) picker.getChildAt(1), "广州市");
		OrderFixture.turnTo((WheelView) picker.getChildAt(2), "天河区");
		d.findViewById(R.id.btn_datetime_sure).performClick();
		// The chosen region shows as province, city and district joined by spaces.
		assertEquals("广东省 广州市 天河区", ((TextView) add.findViewById(R.id.add_update_district)).getText().toString());
		save(add);
		assertEquals("天河区", db.findAllPrintingAdress().get(0).getDistrict());
		// serverList reads the "AdressJson" list the server holds for this account.
		assertEquals("广州市", OrderFixture.serverList(email, "AdressJson").getJSONObject(0).getString("city"));

		// edit from the list
		db.insertAdress(new PrintingAdress("" + System.currentTimeMillis(), "李四", "13900000000", "北京市", "", "东城区", "长安街2号", 8));
		ShoppingAdressActivity list = Robolectric.buildActivity(ShoppingAdressActivity.class).setup().visible().get();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Rows are built straight from the adapter rather than read from layout.
		View row0 = lv.getAdapter().getView(0, null, lv);
		row0.findViewById(R.id.update_adress_img).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		// addupdate 1 tells the form to edit an existing address.
		assertEquals(1, edit.getIntExtra("addupdate", 0));
		save(form(edit, "张三", "13811111111", "天河路1号"));
		assertEquals("13811111111", OrderFixture.serverList(email, "AdressJson").getJSONObject(0).getString("ship_mobile"));

		// the second row becomes the default
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.default_adress_img).performClick();
		assertEquals(1, list.getSharedPreferences("setting", 0).getInt("ShoppingAdressIndex", 0));
		View row1 = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, row1.findViewById(R.id.default_adress_text).getVisibility());

		// delete the first row after confirming
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_adress_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四", db.findAllPrintingAdress().get(0).getConsignee());
		assertEquals(1, db.findAllPrintingAdress().size());
		CloudFixture.await("the address gone from the server", () -> OrderFixture.serverList(email, "AdressJson").length() == 0);
	}

	@Test
	public void deletingARowAboveTheDefaultKeepsTheDefaultAddress() throws Exception {
		// Three local addresses with createtimes 1000 to 1002.
		for (int i = 0; i < 3; i++) {
			db.insertAdress(new PrintingAdress("" + (1000 + i), "收件人" + i, "1380000000" + i, "北京市", "", "东城区", "长安街" + i + "号", 8));
		}
		ShoppingAdressActivity list = Robolectric.buildActivity(ShoppingAdressActivity.class).setup().visible().get();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.default_adress_img).performClick();
		String chosen = db.findAllPrintingAdress().get(2).getConsignee();

		// Deleting row 0 while row 2 is the default: the stored index must now point at the same
		// person, i.e. 1 of the remaining two.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_adress_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, db.findAllPrintingAdress().size());
		int index = list.getSharedPreferences("setting", 0).getInt("ShoppingAdressIndex", 0);
		assertEquals(chosen, db.findAllPrintingAdress().get(index).getConsignee());
	}

	@Test
	public void addressTheServerLacksIsEditedAndDeletedWithAToast() throws Exception {
		OrderFixture.account();
		db.insertAdress(new PrintingAdress("1000", "李四", "13900000000", "北京市", "", "东城区", "长安街2号", 8));
		// Edits an address the server never received: the sync-fail toast shows, yet the new phone
		// number is saved locally.
		Intent edit = new Intent().putExtra("addupdate", 1).putExtra("createtime", "1000").putExtra("province", "北京市");
		form(edit, "李四", "13911111111", "长安街2号").findViewById(R.id.save_adress).performClick();
		CloudFixture.awaitToast(R.string.printing_adress_sync_fail);
		assertEquals("13911111111", db.findAllPrintingAdress().get(0).getShip_mobile());

		// Clears the toasts so the second wait cannot match the first toast.
		ShadowToast.reset();
		ShoppingAdressActivity list = Robolectric.buildActivity(ShoppingAdressActivity.class).setup().visible().get();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_adress_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CloudFixture.awaitToast(R.string.printing_adress_sync_fail);
	}

	@Test
	public void addressWithoutRegionIsRefused() {
		// Name, phone and street are set but no region is chosen, so saving is refused and nothing
		// is stored.
		AddUpdateAdressActivity add = form(new Intent(), "张三", "13800000000", "天河路1号");
		add.findViewById(R.id.save_adress).performClick();
		assertEquals("所在地区不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.findAllPrintingAdress().size());
	}
}
