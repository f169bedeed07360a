/*
 * Serializable record for one page of a project. It carries string keys, two positions, a picture
 * field and its state, and two timestamp-and-text pairs, each with a getter and setter.
 * YouthYearMould9Fragment lists these by project key and uses getPagecreatetime as the database
 * key for the page's pictures and as its cache file name.
 */
package cn.bridera.album.printing.utils;

import java.io.Serializable;

public class PagePostion  implements Serializable  {

	/**
	 * Fixed serialVersionUID: if it is changed, instances serialized earlier will no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	String pagecreatetime,pagename,projectcreatetime,pic;
	int pagepostion,pos,pic_state;
	long datatime1,datatime2;
	String content1,content2;
	
	/**
	 * Leaves strings null and numbers zero, for filling through the setters.
	 */
	public PagePostion(){
		
	}
	
	/**
	 * Parameter order differs from field order: pos comes before pagepostion, and each timestamp
	 * is followed by its content, so check argument positions when calling.
	 */
	public PagePostion(String pagecreatetime, String pagename, int pos,
			int pagepostion, String projectcreatetime, String pic,int pic_state, long datatime1,
			String content1, long datatime2, String content2) {
		super();
		this.pagecreatetime = pagecreatetime;
		this.pagename = pagename;
		this.pos = pos;
		this.pagepostion = pagepostion;
		this.projectcreatetime = projectcreatetime;
		this.pic = pic;
		this.pic_state = pic_state;
		this.datatime1 = datatime1;
		this.content1 = content1;
		this.datatime2 = datatime2;
		this.content2 = content2;
	}
	
	public int getPic_state() {
		return pic_state;
	}

	public void setPic_state(int pic_state) {
		this.pic_state = pic_state;
	}

	public String getPagecreatetime() {
		return pagecreatetime;
	}

	public void setPagecreatetime(String pagecreatetime) {
		this.pagecreatetime = pagecreatetime;
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPagepostion() {
		return pagepostion;
	}

	public void setPagepostion(int pagepostion) {
		this.pagepostion = pagepostion;
	}

	public String getProjectcreatetime() {
		return projectcreatetime;
	}

	public void setProjectcreatetime(String projectcreatetime) {
		this.projectcreatetime = projectcreatetime;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public long getDatatime1() {
		return datatime1;
	}

	public void setDatatime1(long datatime1) {
		this.datatime1 = datatime1;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public long getDatatime2() {
		return datatime2;
	}

	public void setDatatime2(long datatime2) {
		this.datatime2 = datatime2;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}
	
	
}
