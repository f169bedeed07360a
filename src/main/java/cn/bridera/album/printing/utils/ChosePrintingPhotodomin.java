package cn.bridera.album.printing.utils;

import java.io.Serializable;

/**
 * 冲印选中的一张照片（printingchosepic 表的一行）。
 */
public class ChosePrintingPhotodomin implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 复制到打印目录后的路径 */
	private String path;
	/** 原路径 */
	private String oldPath;
	private String createtime;
	private long time;

	public ChosePrintingPhotodomin() {
	}

	public ChosePrintingPhotodomin(String path, String oldPath, String createtime, long time) {
		this.path = path;
		this.oldPath = oldPath;
		this.createtime = createtime;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}


}
