/*
 * Holds the bucket-name constants and a per-instance OSSService for photo sync. Callers construct
 * an instance, call initOssService with a context, then read ossService and the bucket fields.
 */
package cn.bridera.album.cloud;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * 云同步用的 OSS 服务：照片桶（<用户>/<文件名>、<用户>/xcgj.txt）和影集桶。
 */
public class OSSservices {

	/** 照片同步桶 */
	public static final String BUCKET_ALBUM = "bridera-album";
	/** 影集图片桶（与 OSSMusicAlbumservices 同一个） */
	public static final String BUCKET_MUSICALBUM = "bridera-yinyuealbum";

	/**
	 * Null until initOssService runs, and set per instance, unlike the static field in
	 * OSSMusicAlbumservices.
	 */
	public OSSService ossService;
	public String bucketName = BUCKET_ALBUM;
	public String bucketName_musicalbum = BUCKET_MUSICALBUM;

	public OSSservices() {
	}

	public void initOssService(Context context) {
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(context);
	}
}
