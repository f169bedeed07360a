/*
 * Builds test data for the mould tests: a stored project with cover photos, 11 or more pages and
 * their photos as solid-colour JPEGs, plus helpers for page file paths, decoding, pixel comparison
 * and view snapshots. `project` writes through `PrintingAlbumDatabase` and calls `photo` for every
 * picture, and the static counter `n` keeps the photo file names apart. `rendered` then places
 * grey page files so that an activity only draws the earlier pages.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

/** A photo-book project stored the way PrintingChosePicActivity stores one, over small test photos. */
class MouldTestData {
	/**
	 * The colour of every test photo; tests look for it in rendered pages with `near`.
	 */
	static final int RED = Color.rgb(220, 30, 30);
	/** photos per mould 1..5 of each theme */
	static final int[] TIMES = { 2, 3, 4, 3, 3 }, BABY = { 3, 5, 4, 4, 3 }, TRAVEL = { 3, 5, 4, 4, 4 },
			YOUTH = { 3, 3, 3, 3, 4 };
	/**
	 * The counter for photo file names, shared by all tests in the JVM; it makes each `photo` call
	 * write a new file.
	 */
	static int n;

	static PrintingProject project(Context c, String mould, int pages, int[] counts) {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(c);
		// The nanosecond clock gives each project a distinct createtime key, and page keys are
		// built from it.
		String project = "" + System.nanoTime();
		// Two pictures carry the page key "1000"; `MouldUpdateTest` reads them back as cover
		// photos through `findCoverPicByProjectcreatetime(…, "1000")`.
		db.insertPagePics(new PrintingPic(photo(RED), "", 0, "1000", project, 0, 0, 0, 0));
		db.insertPagePics(new PrintingPic(photo(RED), "", 0, "1000", project, 0, 0, 0, 0));
		for (int p = 0; p < pages; p++) {
			String page = project + "p" + p;
			db.insertPagePostions(new PagePostion(page, "第" + (p + 1) + "页", p, p, project, page + ".jpg", 0,
					1700000000000L, null, 1700000000000L, null));
			// Photo counts repeat every five pages: page index 7 uses `counts[2]`, which is 4
			// photos for TIMES.
			for (int k = 0; k < counts[p % 5]; k++) {
				db.insertPagePics(new PrintingPic(photo(RED), "", 0, page, project, 0, 0, 0, 0));
			}
		}
		PrintingProject pr = new PrintingProject();
		pr.setCreatetime(project);
		pr.setProjectname("我们的书");
		pr.setMould(mould);
		// An 11-page project is labelled "24P"; any other page count is labelled "32P".
		pr.setProjectpage(pages == 11 ? "24P" : "32P");
		pr.setGoods_number("1");
		pr.setGoods_price(99);
		return pr;
	}

	/** a 120x90 photo of one colour under PRINTING_PhotoPath */
	static String photo(int color) {
		File dir = new File(Utils.PRINTING_PhotoPath);
		dir.mkdirs();
		// Because of `n++`, repeated calls never overwrite an earlier photo.
		File f = new File(dir, (n++) + "pick.jpg");
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f.getPath();
	}

	static File page(String name) {
		return new File(Utils.PRINTING_PhotoPath_PIC, name + ".jpg");
	}

	/** stands for pages already rendered: a small JPEG for every page from list index {@code from} on */
	static void rendered(Context c, PrintingProject pr, int from) throws Exception {
		// The page rows are read back in the database's order; `from` indexes that list.
		java.util.List<PagePostion> pages = new PrintingAlbumDatabase(c).findAllPagePostionByProject(pr.getCreatetime());
		new File(Utils.PRINTING_PhotoPath_PIC).mkdirs();
		for (int i = from; i < pages.size(); i++) {
			// Each grey photo is moved onto the page's render path, so the activity finds that
			// page already drawn.
			new File(photo(Color.GRAY)).renameTo(page(pages.get(i).getPagecreatetime()));
		}
	}

	/** what the view shows at its centre */
	static int centre(android.view.View v) {
		// The view must be laid out with a non-zero size, because `Bitmap.createBitmap` rejects
		// zero dimensions.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	static Bitmap decode(File f) throws java.io.IOException {
		try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static boolean near(int a, int b) {
		// Channels are compared separately, each within 23 levels, to absorb JPEG and scaling
		// drift. For example, (205,40,25) is near RED (220,30,30), with differences of 15, 10 and
		// 5.
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}
}
