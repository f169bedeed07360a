/*
 * Creates or edits one shipping address. The "addupdate" extra picks the mode: 0 means add, and
 * any other value means edit, where the fields are prefilled from intent extras. A CityPicker
 * dialog sets the province, city and district fields, which the save and upload steps read as
 * shared state. On save the code checks the input, writes the address to the local database with
 * an insert or an update, and then posts the same fields as JSON through CloudUploadUtils. The
 * upload listener closes the screen when the result comes back. The user id sent with each upload
 * is read from a JSON string in the cloud settings.
 */
package cn.bridera.album.printing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridera.album.R;
import cn.bridera.album.city.CityPicker;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUpdateAdressActivity extends Activity {
	TextView add_update_title, add_update_district;
	EditText add_update_name,add_update_phone,add_update_addr;
	/**
	 * 0 selects add mode and any other value selects edit mode; it defaults to 0 when the extra is
	 * missing.
	 */
	int add_or_update;
	/**
	 * Shared address state. The intent fills these in edit mode, the city picker sets province,
	 * city and district, and click overwrites the text-box fields on save. saveAdress and
	 * uploadAdress both read them.
	 */
	String createtime, consignee, ship_mobile, province, city, district,
			ship_addr;
	private SharedPreferences cloudSetting;
	private String userId = "";
	/**
	 * Stored with every saved address and sent as a string in every upload; nothing on this screen
	 * changes it.
	 */
	int shipping_id = 8;
	private PrintingAlbumDatabase shoppingadressService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_update_adress);
		add_update_title = (TextView) findViewById(R.id.add_update_title);
		add_update_name =(EditText) findViewById(R.id.add_update_name);
		add_update_phone = (EditText) findViewById(R.id.add_update_phone);
		add_update_district = (TextView) findViewById(R.id.add_update_district);
		add_update_addr = (EditText) findViewById(R.id.add_update_addr);
		shoppingadressService = new PrintingAlbumDatabase(this);
		Intent intent = getIntent();
		add_or_update = intent.getIntExtra("addupdate", 0);
		if (add_or_update == 0) {
			add_update_title.setText("添加地址");
			
		} else {
			add_update_title.setText("修改地址");
			// In edit mode createtime is kept as received and sent unchanged with the update; add
			// mode stamps a new one at save time.
			createtime = intent.getStringExtra("createtime");
			consignee = intent.getStringExtra("consignee");
			ship_mobile = intent.getStringExtra("ship_mobile");
			province = intent.getStringExtra("province");
			city = intent.getStringExtra("city");
			district = intent.getStringExtra("district");
			ship_addr = intent.getStringExtra("ship_addr");
			ShowView();
		}
		cloudSetting = CloudUtils.getCloudSetting(this);
		// If "user_information" is missing, message is "" and the JSONObject constructor throws.
		// The exception is caught, so userId stays "".
		String message = cloudSetting.getString("user_information", "");
		try {
			userId = new JSONObject(message).getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void ShowView(){
		add_update_name.setText(consignee);
		add_update_phone.setText(ship_mobile);
		add_update_district.setText(""+province+" "+city+" "+district);
		add_update_addr.setText(ship_addr);
	}
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
			case R.id.save_adress:
			// The three text fields are trimmed, so input made only of spaces fails the emptiness
			// checks below.
			consignee=add_update_name.getText().toString().trim();
			ship_mobile=add_update_phone.getText().toString().trim();
			ship_addr=add_update_addr.getText().toString().trim();
			if(TextUtils.isEmpty(consignee)){
			   Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
			   return;
			}
			if(TextUtils.isEmpty(ship_mobile)){
				  Toast.makeText(this, "电话不能为空!", Toast.LENGTH_SHORT).show();
				  return;
				}
			// Only the picker sets province, so this check stands for the whole region. City and
			// district may still be empty after the picker clears them.
			if(TextUtils.isEmpty(province)){
				  Toast.makeText(this, "所在地区不能为空!", Toast.LENGTH_SHORT).show();
				  return;
				}
			if(TextUtils.isEmpty(ship_addr)){
				  Toast.makeText(this, "详细地址不能为空!", Toast.LENGTH_SHORT).show();
				  return;
				}
			// Add mode stamps createtime with the current time in milliseconds as a decimal
			// string. Operation "2" goes with an insert and "3" with an update.
			if (add_or_update == 0) {
				createtime=System.currentTimeMillis()+"";
				saveAdress(0);
				uploadAdress("2");
            }else{
            	saveAdress(1);
            	uploadAdress("3");
            }
			break;
		    case R.id.select_city:
		    showSelectCityPicker();
			break;
		}
	}
	/**
	 * An operation of 0 inserts the record; any other value updates it. Either way the record
	 * carries every current field, including shipping_id.
	 */
	private void saveAdress(int operation) {
		PrintingAdress adress=new PrintingAdress();
		adress.setCreatetime(createtime);
		adress.setConsignee(consignee);
		adress.setShip_mobile(ship_mobile);
		adress.setProvince(province);
		adress.setCity(city);
		adress.setDistrict(district);
		adress.setShip_addr(ship_addr);
		adress.setShipping_id(shipping_id);
		if (operation == 0) {
			shoppingadressService.insertAdress(adress);
		} else {
			shoppingadressService.UpdateAdress(adress);
		}
		
	}
	@SuppressLint("InflateParams")
	private void showSelectCityPicker() {
		// A title-less dialog hosting the city picker; it closes on confirm or cancel.
		final Dialog dialog = new Dialog(this, R.style.date_picker_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_select_city, null);
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view
				.findViewById(R.id.btn_datetime_cancel);
		final CityPicker cityPicker = (CityPicker) view
				.findViewById(R.id.citypicker);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("msgs", "" + cityPicker.getCity_string());
				try {
					// The picker's string is parsed as JSON with keys "province", "city" and
					// "couny".
					JSONObject json = new JSONObject(cityPicker.getCity_string());
					province = json.getString("province").trim();
					city = json.getString("city").trim();
					district = json.getString("couny").trim();
					// A picked "其他" district becomes empty. A city of "直辖市" or "直辖县", or a city
					// equal to the province, also becomes empty. For example, province "P" with
					// city "P" and district "D" shows "P  D", with two spaces where the empty city
					// sits.
					if (district.equals("其他")) {
						district="";
					}

					if (city.equals("直辖市") || city.equals("直辖县")) {
						city="";
					}

					// 直辖
					if (province.equals(city)) {
						city="";
					}
					Log.e("msgs", "" + province);
					Log.e("msgs", "" + city);
					Log.e("msgs", "" + district);
					add_update_district.setText(""+province+" "+city+" "+district);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
	}
	private CloudUploadUtils.OnUploadProcessListener UploadadressListener = new CloudUploadUtils.OnUploadProcessListener() {
		@Override
		public void onFinishUpload(int what, int arg1, int flag, String msg,
				File file) {
			// Flag 1001 is logged as success; any other flag tells the user that the server did not
			// get the change. The screen closes either way and the address stays saved on the phone,
			// which is where the address list and the order read it from.
			switch (flag) {
			case 1001:
				Log.e("msgs", "UploadadressListener==" + "success：" + msg);
				AddUpdateAdressActivity.this.finish();
				break;
		default:
			Toast.makeText(AddUpdateAdressActivity.this, R.string.printing_adress_sync_fail, Toast.LENGTH_SHORT).show();
			AddUpdateAdressActivity.this.finish();
	    	break;
		}
		}

		@Override
		public void onProcessUpload(int progress) {

		}

		@Override
		public void onPrepareUpload(long size) {

		}
	};
	/**
	 * doInBackground does no work and always returns true. The JSON is built and upload is called
	 * in onPostExecute on the main thread, after the pool executor has run the empty background
	 * step.
	 */
	private void uploadAdress(final String operation) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				JSONObject obj = new JSONObject();
				try {
					obj.put("numbers", Utils.convertNullStr(userId));
					obj.put("createtime", createtime);
					// Each value is concatenated with "", so a null field is sent as the text
					// "null".
					obj.put("province", "" + province);
					obj.put("city", "" + city);
					obj.put("district", "" + district);
					obj.put("consignee", "" + consignee);
					obj.put("ship_addr", "" + ship_addr);
					obj.put("ship_mobile", "" + ship_mobile);
					obj.put("shipping_id", "" + shipping_id);
					// 2 添加 3 修改
					obj.put("operate", ""+operation);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> paramsMap = new HashMap<String, String>();
				// The whole address object travels as a single form parameter, "adressjson".
				paramsMap.put("adressjson", obj.toString());
				CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
				uploadUtils
				.upload(
						0, 0, null,
						null,
						"https://www.printing-album.example:8443/AlbumSystem/PrintingAdressServlet",
								paramsMap, UploadadressListener);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
}
