/*
 * Shows the user's printing orders in a list backed by the local PrintingAlbumDatabase, and pulls
 * the order history from the server into that database while a cloud flag allows it. onCreate
 * takes the user number from the cloud settings. onCreateView loads the stored orders and starts
 * the fetch while "ISgetShoppingcart" is 0. projectListener stores each returned order and reloads
 * the list. Every refresh clears shoppingorederList, refills it from findPrintingAllOrder and
 * notifies the adapter.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintingOrderFragment extends Fragment {

	private ListView mListView;
	private ShoppingOrderAdapter mAdapter;
	/**
	 * Created in onCreateView and replaced in projectListener while the fragment is attached;
	 * reads and inserts go through whichever instance it holds at the time.
	 */
	private PrintingAlbumDatabase shoppingcartService;
	/**
	 * Passed to ShoppingOrderAdapter in onCreateView; refreshes change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<PrintingOrder> shoppingorederList;
	private SharedPreferences setting;
	private Editor editor;
	
	private SharedPreferences cloudSetting;
	private Editor cloudEditor;
	
	/**
	 * Stays empty when the stored user information is missing or is not valid JSON, and the fetch
	 * then runs with that empty number.
	 */
	private String userId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
    	editor = setting.edit();
    	
    	cloudSetting = CloudUtils.getCloudSetting(getActivity());
		cloudEditor = CloudUtils.getCloudEditor(getActivity());
		
		// An empty default makes new JSONObject throw JSONException, which the catch below
		// handles, so a missing setting leaves userId empty.
		String message = cloudSetting.getString("user_information", "");
		try {
			JSONObject obj = new JSONObject(message);
			userId = obj.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("main onCreateView");
		View view = inflater.inflate(R.layout.fragment_printing_order, container, false);

		mListView = (ListView) view.findViewById(R.id.listView);
		
		shoppingorederList = new ArrayList<PrintingOrder>();
		shoppingcartService = new PrintingAlbumDatabase(getActivity());
		// Stored orders show at once; server orders appear only after the fetch below inserts
		// them.
		shoppingorederList.addAll(shoppingcartService.findPrintingAllOrder());

        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        emptyView.setText("亲，还没有数据哦！");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);

        mAdapter = new ShoppingOrderAdapter(getActivity(), shoppingorederList);
		mListView.setAdapter(mAdapter);
		// The flag defaults to 0, and projectListener sets it to 1 on response 1001, so after one
		// such reply later views read only the local database.
		if (cloudSetting.getInt("ISgetShoppingcart", 0) == 0) {
			getWebPrintingProject(userId);
		}


		ImageButton button_back = (ImageButton)view.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume so that orders written elsewhere or by the fetch appear;
		// onCreateView has already created the list and the adapter by then.
		shoppingorederList.clear();
		shoppingorederList.addAll(shoppingcartService.findPrintingAllOrder());
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
    /**
     * Handles the reply to getproject. Only responseCode 1001 is acted on, any other code is
     * ignored, and the progress callbacks do nothing.
     */
    private CloudUploadUtils.OnUploadProcessListener projectListener = new CloudUploadUtils.OnUploadProcessListener() {

		@Override
		public void onPrepareUpload(long fileLength) {
			
		}

		@Override
		public void onProcessUpload(int percent) {
			
		}

		@Override
		public void onFinishUpload(int code, int size, int responseCode, String response, File imgFile) {
			switch (responseCode) {
			case 1001:
				Log.e("msgs", "projectListener==success:" + response);
				// The flag is committed before the body is parsed, so later views skip the fetch
				// even when this reply cannot be parsed.
				cloudEditor.putInt("ISgetShoppingcart", 1);
				cloudEditor.commit();
				try {
					JSONObject obj = new JSONObject(response);
					// If "OrderJson" is missing or is not an array, this line throws, and both the
					// inserts and the list refresh below are skipped.
					JSONArray scbzArray = obj.getJSONArray("OrderJson");
					// Each element is stored twice: once as a PrintingProject and once as a
					// PrintingOrder with the shipping fields. Both get an empty cover, and every
					// downloaded order gets state 100. An element with a missing field is
					// skipped, and the loop goes on with the next one.
					for(int i = 0; i < scbzArray.length() ; i++){
						try {
						JSONObject rs = (JSONObject) scbzArray.get(i);
						PrintingProject project = new PrintingProject();
						project.setOrdercreatetime(rs.getString("ordercreatetime"));
						project.setCreatetime(rs.getString("createtime"));
						project.setOrder_sn(rs.getString("order_sn"));
						project.setProjectname(rs.getString("projectname"));
						project.setProjectcover("");
						project.setProjectpage(rs.getString("projectpage"));
						project.setMould(rs.getString("mould"));
						project.setOrder_serial(rs.getString("order_serial"));
						project.setGoodname(rs.getString("goodname"));
						project.setShipping_id(rs.getInt("shipping_id"));
						project.setProduct_id(rs.getString("product_id"));
						project.setGoods_number(rs.getString("goods_number"));
						project.setGoods_price(rs.getInt("goods_price"));
						project.setIspay(rs.getInt("ispay"));
						project.setOrder_data(rs.getString("order_data"));
						
						PrintingOrder order = new PrintingOrder();
						order.setOrdercreatetime(rs.getString("ordercreatetime"));
						order.setOrder_sn(rs.getString("order_sn"));
						order.setProjectname(rs.getString("projectname"));
						order.setProjectcover("");
						order.setProjectpage(rs.getString("projectpage"));
						order.setGoodname(rs.getString("goodname"));
						order.setShipping_id(rs.getInt("shipping_id"));
						order.setGoods_number(rs.getString("goods_number"));
						order.setGoods_price(rs.getInt("goods_price"));
						order.setProvince(rs.getString("province"));
						order.setCity(rs.getString("city"));
						order.setDistrict(rs.getString("district"));
						order.setConsignee(rs.getString("consignee"));
						order.setShip_addr(rs.getString("ship_addr"));
						order.setShip_mobile(rs.getString("ship_mobile"));
						order.setOrder_data(rs.getString("order_data"));
						order.setOrder_state(100);
						// Only the assignment depends on the check; when the fragment is detached,
						// the inserts use the instance made earlier.
						if (getActivity() != null)
						shoppingcartService = new PrintingAlbumDatabase(getActivity());
						shoppingcartService.insertPrintingProject(project);
						shoppingcartService.insertPrintingOrders(order);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The list is read back from the database instead of using the parsed objects,
					// so it shows exactly what was stored.
					shoppingorederList.clear();
					shoppingorederList.addAll(shoppingcartService.findPrintingAllOrder());
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs getproject on the shared thread pool so the network call stays off the main thread; the
	 * task's result is always an empty string and is only logged.
	 */
	public void getWebPrintingProject(final String userId) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				getproject(userId);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				Utils.i("result" + result);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sends the user number as a one-field JSON object under the form parameter "orderjson"; the
	 * reply arrives through projectListener, not as a return value.
	 */
	private void getproject(String userId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("numbers", "" + Utils.convertNullStr(userId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderjson", obj.toString());
		
		CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
		uploadUtils.upload(0,
				0,
				null, 
				null,
				"https://album-server.example:8443/AlbumSystem/SelectOrderServlet",
				paramsMap,
				projectListener);	
	}
}
