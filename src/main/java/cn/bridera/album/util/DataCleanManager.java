/*
 * Measures and empties directory trees on disk. getFolderSize walks every subfolder recursively
 * and adds up file lengths. getFormatSize turns such a byte count into a short unit string.
 * deleteDir removes everything under a folder, deepest entries first.
 */
package cn.bridera.album.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小计算与清除
 */
public class DataCleanManager {

	/**
	 * 文件夹（含子文件夹）中所有文件的字节数
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or a path that cannot be listed, so a plain file
		// reports its own length and anything else counts as 0.
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小：不足 1KB 为 "0K"，其余保留两位小数，如 "1.50MB"
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Each step divides by 1024 and stops at the first unit below 1. For example, 1572864
		// bytes is 1536 KB, then 1.5 MB, printed as "1.50MB" after HALF_UP rounding to two places.
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	/**
	 * 删除文件夹里的所有内容（文件夹本身保留），全部删掉时返回 true
	 */
	public static boolean deleteDir(File dir) {
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A subfolder is emptied before its own delete, because File.delete fails on a
				// non-empty directory. The &= keeps going after a failure but leaves the result
				// false.
				ok &= deleteDir(f);
			}
			ok &= f.delete();
		}
		return ok;
	}
}
