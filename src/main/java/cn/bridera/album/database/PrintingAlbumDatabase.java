/*
 * Keeps the printed-album work in local SQLite tables through one helper: photos picked for
 * printing, page positions and per-photo transforms for the print preview, projects, placed orders
 * and shipping addresses. Every public method opens the writable database into a shared field if
 * it is null, runs one statement, and every method except updatePostions closes it before
 * returning. Rows are linked by createtime strings, not numeric ids. Pages and pictures carry
 * projectcreatetime and pagecreatetime, and a project gains an ordercreatetime when
 * UpdatePrintingProject marks it paid, which findPrintingProjectByOrdercreatetime then uses to
 * list that order's projects. Every value is bound as a string, so numbers are written in their
 * text form.
 */
package cn.bridera.album.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finders copy cursor rows into new lists and writers return nothing. A finder returns an empty
 * list when no row matches, and returns null only if rawQuery hands back no cursor.
 */
public class PrintingAlbumDatabase {

	/**
	 * Created once in the constructor and kept for the life of the object; every method gets its
	 * connection through it.
	 */
	private DBOpenHelper openHelper;
	/**
	 * Normally null between calls: each method fills it on entry if it is null, and close() nulls
	 * it again after closing. updatePostions leaves it open, and the next method call reuses it
	 * and then closes it.
	 */
	private SQLiteDatabase database;

	public PrintingAlbumDatabase(Context context) {
		// No connection is opened here; opening waits until the first method call.
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * 删除指定的已选图片
	 * 
	 * @param oldpath
	 */
	public void deletePrintingChosePictures(String oldpath) {
		// Reuses a connection that updatePostions left open, otherwise opens one; every public
		// method starts with this same guard.
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// The placeholder keeps the path out of the SQL text. The "" + prefix turns a null path
		// into the text "null", which matches only a row stored with that literal text.
		database.execSQL("delete from printingchosepic where oldpath=?",
				new String[] { "" + oldpath });
		// Closing after the single statement means no connection outlives this call, at the cost
		// of reopening one on the next call.
		close();
	}

	public void deleteAllPrintingChosePictures() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// With no WHERE clause this empties the whole table of chosen photos.
		database.execSQL("delete from printingchosepic");
		close();
	}

