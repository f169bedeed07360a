/*
 * Pushes the first unfinished printing order from the local database to a remote server in three
 * stages: the cover image, then each inner page image one at a time, then the order's shipping
 * details. onStartCommand copies the order and its first project into fields, and order_state
 * picks the stage to resume at. Each stage runs an AsyncTask that checks for the file on a
 * background thread and starts a CloudUploadUtils upload from onPostExecute. On success, the
 * matching listener advances order_state, stores it with saveOrders and starts the next stage.
 * Because order_sn, postionlist and postions_index are shared across these callbacks, the stages
 * must run one after another.
 */
package cn.bridera.album.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PagePostion;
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

public class PrintingSynFileService extends Service{

	/**
	 * Settings from CloudUtils whose "user_information" entry holds JSON; its "numbers" field
	 * supplies userId.
	 */
	private SharedPreferences cloudSetting;
	private String userId;
	private PrintingAlbumDatabase shoppingService;
	/**
	 * Pages of the current project, filled by uploadFile; the page listener walks it with
	 * postions_index.
	 */
	List<PagePostion> postionlist;
	/**
	 * Copies of the current order's fields and of its first project's fields, set in
	 * onStartCommand and read when each stage builds its JSON.
	 */
	String ordercreatetime,createtime, projectname, projectcover, projectpage,
			order_sn, goodname, mould, product_id, goods_number, order_data,
			md5_numbers, consignee, ship_mobile, province, city, district,
			ship_addr;
	private List<PrintingOrder> shoppingorederList;
	private List<PrintingProject> shoppingcartList;
	PrintingOrder order;
	float goods_price;
	/**
	 * order_state values used here are 0 (cover pending), 1 (pages pending), 2 (order submission
	 * pending) and 100 (finished); shipping_id is sent unchanged as 8 in the cover JSON.
	 */
	int order_state=0,shipping_id=8,postions_index=0;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		cloudSetting = CloudUtils.getCloudSetting(this);
		shoppingorederList = new ArrayList<PrintingOrder>();
		shoppingcartList = new ArrayList<PrintingProject>();
		shoppingService = new PrintingAlbumDatabase(this);
		postionlist=new ArrayList<PagePostion>();
		order=new PrintingOrder();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.e("msgs", "开始印刷上传服务");
		// If the stored JSON can't be parsed, the exception is only printed and userId and
		// md5_numbers keep whatever values they had before.
		String str = cloudSetting.getString("user_information", "");
		try {
			JSONObject json = new JSONObject(str);
			userId = json.getString("numbers");
			md5_numbers = Utils.MD5(userId);	
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		shoppingorederList.clear();
		// Only the first order returned is handled per start; any others wait for a later start of
		// the service.
		shoppingorederList.addAll(shoppingService.findPrintingNoCompleteOrder());
		if(shoppingorederList.size()<=0){
			stopSelf();
		}else{
			order=shoppingorederList.get(0);
			order_sn=order.getOrder_sn();
			ordercreatetime=order.getOrdercreatetime();
			consignee=order.getConsignee();
			ship_mobile=order.getShip_mobile();
			province=order.getProvince();
			city=order.getCity();
			district=order.getDistrict();
			ship_addr=order.getShip_addr();
			
			shoppingService = new PrintingAlbumDatabase(this);
			shoppingcartList.clear();
			shoppingcartList.addAll(shoppingService.findPrintingProjectByOrdercreatetime(ordercreatetime));
			
			// All cover and page work uses only the first project matched by the order's
			// ordercreatetime; its createtime names the cover file and keys the page lookup.
			createtime=shoppingcartList.get(0).getCreatetime();
			projectname=shoppingcartList.get(0).getProjectname();
			projectcover=shoppingcartList.get(0).getProjectcover();
			projectpage=shoppingcartList.get(0).getProjectpage();
			goodname=shoppingcartList.get(0).getGoodname();
			mould=shoppingcartList.get(0).getMould();
			product_id=shoppingcartList.get(0).getProduct_id();
			goods_number=order.getGoods_number();
			goods_price=order.getGoods_price();
			order_state=order.getOrder_state();
			
			// Resuming from the stored state lets a restarted service skip stages already recorded
			// as done; any other state value starts no upload.
			if(order_state==0){
				Log.e("msgs", "开始印刷上传服务-上传封面");
				uploadCover();
			}else if(order_state==1){
				Log.e("msgs", "开始印刷上传服务-上传内页");
				uploadFile();
			}else if(order_state==2){
				Log.e("msgs", "开始印刷上传服务-订单提交");
				uploadOrder();
			}
		}
	
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}
	
