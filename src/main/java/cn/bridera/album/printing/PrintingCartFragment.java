/*
 * Shows the printing shopping cart as a list of saved projects and lets the user delete selected
 * projects or send one to payment. The list is loaded from the local database in onCreateView and
 * reloaded in onResume. While the cloud flag ISgetShoppingcart is 0, it also asks the server for
 * the user's orders, and each entry returned is stored as a cart project and an order. The
 * adapter's delIdSet holds the creation times of the checked projects, and both the pay button and
 * deletecart work from it. Deleting removes the project row at once, then removes its pictures,
 * page positions and cover in a background task.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintingCartFragment extends Fragment {

	private ListView mListView;
	/**
	 * Backing list handed to the adapter; every refresh clears it and refills it in place so the
	 * adapter keeps the same reference.
	 */
	private List<PrintingProject> shoppingcartList;
	/**
	 * May be replaced by a new instance in the server callback and in the background delete task.
	 */
	private PrintingAlbumDatabase shoppingcartService;
	private ShoppingcartAdapter mAdapter;
	/**
	 * Stays empty when the stored user information is missing or cannot be parsed, and that empty
	 * value is then sent to the server.
	 */
	private String userId = "";
	/**
	 * Cloud preferences hold the login JSON and the ISgetShoppingcart flag shared with the server
	 * callback.
	 */
	private SharedPreferences cloudSetting;
	private SharedPreferences setting;
	private SharedPreferences.Editor cloudEditor;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		cloudSetting = CloudUtils.getCloudSetting(getActivity());
		cloudEditor = CloudUtils.getCloudEditor(getActivity());
		// The user id comes from the "numbers" field of the stored user_information JSON; an empty
		// or malformed string throws and leaves userId as it was.
		String user_information = cloudSetting.getString("user_information",
				"");
		JSONObject data;
		try {
			data = new JSONObject(user_information);
			userId = data.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("main onCreateView");
		View view = inflater.inflate(R.layout.activity_shopping_cart, container,
				false);
		mListView = (ListView) view.findViewById(R.id.listView);

		shoppingcartList = new ArrayList<PrintingProject>();
		shoppingcartService = new PrintingAlbumDatabase(getActivity());
		// Fills the list with every project the database returns, before the adapter is created.
		shoppingcartList.addAll(shoppingcartService
				.findPrintingProject());

		// The placeholder text view is added to the ListView's own parent so setEmptyView can show
		// it in place of the list when it has no rows.
		TextView emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("亲，还没有数据哦！");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);

		mAdapter = new ShoppingcartAdapter(getActivity(), shoppingcartList);
		mListView.setAdapter(mAdapter);

		// A value of 0 means the server list has not yet been stored; the callback sets it to 1
		// only on return code 1001, so the request repeats on each view creation until one
		// succeeds.
		if (cloudSetting.getInt("ISgetShoppingcart", 0) == 0) {
			getWebPrintingProject(userId);
		}

		ImageButton button_back = (ImageButton) view
				.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		ImageButton delete = (ImageButton) view.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deletecart();
			}
		});

		TextView go_pay = (TextView) view.findViewById(R.id.go_pay);
		go_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<PrintingProject> slist=new ArrayList<PrintingProject>();
				slist.clear();
				// 集合中存放的是项目创建时间
				HashSet<String> set = mAdapter.delIdSet;
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String createtime = iterator.next();
					// Each creation time may match more than one project, and all matches are
					// gathered.
					slist.addAll(shoppingcartService.findPrintingProject(createtime));
				}
				// Exactly one project must be found, e.g. two ticked projects give two rows and
				// only the toast; no ticked project gives the "not selected" toast.
				if (slist.size() > 0) {
					if (slist.size() > 1) {
						Utils.toast(getActivity(),
								"亲，抱歉！一次只能购买一个作品。");
					} else {
						Intent intent=new Intent(getActivity(), ShoppingPayActivity.class);
						// The one-element list is passed to the pay screen under the extra
						// "slist".
						intent.putExtra("slist", (Serializable)slist);
						startActivity(intent);
					}
				} else {
					Utils.toast(getActivity(), "亲，你还没有选中！");
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up projects added or deleted on other screens.
		shoppingcartList.clear();
		shoppingcartList.addAll(shoppingcartService
				.findPrintingProject());
		mAdapter.notifyDataSetChanged();
		// 在onResume方法中，把复选框、待删除集合中的内容清空
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mAdapter.getIsSelected().put(i, false);
		}
		mAdapter.delIdSet.clear();
	}

	/*
	 * 获取订购
	 */
	public void getWebPrintingProject(final String userId) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// 获取项目
				getproject(userId);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				Utils.i("result" + result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * 获取项目
	 */
	private void getproject(String userId) {

		// The request body is a JSON object whose "numbers" field holds the user id, sent as the
		// "orderjson" form parameter.
		JSONObject obj = new JSONObject();
		try {
			obj.put("numbers", "" + Utils.convertNullStr(userId));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderjson", obj.toString());

		// 上传方法
		CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
		// The response is delivered to projectListener rather than returned here, so this method
		// has no result.
		uploadUtils
				.upload(0, 0, null, null, "https://www.album-service.example:8443/AlbumSystem/SelectOrderServlet",
						paramsMap, projectListener);
	}

	/**
	 * Only onFinishUpload acts; the prepare and progress callbacks are empty.
	 */
	private CloudUploadUtils.OnUploadProcessListener projectListener = new CloudUploadUtils.OnUploadProcessListener() {

		@Override
		public void onPrepareUpload(long fileSize) {
		}

		@Override
		public void onProcessUpload(int uploadSize) {
		}

		@Override
		public void onFinishUpload(int action, final int code,
				final int return_code, final String message, File file) {
			// Only return code 1001 is handled; any other code leaves the database, the flag and
			// the list untouched.
			switch (return_code) {
			case 1001:
				Log.e("msgs", "projectListener==success:" + message);

				// Set before parsing, so a reply with a malformed body still stops later fetches.
				cloudEditor.putInt("ISgetShoppingcart", 1);
				cloudEditor.commit();

				JSONObject jobject;
				JSONArray njsonArray;
				try {
					// Each entry yields one cart project and one order. An entry with a missing
					// field is skipped, and the loop goes on with the next one.
					jobject = new JSONObject(message);
					// The reply must be an object holding the array "OrderJson"; if it is missing,
					// the outer catch skips all storing and the list refresh.
					njsonArray = jobject.getJSONArray("OrderJson");
					for (int i = 0; i < njsonArray.length(); i++) {
						try {
						JSONObject njsonObject = (JSONObject) njsonArray.get(i);
						PrintingProject printingProject = new PrintingProject();
						printingProject.setOrdercreatetime(njsonObject
								.getString("ordercreatetime"));
						printingProject.setCreatetime(njsonObject
								.getString("createtime"));
						printingProject.setOrder_sn(njsonObject
								.getString("order_sn"));
						printingProject.setProjectname(njsonObject
								.getString("projectname"));
						// The cover is not read from the entry and is stored as an empty string
						// for both records.
						printingProject.setProjectcover("");
						printingProject.setProjectpage(njsonObject
								.getString("projectpage"));
						printingProject
								.setMould(njsonObject.getString("mould"));
						printingProject.setOrder_serial(njsonObject
								.getString("order_serial"));
						printingProject.setGoodname(njsonObject
								.getString("goodname"));
						printingProject.setShipping_id(njsonObject
								.getInt("shipping_id"));
						printingProject.setProduct_id(njsonObject
								.getString("product_id"));
						printingProject.setGoods_number(njsonObject
								.getString("goods_number"));
						printingProject.setGoods_price(njsonObject
								.getInt("goods_price"));
						printingProject.setIspay(njsonObject.getInt("ispay"));
						printingProject.setOrder_data(njsonObject
								.getString("order_data"));

						PrintingOrder deliveredOrder = new PrintingOrder();
						deliveredOrder.setOrdercreatetime(njsonObject
								.getString("ordercreatetime"));
						deliveredOrder.setOrder_sn(njsonObject
								.getString("order_sn"));
						deliveredOrder.setProjectname(njsonObject
								.getString("projectname"));
						deliveredOrder.setProjectcover("");
						deliveredOrder.setProjectpage(njsonObject
								.getString("projectpage"));
						deliveredOrder.setGoodname(njsonObject
								.getString("goodname"));
						deliveredOrder.setShipping_id(njsonObject
								.getInt("shipping_id"));
						deliveredOrder.setGoods_number(njsonObject
								.getString("goods_number"));
						deliveredOrder.setGoods_price(njsonObject
								.getInt("goods_price"));
						deliveredOrder.setProvince(njsonObject.getString("province"));
						deliveredOrder.setCity(njsonObject.getString("city"));
						deliveredOrder.setDistrict(njsonObject.getString("district"));
						deliveredOrder.setConsignee(njsonObject.getString("consignee"));
						deliveredOrder.setShip_addr(njsonObject.getString("ship_addr"));
						deliveredOrder.setShip_mobile(njsonObject.getString("ship_mobile"));
						deliveredOrder.setOrder_data(njsonObject
								.getString("order_data"));
						deliveredOrder.setOrder_state(njsonObject.getInt("order_state"));
						// The state read above must still be present or the entry is skipped, but
						// every stored order gets 100 in its place.
						deliveredOrder.setOrder_state(100);
						// The condition covers only the next statement; the two inserts run either
						// way, using the existing instance when the fragment has no activity.
						if (getActivity() != null)
						shoppingcartService = new PrintingAlbumDatabase(getActivity());
						shoppingcartService.insertPrintingProject(printingProject);
						shoppingcartService.insertPrintingOrders(deliveredOrder);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// One reload after the loop shows every project stored so far, including those
					// kept from earlier entries.
					shoppingcartList.clear();
					shoppingcartList.addAll(shoppingcartService
							.findPrintingProject());
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
		default:
			break;
		}

		}
	};

	/*
	 * 删除选中的项目
	 */
	private void deletecart() {
		// The dialog is shown only when at least one creation time is selected; otherwise a toast
		// asks for a selection.
		HashSet<String> set = mAdapter.delIdSet;
		final Iterator<String> iterator = set.iterator();
		if (iterator.hasNext()) {
			new AlertDialog.Builder(getActivity(), R.style.holo_dialog)
					.setTitle(R.string.delete_confirm)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 集合中存放的是项目创建时间
									HashSet<String> set = mAdapter.delIdSet;
									final Iterator<String> iterator = set
											.iterator();
									while (iterator.hasNext()) {
										// Each selected creation time identifies the project to
										// delete, so a bare project with only its creation time
										// set is enough for the database call.
										String createtime = iterator.next();
										PrintingProject printingProject = new PrintingProject();
										printingProject.setCreatetime(createtime);
										shoppingcartService
												.deletePrintingProject(printingProject);

										// The list is reloaded once per deleted project so it
										// reflects each removal.
										shoppingcartList.clear();
										shoppingcartList
												.addAll(shoppingcartService
														.findPrintingProject());
										mAdapter.notifyDataSetChanged();

										// File and row cleanup for the project runs in the
										// background after its project row is gone.
										deleteProjectAndPhoto(createtime);
									}
									// 删除项目之后，把复选框、待删除集合中的内容清空
									for (int i = 0; i < mAdapter.getCount(); i++) {
										mAdapter.getIsSelected().put(i, false);
									}
									mAdapter.delIdSet.clear();
								}
							}).setNegativeButton(R.string.cancel, null)
					.create().show();
		} else {
			Utils.toast(getActivity(), "亲，你还没有选中！");
		}

	}


	/**
	 * Removes the files and rows that belong to one project, found by its creation time.
	 */
	private void deleteProjectAndPhoto(final String projectcreatetime) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					shoppingcartService = new PrintingAlbumDatabase(getActivity());
					// Picture files are removed first, because their paths come from the rows
					// deleted next.
					List<PrintingPic> listpic = shoppingcartService
							.findAllPicByProjectcreatetime(projectcreatetime);
					for (int i = 0; i < listpic.size(); i++) {
						File file = new File(listpic.get(i).getPath());
						if (file.exists()) {
							file.delete();
						}
					}
					shoppingcartService
							.DeletePicByprojectcreatetime(projectcreatetime);

					List<PagePostion> listpos = shoppingcartService
							.findAllPagePostionByProject(projectcreatetime);
					for (int i = 0; i < listpos.size(); i++) {
						// Page position files live under the printing picture folder, named by
						// each row's pic value.
						File file = new File(Utils.PRINTING_PhotoPath_PIC,
								listpos.get(i).getPic());
						if (file.exists()) {
							file.delete();
						}
					}
					shoppingcartService
							.DeletePostionByprojectcreatetime(projectcreatetime);

					// The cover file is the creation time plus ".jpg" in the same folder, e.g. a
					// creation time T gives "T.jpg".
					File pic_cover = new File(Utils.PRINTING_PhotoPath_PIC,
							projectcreatetime + ".jpg");
					if (pic_cover.exists()) {
						pic_cover.delete();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
