package cn.bridera.album.util;

import java.util.ArrayList;

import cn.bridera.album.domian.Photo;

public class Constant {

	/**
	 * 系统图库中的一个文件夹：名称、路径、bucket id、照片数和照片列表。
	 */
	public static class ImageFolder {
		public String name;
		public String path;
		public int bucket_id;
		public int pisNum;
		public ArrayList<Photo> filePathes = new ArrayList<Photo>();
	}
}