	//同步封面
	private void uploadCover(){
		// The file check runs on a worker thread, while JSON building and starting the upload
		// happen in onPostExecute on the main thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean is_file=true;
				 
				// The cover is expected at PRINTING_PhotoPath_PIC/<createtime>.jpg; for example,
				// createtime "abc" gives "abc.jpg".
				File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, createtime+".jpg");
				if(!file_pic.exists()){
					is_file=false;
				}
				return is_file;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);	
				JSONObject obj = new JSONObject();
				try {				
					obj.put("numbers", userId);
					obj.put("md5_numbers", Utils.convertNullStr(md5_numbers));
					obj.put("ordercreatetime", Utils.convertNullStr(ordercreatetime));
					obj.put("createtime", Utils.convertNullStr(createtime));
					obj.put("projectname", Utils.convertNullStr(projectname));
					obj.put("projectpage", Utils.convertNullStr(projectpage));
					obj.put("order_sn", Utils.convertNullStr(order_sn));
					obj.put("cover_img", createtime+".jpg");
					obj.put("order_serial", "1-1");
					obj.put("goodname", Utils.convertNullStr(goodname));
					obj.put("mould", Utils.convertNullStr(mould));
					obj.put("shipping_id", shipping_id);
					obj.put("product_id", Utils.convertNullStr(product_id));
					// goods_number is concatenated with "" so that its string form passes through
					// convertNullStr.
					obj.put("goods_number", Utils.convertNullStr(""+goods_number));
					obj.put("goods_price", goods_price);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				Map<String,String> paramsMap = new HashMap<String, String>(); 
				paramsMap.put("coverjson", obj.toString());
				CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
				// When the cover file is missing, only a toast is shown: order_state stays 0 and
				// no listener runs, so nothing moves on until the next start.
				if(result){
					File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, createtime+".jpg");
					Map<String,File> fileMap = new HashMap<String, File>(); 
					fileMap.put(file_pic.getName(), file_pic);
					uploadUtils.upload(0, 0, fileMap, "img", "https://www.album-service.example:8443/AlbumSystem/printingcover.action", paramsMap, PrintingCoverSysListener);
				}else{
					Utils.toast(PrintingSynFileService.this, R.string.sync_printing_alter_fail);
				}
		}}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	//上传内页
	private void uploadFile(){
		shoppingService = new PrintingAlbumDatabase(this);
		// Pages are reloaded from the database each time, so pic_state reflects earlier successful
		// uploads.
		postionlist = shoppingService.findAllPagePostionByProject(createtime);
		
		// The first page with pic_state 0 is sent; for states [1,0,0] index 1 is loaded, and the
		// listener continues the chain from there.
		for(int i=0;i<postionlist.size();i++){
			if(postionlist.get(i).getPic_state()==0){
				postions_index=i;
				loadFile(postions_index, postionlist);
				return;
			}
		}	
		// With no pending pages, state 2 is saved before submitting, so a restart goes straight to
		// order submission.
		order_state=2;
		saveOrders();
		uploadOrder();
	}
	
	//同步内页
	private void loadFile(final int postions_index,final List<PagePostion> postionlist){
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {					
				Boolean is_file = true;
				
				File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, postionlist.get(postions_index).getPic());
				if(!file_pic.exists()){
					is_file=false;
				}
				return is_file;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);	
				
				Boolean is_end=false;
			
				// is_end depends only on position: with 3 pages, index 2 is the end even if
				// earlier pages are still pending.
				if(postions_index==postionlist.size()-1){
					is_end=true;
				}
	
				JSONObject Allobj = new JSONObject();	
				try {
					Allobj.put("createtime", Utils.convertNullStr(createtime));
					Allobj.put("md5_numbers", Utils.convertNullStr(md5_numbers));
					Allobj.put("order_sn", Utils.convertNullStr(order_sn));
					Allobj.put("goodname", Utils.convertNullStr(goodname));
					// page_number is 1-based, so index 0 is sent as "1".
					Allobj.put("page_number", ""+(postions_index+1));
					Allobj.put("order_serial", "1-1");
					Allobj.put("is_end", is_end);
					
					// imgjson lists the picture name of every page in the project, not only the
					// pending ones.
					JSONArray album_array = new JSONArray();
					for (int i = 0; i < postionlist.size(); i++) {
						JSONObject childObj = new JSONObject();
						childObj.put("img", postionlist.get(i).getPic());
						album_array.put(childObj);
					}
					Allobj.put("imgjson",  album_array);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Map<String,String> paramsMap = new HashMap<String, String>(); 
				paramsMap.put("printfilejson", Allobj.toString());
				CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
				// If the page file is missing, no upload starts and no listener fires, so the page
				// chain halts for this start.
				if(result){
					File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, postionlist.get(postions_index).getPic());
					Map<String,File> fileMap = new HashMap<String, File>(); 
					fileMap.put(file_pic.getName(), file_pic);
					uploadUtils.upload(0, 0, fileMap, "img", "https://www.album-service.example:8443/AlbumSystem/printingfile.action", paramsMap, PrintingFileSysListener);
				}
			}}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	//同步订单
	private void uploadOrder(){
		// No file is attached here (null file map and field name); only the orderjson form field
		// is posted.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {	
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);	
				JSONObject Allobj = new JSONObject();	
				try {
					Allobj.put("numbers", Utils.convertNullStr(userId));
					Allobj.put("ordercreatetime", Utils.convertNullStr(ordercreatetime));
					Allobj.put("md5_numbers", Utils.convertNullStr(md5_numbers));
					Allobj.put("order_sn", Utils.convertNullStr(order_sn));
					Allobj.put("province", Utils.convertNullStr(province));
					Allobj.put("city", Utils.convertNullStr(city));
					Allobj.put("district", Utils.convertNullStr(district));
					Allobj.put("consignee", Utils.convertNullStr(consignee));
					Allobj.put("ship_addr", Utils.convertNullStr(ship_addr));
					Allobj.put("ship_mobile", Utils.convertNullStr(ship_mobile));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Map<String,String> paramsMap = new HashMap<String, String>(); 
				paramsMap.put("orderjson", Allobj.toString());
				CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
				uploadUtils.upload(0, 0, null, null, "https://www.album-service.example:8443/AlbumSystem/OrderSendServlet", paramsMap, PrintingOrderListener);
			}}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Only responseCode 1001 with JSON message "success" advances the chain; any other outcome
	 * leaves the service running at state 0.
	 */
	private CloudUploadUtils.OnUploadProcessListener PrintingCoverSysListener = new CloudUploadUtils.OnUploadProcessListener() {
		@Override
		public void onProcessUpload(int progress) {

		}
		@Override
		public void onPrepareUpload(long size) {
			
		}
		@Override
		public void onFinishUpload(int index,int length,int responseCode,String message,File file) {
			
			switch (responseCode) {
			case 1001:				
				try {
					Log.e("msgs", "封面message："+message);
					JSONObject obj = new JSONObject(message);
					String we = obj.getString("message");
						if (we.equals("success")) {
							// The order_sn returned by the server replaces the local one and is
							// saved with state 1 before page uploads begin.
							order_sn=obj.getString("order_sn");
							order_state=1;
							saveOrders();
							uploadFile();						
						} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private CloudUploadUtils.OnUploadProcessListener PrintingFileSysListener = new CloudUploadUtils.OnUploadProcessListener() {
		@Override
		public void onProcessUpload(int progress) {

		}
		@Override
		public void onPrepareUpload(long size) {
			
		}
		@Override
		public void onFinishUpload(int index,int length,int responseCode,String message,File file) {
			
			switch (responseCode) {
			case 1001:				
				try {
					Log.e("msgs", "内页message："+message);
					JSONObject obj = new JSONObject(message);
					String we = obj.getString("message");
						if (we.equals("success")) {	
							
							// The database copy is marked uploaded by pagecreatetime, but
							// postionlist is not reloaded, so the skip below relies on pic_state
							// values read in uploadFile.
							UpdatePagePostions(postionlist.get(postions_index).getPagecreatetime());
							postions_index++;
							// Skips pages already uploaded: with 4 pages, after index 1 succeeds
							// and page 2 has state 1 while page 3 has 0, the index lands on 3.
							while(postions_index<postionlist.size() && postionlist.get(postions_index).getPic_state()!=0){
								postions_index++;
							}
							
							// Once every page has been passed, state 2 is saved and the order is
							// submitted.
							if(postions_index==postionlist.size()){
								order_state=2;
								saveOrders();
								uploadOrder();
								return;
							}
							
							if(postionlist.get(postions_index).getPic_state()==0){
								loadFile(postions_index, postionlist);
							}else{
								postions_index++;
								loadFile(postions_index, postionlist);
							}	
			
						} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private CloudUploadUtils.OnUploadProcessListener PrintingOrderListener = new CloudUploadUtils.OnUploadProcessListener() {
		@Override
		public void onProcessUpload(int progress) {

		}
		@Override
		public void onPrepareUpload(long size) {
			
		}
		@Override
		public void onFinishUpload(int index,int length,int responseCode,String message,File file) {
			
			switch (responseCode) {
			case 1001:				
				try {
					Log.e("msgs", "同步订单message："+message);
					JSONObject obj = new JSONObject(message);
					String we = obj.getString("message");
						// On success the order is saved with state 100 and the user is told; the
						// service stops after any 1001 response, a parse failure or any other
						// code.
						if (we.equals("success")) {
							order_state=100;
							saveOrders();	
							Utils.toast(PrintingSynFileService.this,R.string.printing_order_complete);
						} 
						stopSelf();
				} catch (JSONException e) {
					e.printStackTrace();
					stopSelf();
				}
				break;
			default:
				stopSelf();
				break;
			}
		}
	};
	
	/**
	 * Writes the current order_sn and order_state onto the loaded order object, then persists it;
	 * callers must set those fields first.
	 */
	private void saveOrders(){
		order.setOrder_sn(order_sn);
		order.setOrder_state(order_state);
		shoppingService.UpdatePrintingOrders(order);
	}
	
	/**
	 * Delegates to the database, which updates the page identified by its pagecreatetime.
	 */
	private void UpdatePagePostions(String pagecreatetime){
		shoppingService.UpdatePagePostions(pagecreatetime);
	}
	
}
