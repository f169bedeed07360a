/*
 * Holds one static OSSService for the music-album bucket. It is null until initOssService binds
 * the provider's service to a context.
 */
package cn.bridera.album.cloud;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * 网页影集用的 OSS 服务：图片存在影集桶的 <IMEI>/<createtime>/<文件名>，
 * 公开地址为 http://media-bucket.example/<key>。
 */
public class OSSMusicAlbumservices {

	/**
	 * Static, so one initOssService call from any instance sets it for every instance.
	 */
	public static OSSService ossService;
	public String bucketName = OSSservices.BUCKET_MUSICALBUM;

	public OSSMusicAlbumservices() {
	}

	public void initOssService(Context context) {
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(context);
	}
}
