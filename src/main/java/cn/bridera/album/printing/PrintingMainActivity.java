/*
 * Hosts the printing screens and switches between a main, a cart and an order fragment with three
 * tab radio buttons. Each tab change replaces the content area with the fragment found by its tag,
 * or a new one, and adds the change to the back stack. The cart and order tabs need a login read
 * from the cloud preferences; without one, they open the login screen and close this activity.
 * When logged in, a sync service is started, and a SAVE_MOULD flag in the "setting" preferences
 * moves the screen to the cart tab once on resume.
 */
package cn.bridera.album.printing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudLoginActivity;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.cloud.PrintingSynFileService;
import cn.bridera.album.util.Utils;

public class PrintingMainActivity extends FragmentActivity {

	private RadioGroup mRadioGroup;
	private RadioButton mMainRadioButton;
	private RadioButton mCartRadioButton;
	private RadioButton mOrderRadioButton;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Read from cloud preferences at the end of onCreate, before any tab listener can fire.
	 */
	private Boolean islogin;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	int select;
	
	private SharedPreferences cloudSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置当前的layout
		setContentView(R.layout.activity_printing_main);
		
		cloudSetting = CloudUtils.getCloudSetting(PrintingMainActivity.this);

		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();

		// 获取控件
		mRadioGroup = (RadioGroup) findViewById(R.id.printing_tab_menu);
		mMainRadioButton = (RadioButton) findViewById(R.id.printing_tab_menu_main);
		mCartRadioButton = (RadioButton) findViewById(R.id.printing_tab_menu_cart);
		mOrderRadioButton = (RadioButton) findViewById(R.id.printing_tab_menu_order);

		// 初始跳转
		PrintingMainFragment fragment_main = new PrintingMainFragment();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		transaction.replace(R.id.printing_content, fragment_main, "main");
		transaction.addToBackStack(null);
		// Committing with state loss allowed avoids an exception if state has already been saved,
		// at the cost of the change possibly being lost on restore.
		transaction.commitAllowingStateLoss();

		select = mRadioGroup.getCheckedRadioButtonId();

		mMainRadioButton
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Looks up the fragment by tag so an existing instance is reused
							// rather than recreated.
							PrintingMainFragment fragment_main = (PrintingMainFragment) manager
									.findFragmentByTag("main");
							if (fragment_main == null) {
								fragment_main = new PrintingMainFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.printing_content,
									fragment_main, "main");
							transaction.addToBackStack(null);
							transaction.commitAllowingStateLoss();
						}
					}
				});

		mCartRadioButton
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Without login the user is sent to the login screen and this activity
							// ends, so the cart is never shown.
							if (islogin == false) {
								Utils.toast(PrintingMainActivity.this, "请登录后再操作！");
								Intent intent = new Intent(
										PrintingMainActivity.this,
										CloudLoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								PrintingCartFragment fragment_cart = (PrintingCartFragment) manager
										.findFragmentByTag("cart");
								if (fragment_cart == null) {
									fragment_cart = new PrintingCartFragment();
								}
								transaction = manager.beginTransaction();
								transaction.replace(R.id.printing_content,
										fragment_cart, "cart");
								transaction.addToBackStack(null);
								transaction.commitAllowingStateLoss();
							}
						}
					}
				});

		mOrderRadioButton
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (islogin == false) {
								Utils.toast(PrintingMainActivity.this, "请登录后再操作！");
								Intent intent = new Intent(
										PrintingMainActivity.this,
										CloudLoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								PrintingOrderFragment fragment_order = (PrintingOrderFragment) manager
										.findFragmentByTag("order");
								if (fragment_order == null) {
									fragment_order = new PrintingOrderFragment();
								}
								transaction = manager.beginTransaction();
								transaction.replace(R.id.printing_content,
										fragment_order, "order");
								transaction.addToBackStack(null);
								transaction.commitAllowingStateLoss();

							}
						}
					}
				});

		islogin = cloudSetting.getBoolean("islogin", false);

		// The sync service starts only for a logged-in user, once per creation of this activity.
		if (islogin) {
			Intent intent = new Intent(PrintingMainActivity.this,
					PrintingSynFileService.class);
			startService(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared right after use so the cart tab is forced only once; checking it
		// runs the cart listener, including its login check.
		if (setting.getBoolean("SAVE_MOULD", false)) {
			mCartRadioButton.setChecked(true);
			editor.putBoolean("SAVE_MOULD", false);
			editor.commit();
		}
	}

	public void click(View view) {
		switch (view.getId()) {
		// Every listed button stores the id of the currently checked tab in select.
		case R.id.main_tab_menu_main:
			select = mRadioGroup.getCheckedRadioButtonId();
			break;
		case R.id.main_tab_menu_new:
			select = mRadioGroup.getCheckedRadioButtonId();
			break;
		case R.id.main_tab_menu_musicalbum:
			select = mRadioGroup.getCheckedRadioButtonId();
			break;
		case R.id.main_tab_menu_setting:
			select = mRadioGroup.getCheckedRadioButtonId();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key closes the activity outright instead of popping the fragment back stack,
		// and the event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
