/*
 * Drives ActivityOneKey through Robolectric on folders made under /sdcard, each holding one
 * zero-filled data.bin. The tests check what the scan lists, what a row's dialog shows, that
 * delete acts only after the dialog's positive button, and that the cancel item finishes the
 * screen. Every folder made is recorded in made and removed after each test, whatever the test did
 * to it. All steps go through the real views and the options menu, with the main looper idled
 * after each step so posted work runs before the asserts.
 */
package cn.evmerel.SDCardManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scan, details, delete and close, through ActivityOneKey as the app starts it, on entries made in /sdcard. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOneKeyTest {
	/**
	 * Holds the folders this test made; removeMade walks only these, never other content of
	 * /sdcard.
	 */
	private final List<File> made = new ArrayList<File>();

	private void make(String name, int bytesInside) throws IOException {
		File folder = new File("/sdcard", name);
		folder.mkdirs();
		made.add(folder);
		FileOutputStream out = new FileOutputStream(new File(folder, "data.bin"));
		out.write(new byte[bytesInside]);
		out.close();
	}

	@After
	public void removeMade() throws IOException {
		for (File folder : made) {
			if (folder.exists()) {
				// Reverse order puts each path after its children, so files are deleted before the
				// folders that hold them.
				Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
			}
		}
	}

	private ActivityOneKey startAndScan() throws InterruptedException {
		ActivityOneKey activity = Robolectric.buildActivity(ActivityOneKey.class).setup().get();
		// Waits for the scan to set its adapter; the idle then runs anything still posted.
		StartOneKey.scan(activity);
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/**
	 * Searches only the rows laid out on screen, matching on the name text, so a row that has been
	 * scrolled away is not found.
	 */
	private RelativeLayout row(ActivityOneKey activity, String name) {
		ListView listView = activity.findViewById(R.id.onekey_list);
		for (int i = 0; i < listView.getChildCount(); i++) {
			RelativeLayout row = (RelativeLayout) listView.getChildAt(i);
			if (((TextView) row.findViewById(R.id.onekey_list_name)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private void selectMenu(ActivityOneKey activity, String title) {
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				// Calls onMenuItemSelected for every item with that title, as a tap on the menu
				// would.
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}
		}
	}

	@Test
	public void scanListsFlaggedEntriesWhoseSoftwareIsNotInstalled() throws Exception {
		make("kugou", 0);
		make("tencent", 0);
		make("notInTheDatabase", 0);
		make("QQBrowser", 0);
		// Installs a package labelled "qq浏览器". The test then expects QQBrowser to be left off the
		// list, while kugou, with nothing installed, is listed with its dele text.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.browser";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.nonLocalizedLabel = "qq浏览器";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

		ListView listView = startAndScan().findViewById(R.id.onekey_list);
		Map<Object, Object> alerts = new HashMap<Object, Object>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) listView.getAdapter().getItem(i);
			alerts.put(row.get("name"), row.get("dele"));
			// make only makes folders, so every listed row must carry the folder icon.
			assertEquals(R.drawable.file_type_folder, row.get("icon"));
		}
		assertEquals("酷狗音乐已卸载，歌曲和歌词可以删除", alerts.get("kugou"));
		assertFalse(alerts.containsKey("tencent"));
		assertFalse(alerts.containsKey("notInTheDatabase"));
		assertFalse(alerts.containsKey("QQBrowser"));
	}

	@Test
	public void clickOnRowShowsTheDetails() throws Exception {
		// 1536 bytes is 1536 / 1024 = 1.5, which the size field shows as "1.50KB".
		make("kugou", 1536);
		ActivityOneKey activity = startAndScan();
		ListView listView = activity.findViewById(R.id.onekey_list);
		View row = row(activity, "kugou");
		// The position passed is the view's index among the visible children, which equals the
		// adapter position while the list is not scrolled.
		listView.performItemClick(row, listView.indexOfChild(row), 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof ActivityViewAlertDialgo);
		assertEquals("kugou", shadowOf(dialog).getTitle().toString());
		assertEquals("酷狗音乐下载的歌曲、歌词和封面", text(dialog, R.id.view_activity_textView_info));
		assertEquals("删除后下载的歌曲和歌词将一并删除", text(dialog, R.id.view_activity_textView_dele));
		assertEquals("酷狗音乐", text(dialog, R.id.view_activity_textView_soft));
		assertEquals("1.50KB", text(dialog, R.id.view_activity_textView_size));
		assertEquals("中：可以删除", text(dialog, R.id.view_activity_textView_index));
	}

	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	// The screen shows only a few rows: the checked one is scrolled off before the delete.
	@Test
	@Config(qualifiers = "h200dp")
	public void deleteRemovesTheCheckedEntryOnlyOnOk() throws Exception {
		for (String name : new String[] { "kugou", "sina", "ttpod", "youku", "UCDownloads", "QQBrowser" }) {
			make(name, 10);
		}
		ActivityOneKey activity = startAndScan();
		ListView listView = activity.findViewById(R.id.onekey_list);
		RelativeLayout top = (RelativeLayout) listView.getChildAt(0);
		((CheckBox) top.getChildAt(1)).setChecked(true);
		// The entry's folder is rebuilt from the row's name, since the rows show /sdcard folder
		// names.
		File checked = new File("/sdcard", ((TextView) top.findViewById(R.id.onekey_list_name)).getText().toString());
		listView.setSelection(listView.getCount() - 1);
		// Lets the layout that follows setSelection run before the menu is opened.
		shadowOf(getMainLooper()).idle();

		selectMenu(activity, "删除");
		// The negative button must leave the checked folder on disk.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(checked.exists());

		selectMenu(activity, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(checked.exists());
		for (File kept : made) {
			// Only the checked folder may be gone; every other folder made, listed or not, must
			// remain.
			assertEquals(kept.equals(checked), !kept.exists());
		}
	}

	@Test
	public void cancelItemClosesTheScreen() throws Exception {
		ActivityOneKey activity = startAndScan();
		selectMenu(activity, "取消");
		// isFinishing is true once finish has been called.
		assertTrue(activity.isFinishing());
	}
}
