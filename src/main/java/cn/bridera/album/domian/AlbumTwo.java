/*
 * Serializable holder for one album's settings: name, cover, numeric password, default music,
 * animation and loop values, creation time, position and a second creation time in
 * albumcreatetime. The full constructor copies all ten arguments in one step, while the empty
 * constructor leaves every field at 0 or null for the setters to fill. music, animation and isloop
 * are public, so they can be read or changed without the accessors.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

public class AlbumTwo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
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
	
	public String music;
	/**
	 * 默认轮播动画
	 */
	public int animation;
	/**
	 * 默认轮播播放循环
	 */
	public  int isloop;
	
	private long createtime;
	private int position;
	/**
	 * 
	 * @param id 相册id
	 * @param name 相册名称
	 * @param cover 相册封面
	 * @param music 默认背景音乐
	 * @param animation 默认轮播动画
	 * @param isloop 默认轮播播放循环
	 * @param createtime 相册创建时间
	 * @param position 相册位置
	 */
	public AlbumTwo(int id, String name,int password, String cover, String music,int animation,
			int isloop,long createtime,int position,long albumcreatetime) {
		// Parameters arrive as id, name, password, cover, music, animation, isloop, createtime,
		// position, albumcreatetime, and callers must follow that order; createtime and
		// albumcreatetime are both long and are kept as separate fields.
		super();
		this.id = id;
		this.name = name;
		this.password=password;
		this.cover = cover;
		this.music=music;
		this.animation=animation;
		this.isloop=isloop;
		this.createtime=createtime;
		this.position=position;
		this.albumcreatetime=albumcreatetime;
	}
	
	public AlbumTwo() {
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	


	public int getPassword() {
		return password;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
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

	@Override
	public String toString() {
		// Only id, name, password, cover, music, animation and isloop are printed; createtime,
		// position and albumcreatetime are left out.
		return "Album [id=" + id + ", name=" + name +", password=" + password + ", cover=" + cover
				+ ", music=" + music + ", animation=" + animation
				+ ", isloop=" + isloop + "]";
	}
	
	
	private long albumcreatetime;


	public long getAlbumcreatetime() {
		return albumcreatetime;
	}

	public void setAlbumcreatetime(long albumcreatetime) {
		this.albumcreatetime = albumcreatetime;
	}
}
