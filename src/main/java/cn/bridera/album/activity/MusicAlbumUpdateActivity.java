/*
 * Edits an existing music album and resubmits it. onCreate copies the album's image URLs from its
 * JSON into the shared drag-picture table. onResume reloads the grid from that table, so pictures
 * added by the chooser screens appear on return. Reordering sets the isneedpicUpdate flag. On
 * complete, asyncUpload walks the grid paths in order: it keeps existing URLs, uploads local files
 * and collects the resulting URLs in urls. Then updateWebMusicAlbum posts the album with operation
 * 2 and, if the server answers success, copies its reply into the album and the local database.
 * The flag, the table and urls are the state these steps share, and each upload starts only after
 * the previous one's callback.
 */
package cn.bridera.album.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.MusicAlbumDragPictureAdapter;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.cloud.OSSMusicAlbumservices;
import cn.bridera.album.database.MusicAlbumDatabase;
import cn.bridera.album.domian.Musicalbum;
import cn.bridera.album.domian.MusicalbumPicture;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音影志——编辑影集：拖动排序、删除、添加图片；改过后重新提交给服务器并存到本地
 */
public class MusicAlbumUpdateActivity extends BaseActivity {

	private static String TAG = "msgs";
	/** 影集图片数的限制 */
	private static final int MIN_PICTURES = 2, MAX_PICTURES = 20;

	private Musicalbum musicalbum;
	private MusicAlbumDatabase mAlbumDatebase;
	private DynamicGridView mGridView;
	private MusicAlbumDragPictureAdapter mAdapter;
	private SharedPreferences setting;
	private TextView count_title;
	private ProgressDialog progressDialog;

