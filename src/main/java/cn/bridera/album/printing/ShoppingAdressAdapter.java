/*
 * Binds shipping addresses to list rows and handles three row actions: make default, edit and
 * delete. The default is stored as a row index under "ShoppingAdressIndex" in the "setting"
 * preferences, and each bind compares it with the row position. Choosing a default or deleting a
 * row refills the caller's list from the database and rebinds every row. A delete also sends the
 * removed address to the server from onPostExecute, after a background step that does nothing.
 */
package cn.bridera.album.printing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAdressAdapter extends BaseAdapter {

	/**
	 * The same object the caller passes in; this adapter clears and refills it, so the caller's
	 * list changes too.
	 */
	public List<PrintingAdress> list;
	private LayoutInflater inflater;
	private Context context;
	private PrintingAlbumDatabase shoppingadressService;
	private SharedPreferences setting;
	private Editor editor;
	
	private SharedPreferences cloudSetting;
	private Editor cloudEditor;
	
	/**
	 * Stays null when the stored user information is missing or is not valid JSON.
	 */
	private String userId;

	public ShoppingAdressAdapter(Context context, List<PrintingAdress> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		shoppingadressService = new PrintingAlbumDatabase(context);
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		
		cloudSetting = CloudUtils.getCloudSetting(context);
		cloudEditor = CloudUtils.getCloudEditor(context);

		String message = cloudSetting.getString("user_information", "");
		try {
			JSONObject obj = new JSONObject(message);
			userId = obj.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so after a delete shifts the rows an id no longer points to the
		// same address.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused; the holder keeps the views already looked up, so
		// a recycled row skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printingadress, null);
			holder.adress_name = (TextView) convertView.findViewById(R.id.adress_name);
			holder.adress_phone = (TextView) convertView.findViewById(R.id.adress_phone);
			holder.adress_addr = (TextView) convertView.findViewById(R.id.adress_addr);
			holder.default_adress_text = (TextView) convertView.findViewById(R.id.default_adress_text);
			holder.default_adress_img = (ImageView) convertView.findViewById(R.id.default_adress_img);
			holder.update_adress_img = (ImageView) convertView.findViewById(R.id.update_adress_img);
			holder.delete_adress_img = (ImageView) convertView.findViewById(R.id.delete_adress_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PrintingAdress address = list.get(position);
		holder.adress_name.setText(address.getConsignee());
		holder.adress_phone.setText(address.getShip_mobile());
		holder.adress_addr.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getShip_addr());
		// Read when the row is bound; the delete handler below uses this value to adjust the
		// stored index.
		final int adress_index = setting.getInt("ShoppingAdressIndex", 0);
		if (adress_index == position) {
			holder.default_adress_text.setVisibility(View.VISIBLE);
			holder.default_adress_img.setImageResource(R.drawable.printing_ckbox_select);
		} else {
			holder.default_adress_text.setVisibility(View.INVISIBLE);
			holder.default_adress_img.setImageResource(R.drawable.printing_ckbox_no_select);
		}
		
		// Storing this row's position and reloading rebinds every row, which moves the selected
		// marker to this row.
		holder.default_adress_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				editor.putInt("ShoppingAdressIndex", position);
				editor.commit();
				
				list.clear();
				list.addAll(shoppingadressService.findAllPrintingAdress());
				notifyDataSetChanged();
			}
		});
		holder.update_adress_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Mode 1 opens the edit screen with every field filled in; createtime identifies
				// the address being changed.
				Intent intent = new Intent(context, AddUpdateAdressActivity.class);
				intent.putExtra("addupdate", 1);
				intent.putExtra("createtime", address.getCreatetime());
				intent.putExtra("consignee", address.getConsignee());
				intent.putExtra("ship_mobile", address.getShip_mobile());
				intent.putExtra("province", address.getProvince());
				intent.putExtra("city", address.getCity());
				intent.putExtra("district", address.getDistrict());
				intent.putExtra("ship_addr", address.getShip_addr());
				context.startActivity(intent);
			}
		});
		holder.delete_adress_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context,R.style.holo_dialog)  
				.setTitle(R.string.delete_confirm)  
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {   
					@Override  
					public void onClick(DialogInterface dialog, int which) {  
						// The row is removed locally by createtime first, and then uploadAdress
						// sends the same address to the server.
						shoppingadressService.DeleteAdressBycreatetime(address.getCreatetime());
						uploadAdress(address);
						// Deleting a row above the selected row shifts the index down by one.
						// Deleting selected row 2 stores 1. Deleting selected row 0 keeps 0.
						if (position < adress_index) {
							editor.putInt("ShoppingAdressIndex", adress_index - 1);
							editor.commit();
						}
						// A delete below the selected row matches neither test and leaves the
						// index alone: with row 1 selected, deleting row 3 keeps 1.
						if (adress_index == position && adress_index > 0) {
							editor.putInt("ShoppingAdressIndex", adress_index - 1);
							editor.commit();
						}
						list.clear();
						list.addAll(shoppingadressService.findAllPrintingAdress());
						notifyDataSetChanged();
					}  
				}).setNegativeButton(R.string.cancel, null).create().show(); 
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one row's views and is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView adress_name;
		TextView adress_phone;
		TextView adress_addr;
		TextView default_adress_text;
		ImageView default_adress_img;
		ImageView update_adress_img;
		ImageView delete_adress_img;
	}

	/**
	 * doInBackground only returns true; the JSON is built and the upload started in onPostExecute,
	 * which runs on the main thread.
	 */
	private void uploadAdress(final PrintingAdress address) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The payload is the whole deleted address plus the user number and an "operate"
				// value of "1", sent under the form parameter "adressjson".
				JSONObject obj = new JSONObject();
				try {
					obj.put("numbers", Utils.convertNullStr(userId));
					obj.put("createtime", address.getCreatetime());
					obj.put("province", address.getProvince());
					obj.put("city", "" + address.getCity());
					obj.put("district", "" + address.getDistrict());
					obj.put("consignee", "" + address.getConsignee());
					obj.put("ship_addr", "" + address.getShip_addr());
					obj.put("ship_mobile", "" + address.getShip_mobile());
					obj.put("shipping_id", "" + address.getShipping_id());
					obj.put("operate", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("adressjson", obj.toString());
				
				CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
				uploadUtils.upload(0,
						0,
						null, 
						null,
						"https://album-server.example:8443/AlbumSystem/PrintingAdressServlet",
						paramsMap,
						UploadadressListener);	
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
    /**
     * A failed delete upload is told with a toast; it is not retried and the local deletion stays.
     */
    private CloudUploadUtils.OnUploadProcessListener UploadadressListener = new CloudUploadUtils.OnUploadProcessListener() {

		@Override
		public void onPrepareUpload(long fileLength) {
			
		}

		@Override
		public void onProcessUpload(int percent) {
			
		}

		@Override
		public void onFinishUpload(int code, int size, int responseCode, String response, File imgFile) {
			// 1001 is the only code that passes without a message.
			switch (responseCode) {
			case 1001:
				break;
			default:
				Utils.toast(context, R.string.printing_adress_sync_fail);
				break;
			}
		}
	};

}
