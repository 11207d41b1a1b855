/*
 * Runs IxteToActivity under Robolectric and checks how it behaves when its grid of sound tiles is
 * tapped and long-pressed. Before each test, launch() rebuilds the controller, the activity and
 * the grid. Tap tests read the activity's private player field by reflection and check which
 * MediaPlayer is current and what state it is in. Long-press tests answer the confirm dialog and
 * then check four things: the copied file on external storage, the rows inserted through the
 * content resolver, the default ringtone URI and the latest toast.
 */
package jp.com.ixteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IxteToActivityTest {

	/**
	 * These are grid positions, not resource ids. tapPlaysLoopsAndStopsLoop asserts that LOOP and
	 * OTHER_LOOP tiles loop and that the ONCE tile does not.
	 */
	private static final int LOOP = 0;        // 電王_ソードフォーム待機音
	private static final int ONCE = 1;        // 電王_ソードフォーム
	private static final int OTHER_LOOP = 2;  // 電王_ロッドフォーム待機音
	private static final int BANANA = 74;     // バナナアームズ

	private ActivityController<IxteToActivity> controller;
	private IxteToActivity activity;
	private GridView grid;

	@Before
	public void launch() {
		// The host's part: tell Robolectric's player what each sound is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		Context context = RuntimeEnvironment.getApplication();
		// The package's launch intent carries CATEGORY_LAUNCHER, which the first test asserts on
		// the running activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() drives the activity through create, start and resume, so the grid and its
		// listeners exist before any test touches them.
		controller = Robolectric.buildActivity(IxteToActivity.class, intent).setup();
		activity = controller.get();
		grid = activity.findViewById(R.id.gridview);
	}

	@Test
	public void startShowsFullScreenGridOfAllEntries() {
		assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// There are 104 entries, positions 0 to 103, so checking positions 0 and 103 covers both
		// ends of the adapter.
		assertEquals(104, grid.getAdapter().getCount());
		assertEquals(R.drawable.deno_wait_sword, shownDrawable(0));
		assertEquals(R.drawable.kamenrider_chaser, shownDrawable(103));
	}

	@Test
	public void tapPlaysLoopsAndStopsLoop() throws Exception {
		tap(ONCE);
		MediaPlayer once = player();
		assertEquals(State.STARTED, shadowOf(once).getState());
		assertFalse(once.isLooping());

		// Starting a looping tile while a one-shot plays must release the one-shot player, which
		// the shadow reports as END.
		tap(LOOP);
		MediaPlayer loop = player();
		assertEquals(State.END, shadowOf(once).getState());
		assertTrue(loop.isLooping());

		// A tap on a looping tile while a loop plays only stops it.
		tap(OTHER_LOOP);
		assertEquals(State.END, shadowOf(loop).getState());
		// After a stop-only tap the field is null, so the next tap builds a fresh player.
		assertNull(player());

		// A tap on a non-looping tile while a loop plays stops it and plays that one.
		tap(LOOP);
		loop = player();
		tap(ONCE);
		assertEquals(State.END, shadowOf(loop).getState());
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertFalse(player().isLooping());
	}

	@Test
	public void longPressYesSetsRingtone() throws Exception {
		tap(LOOP);
		MediaPlayer playing = player();
		AlertDialog dialog = longPress(BANANA);
		assertEquals("確認", shadowOf(dialog).getTitle().toString());
		assertEquals("着信音に設定しますか？", shadowOf(dialog).getMessage().toString());
		// The long press itself ends the sound that was playing, before any button is pressed.
		assertEquals(State.END, shadowOf(playing).getState());

		click(dialog, DialogInterface.BUTTON_POSITIVE);

		File file = ringtone("gaim_banana.ogg");
		try (InputStream raw = activity.getResources().openRawResource(R.raw.baron_banana)) {
			// A byte-for-byte match against the raw resource shows the whole stream was copied,
			// not just part of it.
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		List<ShadowContentResolver.InsertStatement> inserts = inserts();
		assertEquals(1, inserts.size());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals("バナナアームズ", values.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("audio/ogg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// With no provider registered, the shadow resolver answers the first insert with the table
		// URI plus id 1, and the activity must store exactly that URI as the default ringtone.
		assertEquals(inserts.get(0).getUri().buildUpon().appendPath("1").build(),
				RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Ringtone Set OK!!", ShadowToast.getTextOfLatestToast());

		// Set again: the media database holds the file already, so the insert gives no entry.
		Uri table = inserts().get(0).getUri();
		// A provider registered for the media authority takes over. Its insert returns null, so
		// the expected id 7 can only come from the query, which yields a row only when the first
		// selection argument is the copied file's path.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return "audio/ogg"; }
			public Uri insert(Uri uri, ContentValues row) { return null; }
			public int update(Uri uri, ContentValues row, String where, String[] args) { return 0; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				// The cursor uses whatever projection the caller asked for, and the row holds one
				// value, so this answers a single-column query.
				MatrixCursor rows = new MatrixCursor(columns);
				if (file.getAbsolutePath().equals(args[0])) {
					rows.addRow(new Object[] { 7 });
				}
				return rows;
			}
		});
		click(longPress(BANANA), DialogInterface.BUTTON_POSITIVE);
		assertEquals(table.buildUpon().appendPath("7").build(),
				RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Ringtone Set OK!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressNoChangesNothing() {
		// Declining must leave no file and record no insert.
		click(longPress(BANANA), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ringtone("gaim_banana.ogg").exists());
		assertTrue(inserts().isEmpty());
	}

	@Test
	public void leavingStopsSound() throws Exception {
		tap(LOOP);
		MediaPlayer playing = player();
		// Pausing and then stopping the activity must release the player.
		controller.pause().stop();
		assertEquals(State.END, shadowOf(playing).getState());
	}

	@Test
	public void ringtoneCopyBranches() throws Exception {
		// The folder cannot be made when a plain file stands where media/ must go.
		File media = new File(Environment.getExternalStorageDirectory(), "media");
		// A plain file named media makes the ringtones folder impossible to create, so the copy
		// fails and nothing is inserted.
		assertTrue(media.createNewFile());
		click(longPress(BANANA), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Set Error", ShadowToast.getTextOfLatestToast());
		assertTrue(inserts().isEmpty());

		// An existing file is kept as it is, and still becomes the ringtone.
		assertTrue(media.delete());
		File existing = ringtone("gaim_banana.ogg");
		existing.getParentFile().mkdirs();
		// These three bytes stand in the target path, and the assertion below proves the copy step
		// leaves an existing file untouched.
		Files.write(existing.toPath(), new byte[] { 1, 2, 3 });
		click(longPress(BANANA), DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(existing.toPath()));
		// The count is still 1 because the earlier failed attempt inserted nothing.
		assertEquals(1, inserts().size());
		assertEquals("Ringtone Set OK!!", ShadowToast.getTextOfLatestToast());
	}

	private int shownDrawable(int position) {
		// Passing a null convertView makes the adapter build a new tile, and the shadow drawable
		// reports the resource id it was loaded from.
		ImageView tile = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageview);
		return shadowOf(tile.getDrawable()).getCreatedFromResId();
	}

	private void tap(int position) {
		// The view is null, so only the position and the adapter id reach the item-click listener.
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
	}

	private AlertDialog longPress(int position) {
		// The listener is called directly because no long-press gesture is simulated, and the
		// position doubles as the id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs work posted by the click, such as the toast, before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private MediaPlayer player() throws Exception {
		// The name mp is looked up by string, so renaming that field in the activity breaks every
		// test that calls player().
		Field mp = IxteToActivity.class.getDeclaredField("mp");
		mp.setAccessible(true);
		return (MediaPlayer) mp.get(activity);
	}

	private File ringtone(String name) {
		return new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/" + name);
	}

	private List<ShadowContentResolver.InsertStatement> inserts() {
		// This lists every insert the shadow resolver recorded for the activity's resolver in the
		// current test, in order.
		return shadowOf(activity.getContentResolver()).getInsertStatements();
	}
}
