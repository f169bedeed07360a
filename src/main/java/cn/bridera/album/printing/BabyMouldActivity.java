/*
 * Shows a printing project's pages in two ViewPagers, each holding a cover fragment plus one mould
 * fragment per PagePostion saved for the project. onCreate stores screen-derived scale ratios and
 * sizes in the "setting" preferences. If gettag finds a page whose picture file is missing, a
 * blocking progress dialog appears and a background thread moves the second pager to that page.
 * The thread waits 1.5 s and rechecks until the file exists, then goes on to the next entry. When
 * the thread finishes, the handler closes the dialog and, for a new project, inserts it into the
 * database. Preview is refused while the check runs, and a SAVE_MOULD result from preview is
 * passed back to this screen's caller.
 */
package cn.bridera.album.printing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.fragment.BabyCoverFragment;
import cn.bridera.album.printing.fragment.BabyMould10Fragment;
import cn.bridera.album.printing.fragment.BabyMould11Fragment;
import cn.bridera.album.printing.fragment.BabyMould12Fragment;
import cn.bridera.album.printing.fragment.BabyMould13Fragment;
import cn.bridera.album.printing.fragment.BabyMould14Fragment;
import cn.bridera.album.printing.fragment.BabyMould15Fragment;
import cn.bridera.album.printing.fragment.BabyMould1Fragment;
import cn.bridera.album.printing.fragment.BabyMould2Fragment;
import cn.bridera.album.printing.fragment.BabyMould3Fragment;
import cn.bridera.album.printing.fragment.BabyMould4Fragment;
import cn.bridera.album.printing.fragment.BabyMould5Fragment;
import cn.bridera.album.printing.fragment.BabyMould6Fragment;
import cn.bridera.album.printing.fragment.BabyMould7Fragment;
import cn.bridera.album.printing.fragment.BabyMould8Fragment;
import cn.bridera.album.printing.fragment.BabyMould9Fragment;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BabyMouldActivity extends FragmentActivity{

	private ViewPager mViewPager;
	private ViewPager mViewPager2;
	private MyPagerAdapter mAdapter;
	private MyPagerAdapter2 mAdapter2;
	int index=0;
	/**
	 * Index into postion_list of the entry being checked. gettag sets it before the worker starts,
	 * and after that only the worker thread advances it.
	 */
	volatile int flow_indexs=2;
	int pages=15;
	TextView project_name,count_title;
	private static final int SAVE_MOULD=10001;
	Boolean isadd;
	private ProgressDialog mDialog;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**工程**/
	PrintingProject printingproject;
	String projectcreatetime;
	PrintingAlbumDatabase printingdatabase;
	List<PagePostion> postion_list;
	/**判断页面是否需要处理补图**/
	volatile boolean tag=false;
	private boolean destroyed=false;
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Stops late messages from touching the views once the screen is gone; onDestroy also
			// drops any queued messages.
			if(destroyed){
				return;
			}
			switch (msg.what) {
			// Message 0 is sent only from the worker loop, which runs only when tag was true, so
			// mDialog has been created by then.
			case 0:
				mDialog.cancel();
				if(isadd){
					save();
				}
				break;
			case 1:
				// List entry arg1 sits at pager page arg1 + 1; the loop rechecks the same entry.
				mViewPager2.setCurrentItem(msg.arg1+1);
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_mould);
		setting=getSharedPreferences("setting", MODE_PRIVATE);
		editor=setting.edit();
		Intent intent=getIntent();
		printingproject=(PrintingProject)intent.getSerializableExtra("printingproject");
		isadd = intent.getBooleanExtra("isadd",true);
		pages = intent.getIntExtra("pages", 15);
		// The "printingproject" extra is required; every later step keys on its createtime.
		projectcreatetime=printingproject.getCreatetime();
		printingdatabase = new PrintingAlbumDatabase(this);
		postion_list=new ArrayList<PagePostion>();
		postion_list=printingdatabase.findAllPagePostionByProject(projectcreatetime);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int StatusHeight=Utils.getStatusHeight(this);
		// Usable height is the screen height minus the status bar and 45 dp. For example, 1920 px
		// with a 60 px status bar at density 3 gives 1920 - 60 - 135 = 1725. That makes the cover
		// ratio 1429/1725 ≈ 0.828 and the mould ratio 1183/1725 ≈ 0.686.
		int work_hight=(int)(metrics.heightPixels-StatusHeight -45*metrics.density);
		editor.putFloat("print_cover_scale_ratio",1429F/(work_hight*1.0F));
		editor.putFloat("print_mould_scale_ratio",1183F/(work_hight*1.0F));
		editor.putInt("print_work_width",metrics.widthPixels);
		editor.putInt("print_work_hight",work_hight);
		editor.putString("projectcreatetime", projectcreatetime);
		// commit writes synchronously, so these values are stored before the adapters below are
		// created.
		editor.commit();
		project_name=(TextView) findViewById(R.id.project_name);
		count_title=(TextView) findViewById(R.id.count_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager2 = (ViewPager) findViewById(R.id.viewpager2);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mAdapter2 = new MyPagerAdapter2(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager2.setAdapter(mAdapter2);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.e("album", "onPageSelected:" + position);
				index=position;
				// Page 0 is the cover. Every other page shows "position/pages", so page 3 of a
				// 15-page project reads "3/15".
				if (position == 0) {
					count_title.setText("封面-封底");
				} else {
					count_title.setText("" + position + "/"+pages);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		count_title.setText("封面-封底");
		project_name.setText(""+printingproject.getProjectname());
		gettag();
		if(tag){
			mDialog = new ProgressDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.printing_mould_handle));
			mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(tag){
					try {
						// The bound is pages, not postion_list.size(), so the list must hold at
						// least pages entries for get to stay in range.
						if(flow_indexs<pages){
							File file_pic=new File(Utils.PRINTING_PhotoPath_PIC,postion_list.get(flow_indexs).getPic());
							if(file_pic.exists()){
								flow_indexs++;
							}else{
							    if (flow_indexs > pages - 1) {
							    	tag=false;
							    	Message m=new Message();
							    	m.what=0;
							    	mHandler.sendMessage(m);
							}else{
								Message m=new Message();
						    	m.what=1;
						    	m.arg1=flow_indexs;
						    	mHandler.sendMessage(m);
							}
							    // After asking the handler to show the page, the thread waits 1.5
							    // s and checks the same entry again without advancing.
							    Thread.sleep(1500);
							}
						}else{
							// Every entry below pages now has its file. The worker clears tag,
							// reports done with message 0 and exits.
							tag=false;
							Message m=new Message();
					    	m.what=0;
					    	mHandler.sendMessage(m);
					    	break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**找出第一张未处理的图**/
	private void gettag(){
		boolean flag=false;
		// The search starts at entry 1, so entry 0 is never checked here. If every file exists,
		// tag stays false, no dialog is shown and the worker loop never runs.
		for(int n=1;n<postion_list.size();n++){
				File file_pic=new File(Utils.PRINTING_PhotoPath_PIC,postion_list.get(n).getPic());
				if(file_pic.exists()){
					
				}else{
					flow_indexs=n;
					flag=true;
					break;
				}
		}
		 if(flag){
			    tag=true;
		 }
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		destroyed=true;
		tag=false;
		// After this the worker may still be asleep for up to 1.5 s. It then sees tag false and
		// stops, and any message it sent is ignored because destroyed is set.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.baby_mould_update:// 修改
			Intent intent = new Intent(this, BabyMouldUpdateActivity.class);
			if(index==0){
				intent.putExtra("index", 0);
			}else{
				// Pager page index corresponds to list entry index-1, and the extra sends pos+1 so
				// that 0 stays reserved for the cover. For example, pager page 3 with an entry pos
				// of 5 sends index 6.
				intent.putExtra("index", postion_list.get(index-1).getPos()+1);
				intent.putExtra("pagecreatetime", postion_list.get(index-1).getPagecreatetime());
			}
			startActivity(intent);
			break;
		case R.id.button_preview://预览
			// Preview stays blocked until the worker has found every page picture.
			if(tag){
				Utils.toast(this,getString(R.string.printing_to_preview_tip));
				return;
			}
			Intent intent_preview=new Intent(this,PrintingPreviewActivity.class);
			intent_preview.putExtra("isadd",isadd);
			intent_preview.putExtra("printingproject",printingproject);
			// onActivityResult switches on resultCode, so a SAVE_MOULD returned by preview makes
			// this screen return SAVE_MOULD as well and close.
			startActivityForResult(intent_preview,SAVE_MOULD);
			break;
		}
	}
	/**
	 * The page list is the cover followed by, for each postion_list entry, the mould fragment at
	 * its pos. pos must be below 11, or below 15 when pages is 15. A repeated pos gets its own
	 * fragment instance.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Templates indexed by pos: 11 moulds, or 15 when pages is 15. Only their classes are
		 * used.
		 */
		private List<Fragment> list = new ArrayList<Fragment>();
		private List<Fragment> pagelist =new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			list.add(new BabyMould1Fragment());
			list.add(new BabyMould2Fragment());
			list.add(new BabyMould3Fragment());
			list.add(new BabyMould4Fragment());
			list.add(new BabyMould5Fragment());
			list.add(new BabyMould6Fragment());
			list.add(new BabyMould7Fragment());
			list.add(new BabyMould8Fragment());
			list.add(new BabyMould9Fragment());
			list.add(new BabyMould10Fragment());
			list.add(new BabyMould11Fragment());
			if(pages==15){
				list.add(new BabyMould12Fragment());
				list.add(new BabyMould13Fragment());
				list.add(new BabyMould14Fragment());
				list.add(new BabyMould15Fragment());
			}
			pagelist.add(new BabyCoverFragment());
			for(int i=0;i<postion_list.size();i++){
				// Fragment.instantiate builds a fresh instance by class name for each entry.
				pagelist.add(Fragment.instantiate(BabyMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
			}
			// pagelist holds new instances of the chosen moulds, so the template list is no longer
			// needed.
			list.clear();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			return position;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(container);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment receives its pager position as the "page" argument.
			Bundle args = new Bundle();
			args.putInt("page",position);
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}

		@Override
		public int getCount() {
			return pagelist.size();
		}
	}
	/**
	 * Builds its own fragment instances by the same rules as MyPagerAdapter. Both adapters use the
	 * same support FragmentManager.
	 */
	class MyPagerAdapter2 extends FragmentStatePagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();
		private List<Fragment> pagelist =new ArrayList<Fragment>();
		public MyPagerAdapter2(FragmentManager fm) {
			super(fm);
			list.add(new BabyMould1Fragment());
			list.add(new BabyMould2Fragment());
			list.add(new BabyMould3Fragment());
			list.add(new BabyMould4Fragment());
			list.add(new BabyMould5Fragment());
			list.add(new BabyMould6Fragment());
			list.add(new BabyMould7Fragment());
			list.add(new BabyMould8Fragment());
			list.add(new BabyMould9Fragment());
			list.add(new BabyMould10Fragment());
			list.add(new BabyMould11Fragment());
			if(pages==15){
				list.add(new BabyMould12Fragment());
				list.add(new BabyMould13Fragment());
				list.add(new BabyMould14Fragment());
				list.add(new BabyMould15Fragment());
			}
			pagelist.add(new BabyCoverFragment());
			for(int i=0;i<postion_list.size();i++){
				pagelist.add(Fragment.instantiate(BabyMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
			}
			list.clear();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			return position;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(container);
		}
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putInt("page",position);
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}
		@Override
		public int getCount() {
			return pagelist.size();
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case SAVE_MOULD:
			Intent intent = new Intent();
			setResult(SAVE_MOULD,intent);
			finish();
			break;
		}
	}
	/**
	 * Inserts the project once; clearing isadd keeps a later call from the handler from inserting
	 * it again.
	 */
	private void save(){
		PrintingAlbumDatabase printingDatebase=new  PrintingAlbumDatabase(this);
		printingDatebase.insertPrintingProject(printingproject);
		isadd=false;
	}
}
