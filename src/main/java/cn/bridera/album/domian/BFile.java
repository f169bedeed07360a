/*
 * Serializable record of the same album settings as AlbumTwo plus two extra ints, sid and
 * sync_type, with every field private and reached through accessors. One constructor takes
 * createtime and the other leaves it at 0, so a caller using the shorter form has to call
 * setCreatetime afterwards if the time matters. Neither constructor sets albumcreatetime, which
 * stays 0 until setAlbumcreatetime is called.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

public class BFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int sid;
	/**
	 * 相册名称
	 */
	private String name;
	/**
	 * 相册封面
	 */
	private String cover;

	/**
	 * 相册密码
	 */
	private int password;

	/**
	 * 默认背景音乐
	 */

	private String music;
	/**
	 * 默认轮播动画
	 */
	private int animation;
	/**
	 * 默认轮播播放循环
	 */
	private int isloop;

	private long createtime;
	private int position;

	private int sync_type;

	public BFile() {

	}

	/**
	 * Eleven arguments in the order id, sid, name, password, cover, music, animation, isloop,
	 * createtime, position, sync_type.
	 */
	public BFile(int id, int sid, String name, int password, String cover, String music, int animation, int isloop,
			long createtime, int position, int sync_type) {
		super();
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.password = password;
		this.cover = cover;
		this.music = music;
		this.animation = animation;
		this.isloop = isloop;
		this.createtime = createtime;
		this.position = position;
		this.sync_type = sync_type;
	}

	/**
	 * Same as the constructor above but without createtime, which keeps its default of 0.
	 */
	public BFile(int id, int sid, String name, int password, String cover, String music, int animation, int isloop,
			int position, int sync_type) {
		super();
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.password = password;
		this.cover = cover;
		this.music = music;
		this.animation = animation;
		this.isloop = isloop;
		this.position = position;
		this.sync_type = sync_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getPassword() {
		return password;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public int getIsloop() {
		return isloop;
	}

	public void setIsloop(int isloop) {
		this.isloop = isloop;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getSync_type() {
		return sync_type;
	}

	public void setSync_type(int sync_type) {
		this.sync_type = sync_type;
	}

	@Override
	public String toString() {
		// Prints music last and leaves out sid, createtime, position and albumcreatetime.
		return "BFile [id=" + id + ", name=" + name + ", password=" + password + ", cover=" + cover + ", animation="
				+ animation + ", isloop=" + isloop + ", sync_type=" + sync_type + ",music=" + music + "]";
	}

	/**
	 * Declared apart from the other fields and filled only through its setter, so a freshly built
	 * BFile reports 0 here.
	 */
	private long albumcreatetime;

	public long getAlbumcreatetime() {
		return albumcreatetime;
	}

	public void setAlbumcreatetime(long albumcreatetime) {
		this.albumcreatetime = albumcreatetime;
	}

}
