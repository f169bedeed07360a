/*
 * Drives AlbumEditActivity and CoverSettingActivity with data from AlbumFixture, then checks the
 * results in AlbumDatabase and the photo table rather than on screen. edit builds a fresh editor
 * for an album, passing postions 1 in its intent. The single test runs rename, cover and delete in
 * order on one album, so each step sees the state left by the step before it.
 */
package cn.bridera.album.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumEditActivity;
import cn.bridera.album.activity.CoverSettingActivity;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;

import static cn.bridera.album.album.AlbumFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumEditTest {

	/**
	 * A new editor is built for each step, since a completed rename finishes the previous
	 * instance.
	 */
	private static AlbumEditActivity edit(Album a) {
		return Robolectric.buildActivity(AlbumEditActivity.class,
				new Intent().putExtra("album", a).putExtra("postions", 1)).setup().get();
	}

	/** Rename (an empty name is refused), set the cover from a photo, delete with the photos. */
	@Test
	public void renameSetCoverAndDelete() throws Exception {
		Album a = album("旧名");
		photo(a.getCreatetime(), "f.jpg", 0, 1425780000000L);

		AlbumEditActivity act = edit(a);
		EditText name = (EditText) act.findViewById(R.id.album_edit_name_text);
		// A name made only of spaces must set an error on the field and keep the editor open. An
		// empty name then leaves the stored name unchanged.
		name.setText("  ");
		act.findViewById(R.id.button_complete).performClick();
		assertNotNull(name.getError());
		assertFalse(act.isFinishing());
		name.setText("");
		act.findViewById(R.id.button_complete).performClick();
		assertEquals("旧名", new AlbumDatabase(ctx()).findAlbumById(a.getCreatetime()).getName());

		act = edit(a);
		((EditText) act.findViewById(R.id.album_edit_name_text)).setText(" 新名 ");
		act.findViewById(R.id.button_complete).performClick();
		assertTrue(act.isFinishing());
		assertEquals("新名", new AlbumDatabase(ctx()).findAlbumById(a.getCreatetime()).getName());

		act = edit(a);
		act.findViewById(R.id.album_edit_cover).performClick();
		Intent coverIntent = shadowOf(act).getNextStartedActivity();
		assertEquals(CoverSettingActivity.class.getName(), coverIntent.getComponent().getClassName());
		// The intent recorded from the cover button is replayed to build the cover screen with the
		// same extras.
		CoverSettingActivity cover = Robolectric.buildActivity(CoverSettingActivity.class, coverIntent).setup().get();
		GridView grid = (GridView) cover.findViewById(R.id.cover_grid);
		// Picking grid position 1 and completing must store the path of the album's file f.jpg as
		// the cover, and that file must exist.
		grid.performItemClick(null, 1, 1);
		cover.findViewById(R.id.button_complete).performClick();
		String coverPath = new AlbumDatabase(ctx()).findAlbumById(a.getCreatetime()).getCover();
		assertTrue(coverPath.endsWith("f.jpg"));
		assertTrue(new File(coverPath).exists());

		// The delete runs on the editor built for the cover step, which is still alive; the
		// dialog's positive button confirms it.
		act.findViewById(R.id.album_edit_button_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final AlbumEditActivity deleting = act;
		// The editor finishes asynchronously, so the test waits for it, then checks that both the
		// album row and its photos are gone.
		CloudFixture.await("the editor to close", () -> deleting.isFinishing());
		assertNull(new AlbumDatabase(ctx()).findAlbumById(a.getCreatetime()));
		assertEquals(0, photos(a.getCreatetime()).size());
	}
}