	/**
	 * Set when complete is pressed, from the static service prepared in onCreate.
	 */
	private OSSService ossService;
	private OSSBucket bucket;
	private String bucketName;
	/** 提交的图片地址（本地新加的上传后换成网址） */
	private List<String> urls = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album_update);
		musicalbum = (Musicalbum) getIntent().getSerializableExtra("musicalbum");
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		// Starts as unchanged. It becomes true when a drag moves a picture or the chooser adds
		// pictures, and complete only submits when it is true.
		setting.edit().putBoolean("isneedpicUpdate", false).commit();
		mAlbumDatebase = new MusicAlbumDatabase(this);

		// 可拖动图片表装入这个影集的图片
		mAlbumDatebase.deleteAllMusicAlbumDragPicture();
		// Each entry of imagestring is an object with images_url. If parsing fails midway, the
		// entries inserted before the failure stay in the table.
		try {
			JSONArray images = new JSONArray(musicalbum.getImagestring());
			for (int i = 0; i < images.length(); i++) {
				mAlbumDatebase.insertMusicAlbumDragPicture(images.getJSONObject(i).getString("images_url"));
			}
		} catch (Exception e) {
			Log.e(TAG, "imagestring: " + e.getMessage());
		}

		count_title = (TextView) findViewById(R.id.count_title);
		mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		AlbumApplication app = (AlbumApplication) getApplication();
		mAdapter = new MusicAlbumDragPictureAdapter(this, mAlbumDatebase.findAllMusicAlbumDragPicture(),
				app.getSize(), 3);
		mGridView.setAdapter(mAdapter);
		// 长按进入拖动排序，松手后顺序有变即需要重新提交
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mGridView.startEditMode(position);
				return true;
			}
		});
		mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Any position change counts as an edit, even if the picture is later dragged
				// back.
				setting.edit().putBoolean("isneedpicUpdate", true).commit();
			}
		});
		mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				// Leaves edit mode on drop, so another long press is needed to drag again.
				mGridView.stopEditMode();
			}
		});

		OSSMusicAlbumservices oss = new OSSMusicAlbumservices();
		oss.initOssService(this);
		// Only the bucket name is kept here; the service itself is read from
		// OSSMusicAlbumservices.ossService when uploading.
		bucketName = oss.bucketName;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从相册添加的图片已写入图片表
		mAdapter.clear();
		mAdapter.add(mAlbumDatebase.findAllMusicAlbumDragPicture());
		// Shows the picture count against the limit, for example "7/20".
		count_title.setText(mAdapter.getCount() + "/" + MAX_PICTURES);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_add:
			// The add button is refused once the grid holds 20 pictures.
			if (mAdapter.getCount() >= MAX_PICTURES) {
				Utils.toast(this, R.string.compound_max_selected);
				break;
			}
			Intent intent = new Intent(this, MusicAlbumAddActivity.class);
			intent.putExtra("jumps", 2);
			startActivity(intent);
			break;
		case R.id.button_complete:
			// An unchanged album just closes. The minimum of 2 and the network check only apply
			// when there is something to submit.
			if (!setting.getBoolean("isneedpicUpdate", false)) {
				finish();
			} else if (mAdapter.getCount() < MIN_PICTURES) {
				Utils.toast(this, "请至少选择2张照片");
			} else if (!Utils.isNetworkConnected(this)) {
				Utils.toast(this, R.string.update_connect_network);
			} else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.cloud_data_removing));
				progressDialog.setCancelable(false);
				progressDialog.show();
				List<String> paths = new ArrayList<String>();
				for (int i = 0; i < mAdapter.getCount(); i++) {
					// Paths are taken in grid order, which becomes the album's picture order.
					paths.add(((MusicalbumPicture) mAdapter.getItem(i)).getPath());
				}
				// Cleared so that a retry after a failed upload starts from an empty list.
				urls.clear();
				ossService = OSSMusicAlbumservices.ossService;
				bucket = ossService.getOssBucket(bucketName);
				asyncUpload(0, paths);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 依次处理图片：网址原样保留，本地照片上传到 <影集设备号>/<创建时间>/<文件名>
	 */
	private void asyncUpload(final int index, final List<String> paths) {
		// The recursion ends after the last path, when urls holds every kept or uploaded URL in
		// grid order.
		if (index == paths.size()) {
			updateWebMusicAlbum();
			return;
		}
		String path = paths.get(index);
		File file = new File(path);
		// A path starting with "http" is already online and is kept as is. A local path that is no
		// longer a file is dropped and not submitted.
		if (path.startsWith("http") || !file.isFile()) {
			if (path.startsWith("http")) {
				urls.add(path);
			}
			asyncUpload(index + 1, paths);
			return;
		}
		// Example: phonema "P1", createtime 123 and file a.jpg give the object key "P1/123/a.jpg".
		OSSData ossdata = ossService.getOssData(bucket,
				musicalbum.getPhonema() + "/" + musicalbum.getCreatetime() + "/" + file.getName());
		try {
			// A file that can't be read is skipped, the same as a missing one.
			ossdata.setData(Files.readAllBytes(file.toPath()), "text/plain");
		} catch (Exception e) {
			asyncUpload(index + 1, paths);
			return;
		}
		// The next index is only processed from onSuccess, so uploads run one at a time and urls
		// keeps their order.
		ossdata.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				// The stored URL is a fixed prefix followed by the object key.
				urls.add("http://media-bucket.example/" + objectKey);
				asyncUpload(index + 1, paths);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
				// The album is not submitted without this picture: the dialog closes with the
				// failure toast and the editor stays, so the user can try again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Utils.toast(MusicAlbumUpdateActivity.this, "操作失败，请稍后再试！");
					}
				});
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}
		});
	}

	/** 把修改后的影集交给服务器（operation 2 修改），成功后存到本地 */
	private void updateWebMusicAlbum() {
		JSONObject obj = new JSONObject();
		try {
			// Stays empty if the stored user information is missing or lacks numbers.
			String userId = "";
			try {
				userId = new JSONObject(CloudUtils.getCloudSetting(this).getString("user_information", ""))
						.getString("numbers");
			} catch (JSONException e) {
			}
			obj.put("numbers", userId);
			obj.put("phonema", Utils.convertNullStr(musicalbum.getPhonema()));
			obj.put("createtime", musicalbum.getCreatetime());
			obj.put("title", musicalbum.getTitle());
			obj.put("style", musicalbum.getStyle());
			// The first submitted picture becomes the cover; with no URLs, the old cover is kept.
			obj.put("cover", urls.isEmpty() ? musicalbum.getCover() : urls.get(0));
			obj.put("music", musicalbum.getMusic());
			obj.put("operation", 2);
			JSONArray array = new JSONArray();
			for (String url : urls) {
				JSONObject item = new JSONObject();
				item.put("images_url", url);
				array.put(item);
			}
			obj.put("imagejson", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("albumjson", obj.toString());
		CloudUploadUtils.getInstance().makeMusicAlbum(paramsMap, new CloudUploadUtils.OnUploadProcessListener() {
			@Override
			public void onFinishUpload(int index, int length, int code, String message, File file) {
				// The dialog is closed before the reply is read, whatever the reply says.
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(message);
					// Any message other than "success" is turned into an exception, so it reaches
					// the same failure toast as a malformed reply.
					if (!"success".equals(obj.getString("message"))) {
						throw new JSONException(obj.getString("message"));
					}
					// The server's reply, not the local edits, is what gets stored in the album
					// and the database.
					musicalbum.setTitle(obj.getString("title"));
					musicalbum.setStyle(obj.getInt("style"));
					musicalbum.setMusic(obj.getString("music"));
					musicalbum.setCover(obj.getString("cover"));
					musicalbum.setUrl(obj.getString("url"));
					musicalbum.setImagestring(obj.getString("imagestring"));
					mAlbumDatebase.updateMusicAlbum(musicalbum);
					// With the flag cleared, pressing complete again would just close the screen.
					setting.edit().putBoolean("isneedpicUpdate", false).commit();
					CloudUtils.getCloudEditor(MusicAlbumUpdateActivity.this).putInt("getMusicAlbun_size", 0).commit();
					Utils.toast(MusicAlbumUpdateActivity.this, R.string.musicalbum_updated);
					finish();
				} catch (Exception e) {
					Utils.toast(MusicAlbumUpdateActivity.this, "操作失败，请稍后再试！");
				}
			}

			@Override
			public void onPrepareUpload(long totalSize) {
			}

			@Override
			public void onProcessUpload(int progress) {
			}
		});
	}
}