	public List<ChosePrintingPhotodomin> findAllChosepic() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Rows are copied into plain objects so the list stays usable after the cursor and the
		// connection are closed below.
		List<ChosePrintingPhotodomin> album_list = new ArrayList<ChosePrintingPhotodomin>();
		Cursor cursor = database.rawQuery("select * from printingchosepic",
				null);
		// The null branch returns null instead of an empty list, so a caller can tell "no cursor"
		// (null) apart from "no rows" (empty list).
		if (cursor != null) {
			// moveToNext starts before the first row, so each row, the first included, is read
			// exactly once; with zero rows the body never runs.
			while (cursor.moveToNext()) {
				album_list
						.add(new ChosePrintingPhotodomin(
								cursor.getString(cursor
										.getColumnIndex("path")),
								cursor.getString(cursor
										.getColumnIndex("oldpath")),
								cursor.getString(cursor
										.getColumnIndex("createtime")),
								cursor.getLong(cursor.getColumnIndex("time"))));
			}
			// The cursor is closed before close() shuts the connection, so no cursor is left open
			// on a closed database.
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return album_list;
		} else {
			close();
			return null;
		}
	}

	public void insertChosepic(ChosePrintingPhotodomin chosepic) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// The array order must follow the column list: path, oldpath, createtime, time. time goes
		// in as text, e.g. 1500 is bound as "1500".
		database.execSQL(
				"insert into printingchosepic(path,oldpath,createtime,time) values(?,?,?,?)",
				new String[] { chosepic.getPath(), chosepic.getOldPath(),
						"" + chosepic.getCreatetime(), "" + chosepic.getTime() });
		close();
	}

	/**
	 * Adds one page row for the print preview. pic_state, content1 and content2 are not written
	 * here; UpdatePagePostions and UpdatePagepostionContentAndDatetime set them later.
	 */
	public void insertPagePostions(PagePostion postions) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// 打印预览的数据库表
		database.execSQL(
				"insert into pagepostion(pagename,pagecreatetime,projectcreatetime,pos,pagepostion,pic,datatime1,datatime2) values(?,?,?,?,?,?,?,?)",
				new String[] { postions.getPagename(),
						"" + postions.getPagecreatetime(),
						"" + postions.getProjectcreatetime(),
						"" + postions.getPos(),
						"" + postions.getPagepostion(), "" + postions.getPic(), "" + postions.getDatatime1(),"" + postions.getDatatime2()});
		close();
	}

	/**
	 * 更新操作
	 * 
	 * @param pagecreatetime
	 */
	public void UpdatePagePostions(String pagecreatetime) {
		// Sets pic_state to 1 on every page row with this pagecreatetime; both page finders read
		// the flag back into PagePostion.
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// 打印预览的数据库表
		database.execSQL(
				"update pagepostion set pic_state=1 where pagecreatetime=?",
				new String[] { "" + pagecreatetime });
		close();
	}

	/**
	 * Adds one picture row tied to its page and project by their createtime strings. The transform
	 * columns are filled later by UpdatePrintingPictures and are read back as floats and an int by
	 * the picture finders.
	 */
	public void insertPagePics(PrintingPic pics) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// 打印预览的数据库表
		database.execSQL(
				"insert into printingpic(path,createtime,time,pagecreatetime,projectcreatetime) values(?,?,?,?,?)",
				new String[] { pics.getPath(), "" + pics.getCreatetime(),
						"" + pics.getTime(), "" + pics.getPagecreatetime(),
						"" + pics.getProjectcreatetime() });
		close();
	}

	/**
	 * 记录图片的变化数据
	 * 
	 * @param totalTranslateX
	 * @param totalTranslateY
	 * @param totalRatio
	 * @param rotate
	 * @param path
	 */
	public void UpdatePrintingPictures(float totalTranslateX,
			float totalTranslateY, float totalRatio,int rotate, String path) {

		// The match is on path alone, so if the same path sits on several pages or projects, every
		// one of those rows gets the same translation, ratio and rotation. Floats go in as text,
		// e.g. 1.25f is bound as "1.25".
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// 打印预览的数据库表
		database.execSQL(
				"update printingpic set totalTranslateX=?,totalTranslateY=?,totalRatio=?,rotate=?  where path=?",
				new String[] { "" + totalTranslateX, "" + totalTranslateY,
						"" + totalRatio, "" + rotate,"" + path });
		close();
	}

	/**
	 * Returns a project's pages, each with its pic flag, content texts and their times.
	 */
	public List<PagePostion> findAllPagePostionByProject(
			String projctcreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PagePostion> page_list = new ArrayList<PagePostion>();
		// Sorting by pagepostion ascending makes the list index follow page order, e.g. stored
		// positions 2, 0 and 1 come back as 0, 1, 2.
		Cursor cursor = database
				.rawQuery(
						"select * from pagepostion where projectcreatetime=?  order by pagepostion asc",
						new String[] { "" + projctcreatetime });
		if (cursor != null) {
			// Arguments follow the PagePostion constructor, not the table's column order:
			// pagecreatetime comes before pagename here, although the insert writes pagename
			// first.
			while (cursor.moveToNext()) {
				page_list.add(new PagePostion(cursor.getString(cursor
						.getColumnIndex("pagecreatetime")), cursor
						.getString(cursor.getColumnIndex("pagename")), cursor
						.getInt(cursor.getColumnIndex("pos")), cursor
						.getInt(cursor.getColumnIndex("pagepostion")), cursor
						.getString(cursor.getColumnIndex("projectcreatetime")),
						cursor.getString(cursor.getColumnIndex("pic")), cursor
								.getInt(cursor.getColumnIndex("pic_state")),
						cursor.getLong(cursor.getColumnIndex("datatime1")),
						cursor.getString(cursor.getColumnIndex("content1")),
						cursor.getLong(cursor.getColumnIndex("datatime2")),
						cursor.getString(cursor.getColumnIndex("content2"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return page_list;
		} else {
			close();
			return null;
		}
	}
	
	
	/**
	 * Unlike the project lookup, this query has no ORDER BY, so matching rows come back in
	 * whatever order SQLite yields them.
	 */
	public List<PagePostion> findAllPagePostionBypagecreatetime(String pagecreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PagePostion> page_list = new ArrayList<PagePostion>();
		Cursor cursor = database
				.rawQuery(
						"select * from pagepostion where pagecreatetime=?  ",
						new String[] { "" + pagecreatetime });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				page_list.add(new PagePostion(cursor.getString(cursor
						.getColumnIndex("pagecreatetime")), cursor
						.getString(cursor.getColumnIndex("pagename")), cursor
						.getInt(cursor.getColumnIndex("pos")), cursor
						.getInt(cursor.getColumnIndex("pagepostion")), cursor
						.getString(cursor.getColumnIndex("projectcreatetime")),
						cursor.getString(cursor.getColumnIndex("pic")), cursor
								.getInt(cursor.getColumnIndex("pic_state")),
						cursor.getLong(cursor.getColumnIndex("datatime1")),
						cursor.getString(cursor.getColumnIndex("content1")),
						cursor.getLong(cursor.getColumnIndex("datatime2")),
						cursor.getString(cursor.getColumnIndex("content2"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return page_list;
		} else {
			close();
			return null;
		}
	}
	/**
	 * The table name is concatenated into the SQL because placeholders can bind only values, not
	 * identifiers, so the named table must have pagepostion and pagecreatetime columns. This
	 * method does not call close(); the connection stays in the field until the next method call
	 * reuses it and closes it.
	 */
	public void updatePostions(String database_name, PagePostion pagepostion) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("update " + database_name
				+ " set pagepostion=? where pagecreatetime=?", new String[] {
				"" + pagepostion.getPagepostion(),
				"" + pagepostion.getPagecreatetime() });
	}

	/**
	 * Lists the pictures on one page together with their saved translation, ratio and rotation.
	 */
	public List<PrintingPic> findAllPagePicByPagecreatetime(
			String pagecreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingPic> pic_list = new ArrayList<PrintingPic>();
		Cursor cursor = database.rawQuery(
				"select * from printingpic where pagecreatetime=?",
				new String[] { "" + pagecreatetime });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pic_list.add(new PrintingPic(cursor.getString(cursor
						.getColumnIndex("path")), cursor.getString(cursor
						.getColumnIndex("createtime")), cursor.getLong(cursor
						.getColumnIndex("time")), cursor.getString(cursor
						.getColumnIndex("pagecreatetime")), cursor
						.getString(cursor.getColumnIndex("projectcreatetime")),
						cursor.getFloat(cursor.getColumnIndex("totalTranslateX")),
						cursor.getFloat(cursor.getColumnIndex("totalTranslateY")),
						cursor.getFloat(cursor.getColumnIndex("totalRatio")),
						cursor.getInt( cursor.getColumnIndex("rotate"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pic_list;
		} else {
			close();
			return null;
		}
	}

	/**
	 * Returns every picture of a project across all its pages, using the same column-to-argument
	 * mapping as findAllPagePicByPagecreatetime.
	 */
	public List<PrintingPic> findAllPicByProjectcreatetime(
			String projctcreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingPic> pic_list = new ArrayList<PrintingPic>();
		Cursor cursor = database.rawQuery(
				"select * from printingpic where projectcreatetime=?",
				new String[] { "" + projctcreatetime });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pic_list.add(new PrintingPic(cursor.getString(cursor
						.getColumnIndex("path")), cursor.getString(cursor
						.getColumnIndex("createtime")), cursor.getLong(cursor
						.getColumnIndex("time")), cursor.getString(cursor
						.getColumnIndex("pagecreatetime")), cursor
						.getString(cursor.getColumnIndex("projectcreatetime")),
						cursor.getFloat(cursor.getColumnIndex("totalTranslateX")),
						cursor.getFloat(cursor.getColumnIndex("totalTranslateY")),
						cursor.getFloat(cursor.getColumnIndex("totalRatio")),
						cursor.getInt( cursor.getColumnIndex("rotate"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pic_list;
		} else {
			close();
			return null;
		}
	}

	
	/**
	 * Requires both createtime strings to match, so a page of another project that has the same
	 * pagecreatetime is left out.
	 */
	public List<PrintingPic> findCoverPicByProjectcreatetime(
			String projctcreatetime,String pagecreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingPic> pic_list = new ArrayList<PrintingPic>();
		Cursor cursor = database.rawQuery(
				"select * from printingpic where projectcreatetime=? and pagecreatetime=?",
				new String[] { "" + projctcreatetime ,"" + pagecreatetime});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pic_list.add(new PrintingPic(cursor.getString(cursor
						.getColumnIndex("path")), cursor.getString(cursor
						.getColumnIndex("createtime")), cursor.getLong(cursor
						.getColumnIndex("time")), cursor.getString(cursor
						.getColumnIndex("pagecreatetime")), cursor
						.getString(cursor.getColumnIndex("projectcreatetime")),
						cursor.getFloat(cursor.getColumnIndex("totalTranslateX")),
						cursor.getFloat(cursor.getColumnIndex("totalTranslateY")),
						cursor.getFloat(cursor.getColumnIndex("totalRatio")),
						cursor.getInt( cursor.getColumnIndex("rotate"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pic_list;
		} else {
			close();
			return null;
		}
	}

    //查找所有待支付订单
	public List<PrintingProject> findPrintingProject() {
		// The ispay=0 filter keeps only projects that UpdatePrintingProject has not yet set to 1.
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingProject> pro_list = new ArrayList<PrintingProject>();
		Cursor cursor = database.rawQuery(
				"select * from printingproject where ispay=0", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pro_list.add(new PrintingProject(
						cursor.getString(cursor
								.getColumnIndex("ordercreatetime")), cursor
								.getString(cursor.getColumnIndex("createtime")),
						cursor.getString(cursor.getColumnIndex("order_sn")),
						cursor.getString(cursor
								.getColumnIndex("projectname")), cursor
								.getString(cursor
										.getColumnIndex("projectcover")), cursor
								.getString(cursor
										.getColumnIndex("projectpage")), cursor
								.getString(cursor.getColumnIndex("mould")), cursor
								.getString(cursor
										.getColumnIndex("order_serial")),
						cursor.getString(cursor.getColumnIndex("goodname")),
						cursor.getInt(cursor.getColumnIndex("shipping_id")),
						cursor.getString(cursor.getColumnIndex("product_id")),
						cursor.getString(cursor.getColumnIndex("goods_number")),
						cursor.getFloat(cursor.getColumnIndex("goods_price")),
						cursor.getInt(cursor.getColumnIndex("ispay")),
						cursor.getString(cursor.getColumnIndex("order_data")),
						cursor.getLong(cursor.getColumnIndex("updatetime"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pro_list;
		} else {
			close();
			return null;
		}
	}
    //查找指定createtime 的订单商品项
	public List<PrintingProject> findPrintingProject(String createtime) {
		// This overload matches on createtime alone and returns the project rows whatever their
		// ispay value.
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingProject> pro_list = new ArrayList<PrintingProject>();
		Cursor cursor = database.rawQuery(
				"select * from printingproject where createtime=?",
				new String[] { "" + createtime });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pro_list.add(new PrintingProject(
						cursor.getString(cursor
								.getColumnIndex("ordercreatetime")), cursor
								.getString(cursor.getColumnIndex("createtime")),
						cursor.getString(cursor.getColumnIndex("order_sn")),
						cursor.getString(cursor
								.getColumnIndex("projectname")), cursor
								.getString(cursor
										.getColumnIndex("projectcover")), cursor
								.getString(cursor
										.getColumnIndex("projectpage")), cursor
								.getString(cursor.getColumnIndex("mould")), cursor
								.getString(cursor
										.getColumnIndex("order_serial")),
						cursor.getString(cursor.getColumnIndex("goodname")),
						cursor.getInt(cursor.getColumnIndex("shipping_id")),
						cursor.getString(cursor.getColumnIndex("product_id")),
						cursor.getString(cursor.getColumnIndex("goods_number")),
						cursor.getFloat(cursor.getColumnIndex("goods_price")),
						cursor.getInt(cursor.getColumnIndex("ispay")),
						cursor.getString(cursor.getColumnIndex("order_data")),
						cursor.getLong(cursor.getColumnIndex("updatetime"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pro_list;
		} else {
			close();
			return null;
		}
	}
    //查找指定ordercreatetime 的所有订单商品项
	public List<PrintingProject> findPrintingProjectByOrdercreatetime(
			String ordercreatetime) {
		// The link from project to order exists only after UpdatePrintingProject has written the
		// order's ordercreatetime into the project row.
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingProject> pro_list = new ArrayList<PrintingProject>();
		Cursor cursor = database.rawQuery(
				"select * from printingproject where ordercreatetime=?",
				new String[] { "" + ordercreatetime });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pro_list.add(new PrintingProject(
						cursor.getString(cursor
								.getColumnIndex("ordercreatetime")), cursor
								.getString(cursor.getColumnIndex("createtime")),
						cursor.getString(cursor.getColumnIndex("order_sn")),
						cursor.getString(cursor
								.getColumnIndex("projectname")), cursor
								.getString(cursor
										.getColumnIndex("projectcover")), cursor
								.getString(cursor
										.getColumnIndex("projectpage")), cursor
								.getString(cursor.getColumnIndex("mould")), cursor
								.getString(cursor
										.getColumnIndex("order_serial")),
						cursor.getString(cursor.getColumnIndex("goodname")),
						cursor.getInt(cursor.getColumnIndex("shipping_id")),
						cursor.getString(cursor.getColumnIndex("product_id")),
						cursor.getString(cursor.getColumnIndex("goods_number")),
						cursor.getFloat(cursor.getColumnIndex("goods_price")),
						cursor.getInt(cursor.getColumnIndex("ispay")),
						cursor.getString(cursor.getColumnIndex("order_data")),
						cursor.getLong(cursor.getColumnIndex("updatetime"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pro_list;
		} else {
			close();
			return null;
		}
	}

	/**
	 * Stores the ispay value the project carries. updatetime always takes the current time in
	 * milliseconds at insertion, and UpdatePrintingProjectTime changes it afterwards.
	 */
	public void insertPrintingProject(PrintingProject project) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// The 16 placeholders pair one-to-one with the 16 array entries in column order, so adding
		// a column means changing both lists together.
		database.execSQL(
				"insert into printingproject(ordercreatetime,createtime,order_sn,projectname,"
						+ "projectcover,projectpage,mould,order_serial,goodname,shipping_id,product_id,goods_number,goods_price,ispay,order_data,updatetime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[] { project.getOrdercreatetime(),
						project.getCreatetime(), "" + project.getOrder_sn(),
						"" + project.getProjectname(),
						"" + project.getProjectcover(),
						"" + project.getProjectpage(),
						"" + project.getMould(),
						"" + project.getOrder_serial(),
						"" + project.getGoodname(),
						"" + project.getShipping_id(),
						"" + project.getProduct_id(),
						"" + project.getGoods_number(),
						"" + project.getGoods_price(),
						"" + project.getIspay(), "" + project.getOrder_data(),
						"" + System.currentTimeMillis(), });
		close();
	}

	/**
	 * Each order row carries its own copy of the project and address fields. ship_status is not
	 * written here and stays unset until UpdatePrintingShipstatus.
	 */
	public void insertPrintingOrders(PrintingOrder order) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL(
						"insert into printingorder(ordercreatetime,order_sn,projectname,"
						+ "projectcover,projectpage,goodname,shipping_id,goods_number,goods_price,province,city,district,consignee,ship_addr,ship_mobile,order_data,order_state) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { order.getOrdercreatetime(),
								"" + order.getOrder_sn(),
								"" + order.getProjectname(),
								"" + order.getProjectcover(),
								"" + order.getProjectpage(),
								"" + order.getGoodname(),
								"" + order.getShipping_id(),
								"" + order.getGoods_number(),
								"" + order.getGoods_price(),

								"" + order.getProvince(),
								"" + order.getCity(),
								"" + order.getDistrict(),
								"" + order.getConsignee(),
								"" + order.getShip_addr(),
								"" + order.getShip_mobile(),
								
								"" + order.getOrder_data(),
								"" + order.getOrder_state() });
		close();
	}

	/**
	 * Finds the order by ordercreatetime and writes both its state and order_sn.
	 * UpdatePrintingShipstatus matches on order_sn, so it finds this row only after the row holds
	 * that number.
	 */
	public void UpdatePrintingOrders(PrintingOrder order) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL(
				"update printingorder set order_state=?, order_sn=?  where ordercreatetime=?",
				new String[] { "" +order.getOrder_state(), "" + order.getOrder_sn(),"" + order.getOrdercreatetime()});
		close();
	}

	/**
	 * Every order row whose order_sn matches gets the given status. A null order_sn is bound as
	 * the text "null".
	 */
	public void UpdatePrintingShipstatus(String ship_status,String order_sn) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL(
				"update printingorder set ship_status=?  where order_sn=? ",
				new String[] { "" +ship_status, "" + order_sn});
		close();
	}
	/**
	 * Returns every order whatever its state. ship_status is read as a string and comes back null
	 * for an order where it was never set.
	 */
	public List<PrintingOrder> findPrintingAllOrder() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingOrder> pro_list = new ArrayList<PrintingOrder>();
		Cursor cursor = database.rawQuery("select * from printingorder",
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// goods_price is passed third, after order_sn, because the arguments follow the
				// PrintingOrder constructor and not the insert's column order.
				pro_list.add(new PrintingOrder(
						cursor.getString(cursor.getColumnIndex("ordercreatetime")),
						cursor.getString(cursor.getColumnIndex("order_sn")),
						cursor.getFloat(cursor.getColumnIndex("goods_price")),
						cursor.getString(cursor.getColumnIndex("projectname")),
						cursor.getString(cursor.getColumnIndex("projectcover")), 
						cursor.getString(cursor.getColumnIndex("projectpage")), 
						cursor.getString(cursor.getColumnIndex("goodname")),
						cursor.getInt(cursor.getColumnIndex("shipping_id")),
						cursor.getString(cursor.getColumnIndex("goods_number")),
						cursor.getString(cursor.getColumnIndex("province")),
						cursor.getString(cursor.getColumnIndex("city")),
						cursor.getString(cursor.getColumnIndex("district")),
						cursor.getString(cursor.getColumnIndex("consignee")),
						cursor.getString(cursor.getColumnIndex("ship_addr")), 
						cursor.getString(cursor.getColumnIndex("ship_mobile")),
						cursor.getString(cursor.getColumnIndex("order_data")), 
						cursor.getInt(cursor.getColumnIndex("order_state")),
						cursor.getString(cursor.getColumnIndex("ship_status")) 
						));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pro_list;
		} else {
			close();
			return null;
		}
	}
     //查找所有订单总项 待支付 待制作  待发货
	public List<PrintingOrder> findPrintingNoCompleteOrder() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingOrder> pro_list = new ArrayList<PrintingOrder>();
		// Only rows with order_state 0, 1 or 2 are returned; an order whose state is 3, for
		// example, is left out.
		Cursor cursor = database.rawQuery("select * from printingorder  where order_state=0 or order_state=1 or order_state=2",
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pro_list.add(new PrintingOrder(
						cursor.getString(cursor.getColumnIndex("ordercreatetime")),
						cursor.getString(cursor.getColumnIndex("order_sn")),
						cursor.getFloat(cursor.getColumnIndex("goods_price")),
						cursor.getString(cursor.getColumnIndex("projectname")),
						cursor.getString(cursor.getColumnIndex("projectcover")), 
						cursor.getString(cursor.getColumnIndex("projectpage")), 
						cursor.getString(cursor.getColumnIndex("goodname")),
						cursor.getInt(cursor.getColumnIndex("shipping_id")),
						cursor.getString(cursor.getColumnIndex("goods_number")),
						cursor.getString(cursor.getColumnIndex("province")),
						cursor.getString(cursor.getColumnIndex("city")),
						cursor.getString(cursor.getColumnIndex("district")),
						cursor.getString(cursor.getColumnIndex("consignee")),
						cursor.getString(cursor.getColumnIndex("ship_addr")), 
						cursor.getString(cursor.getColumnIndex("ship_mobile")),
						cursor.getString(cursor.getColumnIndex("order_data")), 
						cursor.getInt(cursor.getColumnIndex("order_state")),
						cursor.getString(cursor.getColumnIndex("ship_status")) 
						));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pro_list;
		} else {
			close();
			return null;
		}
	}

	/**
	 * Deletes only the project row, matched by its createtime. Its pages and pictures stay until
	 * DeletePostionByprojectcreatetime and DeletePicByprojectcreatetime run with the same value.
	 */
	public void deletePrintingProject(PrintingProject project) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("delete from printingproject where createtime=?",
				new String[] { "" + project.getCreatetime() });
		close();
	}

	/**
	 * Replaces the project's updatetime with the given millisecond value, bound as text; e.g. 1700
	 * is stored from "1700".
	 */
	public void UpdatePrintingProjectTime(String projectcreatetime, long updatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL(
				"update  printingproject set updatetime=?  where createtime=?",
				new String[] { "" + updatetime, "" + projectcreatetime});
		close();
	}

	/**
	 * Marks the project paid and links it to an order in one statement. Afterwards
	 * findPrintingProject() no longer lists it, and findPrintingProjectByOrdercreatetime does.
	 */
	public void UpdatePrintingProject(String ordercreatetime,
			String createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL(
				"update printingproject set ispay=1 , ordercreatetime=?  where createtime=?",
				new String[] { "" + ordercreatetime, "" + createtime });
		close();
	}

	/**
	 * Returns every saved address. Each one is keyed by its createtime, which UpdateAdress and
	 * DeleteAdressBycreatetime use to find it.
	 */
	public List<PrintingAdress> findAllPrintingAdress() {

		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<PrintingAdress> pro_list = new ArrayList<PrintingAdress>();
		Cursor cursor = database.rawQuery("select * from printingadress", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pro_list.add(new PrintingAdress(cursor.getString(cursor
						.getColumnIndex("createtime")), cursor.getString(cursor
						.getColumnIndex("consignee")), cursor.getString(cursor
						.getColumnIndex("ship_mobile")), cursor.getString(cursor
						.getColumnIndex("province")), cursor.getString(cursor
						.getColumnIndex("city")), cursor.getString(cursor
						.getColumnIndex("district")), cursor.getString(cursor
						.getColumnIndex("ship_addr")), cursor.getInt(cursor
						.getColumnIndex("shipping_id"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			close();
			return pro_list;
		} else {
			close();
			return null;
		}
	}

	public void insertAdress(PrintingAdress adress) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// createtime is bound as given, while the other fields get "" + first, so a null consignee
		// is stored as the text "null".
		database.execSQL(
				"insert into printingadress(createtime,consignee,ship_mobile,province,city,district,ship_addr,shipping_id) values(?,?,?,?,?,?,?,?)",
				new String[] { adress.getCreatetime(),
						"" + adress.getConsignee(),
						"" + adress.getShip_mobile(),
						"" + adress.getProvince(), "" + adress.getCity(),
						"" + adress.getDistrict(),
						"" + adress.getShip_addr(),
						"" + adress.getShipping_id() });
		close();
	}

	public void UpdateAdress(PrintingAdress adress) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// createtime is last in the array because the WHERE placeholder is the last one in the
		// statement; moving it would shift every value into the wrong column.
		database.execSQL(
				"update printingadress  set consignee=?,ship_mobile=?,province=?,city=?,district=?,ship_addr=?,shipping_id=? where createtime=?",
				new String[] {  "" + adress.getConsignee(),
						"" + adress.getShip_mobile(),
						"" + adress.getProvince(), "" + adress.getCity(),
						"" + adress.getDistrict(),
						"" + adress.getShip_addr(),
						"" + adress.getShipping_id(),adress.getCreatetime(), });
		close();
	}

	public void DeleteAdressBycreatetime(String createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// createtime is bound as given, without the "" + conversion the other methods apply.
		database.execSQL("delete from printingadress  where createtime=?",
				new String[] { createtime});
		close();
	}
	
	
	public void DeletePicByprojectcreatetime(String projectcreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Removes every picture row of the project; its page rows need
		// DeletePostionByprojectcreatetime as a separate call.
		database.execSQL("delete from printingpic  where projectcreatetime=?",
				new String[] { projectcreatetime});
		close();
	}
	
	
	public void DeletePostionByprojectcreatetime(String projectcreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Removes every page row of the project, the counterpart of DeletePicByprojectcreatetime.
		database.execSQL("delete from pagepostion  where projectcreatetime=?",
				new String[] { projectcreatetime});
		close();
	}
	
	/**
	 * 更新pagepostion的content和其时间
	 * @param datatime1
	 * @param content1
	 * @param datatime2
	 * @param content2
	 * @param pagecreatetime
	 */
	public void UpdatePagepostionContentAndDatetime(long datatime1,String content1,long datatime2,String content2,String pagecreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Updates every page row with this pagecreatetime. The long times go in as text (e.g. 1200
		// as "1200"), and a null content becomes the text "null".
		database.execSQL(
				"update pagepostion  set datatime1=?,content1=?,datatime2=?,content2=?  where pagecreatetime=?",
				new String[] { datatime1+"",  "" + content1,datatime2+"",  "" + content2,    "" + pagecreatetime});
		close();
	}
	
	
	/**
	 * Clears the field only when the connection was open, so the next null check in a method opens
	 * a new one. It reads database without a null check, so it is called only after a method has
	 * set the field.
	 */
	private void close() {
		if (database.isOpen()) {
			database.close();
			database = null;
		}
	}
}
