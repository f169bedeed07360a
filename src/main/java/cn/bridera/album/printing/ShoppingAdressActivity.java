/*
 * Lists the saved shipping addresses from the local database, and the add button opens
 * AddUpdateAdressActivity in add mode. The list object is shared with ShoppingAdressAdapter, which
 * changes it in place when a row is made the default or deleted. onResume reloads it so that
 * additions and edits made on other screens show up.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingAdress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAdressActivity extends Activity {
	public static final int PAY_ADRESS = 10001;

	private ListView mListView;
	private ShoppingAdressAdapter mAdapter;
	private PrintingAlbumDatabase shoppingadressService;
	private List<PrintingAdress> shoppingadresstList;
	private SharedPreferences setting;
	private Editor editor;
	
	private SharedPreferences cloudSetting;
	private Editor cloudEditor;
	
	private String userId = "";

	private Button go_pay;
	/**
	 * Index of the default row, read from the "ShoppingAdressIndex" setting; it is 0 when none is
	 * stored.
	 */
	int adress_index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_adress);
        setting = getSharedPreferences("setting", MODE_PRIVATE);
    	editor = setting.edit();
		mListView = (ListView) findViewById(R.id.listView);
		
		shoppingadressService = new PrintingAlbumDatabase(this);
		shoppingadresstList = new ArrayList<PrintingAdress>();
		shoppingadresstList.addAll(shoppingadressService.findAllPrintingAdress());
		
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        emptyView.setText("亲，还没有数据哦！");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        adress_index = setting.getInt("ShoppingAdressIndex", 0);
        mAdapter = new ShoppingAdressAdapter(this, shoppingadresstList);
		mListView.setAdapter(mAdapter);
		
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		String message = cloudSetting.getString("user_information", "");
		try {
			// An empty or malformed setting throws JSONException and leaves userId empty.
			JSONObject obj = new JSONObject(message);
			userId = obj.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adress_index = setting.getInt("ShoppingAdressIndex", 0);
		shoppingadresstList.clear();
		// Clears and refills the same list object that the adapter holds; a new list here would
		// leave the adapter bound to the old one.
		shoppingadresstList.addAll(shoppingadressService.findAllPrintingAdress());
		mAdapter.notifyDataSetChanged();
	}
	
	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.add_adress:
			Intent intent = new Intent(ShoppingAdressActivity.this, AddUpdateAdressActivity.class);
			// Mode 0 opens the screen to add an address; the adapter opens the same screen with
			// mode 1 and the row's fields to edit one.
			intent.putExtra("addupdate", 0);
			startActivityForResult(intent, PAY_ADRESS);
			break;
		default:
			break;
		}
	}
}
