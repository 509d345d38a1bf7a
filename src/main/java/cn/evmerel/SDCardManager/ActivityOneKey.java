/*
 * Shows the SD-card entries that the database marks for deletion and that belong to no installed
 * app, and lets the user tick and delete them. onCreate shows a horizontal progress dialog, then
 * starts a worker thread that sorts installed apps by the system flag and walks the entries under
 * /sdcard. For each entry it asks ServiceDatabaseManager whether the entry should be deleted and
 * which software owns it. An entry is kept only if that software name matches no non-system app
 * label. The worker reaches the UI only through handler messages, in order: texts, max, values,
 * list update, then close.
 */
package cn.evmerel.SDCardManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityOneKey extends Activity {
	/**
	 * Message codes sent by the worker thread and dispatched in handleMessage; each what value
	 * says how msg.obj is read.
	 */
	private final static int MSG_PROGRESS_SET_TEXT = 0x01;
	private final static int MSG_CLOSE_PROGRESS = 0x02;
	private final static int MSG_PROGRESS_SET_STYLE = 0x03;
	private final static int MSG_PROGRESS_SET_MAX = 0x04;
	private final static int MSG_PROGRESS_SET_VALUE = 0x06;
	private final static int MSG_LIST_UPDATE = 0x07;
	private final static int MSG_TOAST = 0x08;

	/**
	 * Filled only by the worker thread; MSG_LIST_UPDATE reads it after the worker has finished
	 * adding every entry.
	 */
	ArrayList<File> deleteFilesArrayList;
	private ListView listView;
	private ProgressDialog progressDialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shown before the worker starts, so every progress message has an open dialog to update.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog
				.setTitle(this.getString(R.string.oneKey_progressDialog_title));
		this.progressDialog
				.setMessage(this
						.getString(R.string.oneKey_progressDialog_tip_load_app));
		this.progressDialog.show();

		setContentView(R.layout.activity_onekey);
		listView = findViewById(R.id.onekey_list);
		deleteFilesArrayList = new ArrayList<File>();

		// Built on the thread running onCreate, so messages posted from the worker run here on the
		// UI thread, one by one in the order sent.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_PROGRESS_SET_TEXT: {
					progressDialog.setMessage((CharSequence) msg.obj);
					break;
				}

				case MSG_PROGRESS_SET_MAX: {
					// obj is the Integer autoboxed by obtainMessage(what, obj) in the worker.
					int max = (Integer) msg.obj;
					progressDialog.setMax(max);
					break;
				}

				case MSG_PROGRESS_SET_VALUE: {
					int value = (Integer) msg.obj;
					progressDialog.setProgress(value);
					break;
				}

				case MSG_CLOSE_PROGRESS: {
					progressDialog.dismiss();
					break;
				}

				case MSG_TOAST: {
					Toast.makeText(ActivityOneKey.this, (CharSequence) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				}

				case MSG_LIST_UPDATE: {

					// One map per row with keys name, icon, checked and dele; checked always
					// starts false, so nothing is ticked at first.
					final ArrayList<HashMap<String, Object>> deleList = new ArrayList<HashMap<String, Object>>();
					try {
						for (int i = 0; i < deleteFilesArrayList.size(); ++i) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", deleteFilesArrayList.get(i).getName());
							map.put("icon", ServiceFileManager
									.getFileIcon(deleteFilesArrayList.get(i)
											.getAbsolutePath()));
							map.put("checked", false);
							map.put("dele", ServiceDatabaseManager.getDeleAlertInfoString(deleteFilesArrayList.get(i).getAbsolutePath(), ActivityOneKey.this));
							deleList.add(map);
						}
					} catch (Exception e) {
						Toast.makeText(ActivityOneKey.this, "在准备显示列表时出现错误：" + e.getMessage(), Toast.LENGTH_LONG).show();
					}

					// Binds name, icon and dele to three row views by key; checked has no view
					// here and is applied in getView.
					SimpleAdapter simpleAdapter = new SimpleAdapter(
							ActivityOneKey.this, deleList,
							R.layout.activity_onekey_list_item, new String[] {
									"name", "icon", "dele" }, new int[] {
									R.id.onekey_list_name, R.id.onekey_list_icon,
									R.id.onekey_list_dele }) {
						// A recycled row view keeps the check of the row it showed before, so each
						// row's check is kept in its map and set on its view here.
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							final HashMap<String, Object> map = deleList.get(position);
							// Expects child 1 of the row's RelativeLayout to be the CheckBox.
							CheckBox checkBox = (CheckBox) ((RelativeLayout) view).getChildAt(1);
							// Without this, setChecked on a recycled view would fire the old
							// listener and write into the previous row's map.
							checkBox.setOnCheckedChangeListener(null);
							checkBox.setChecked((Boolean) map.get("checked"));
							checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									map.put("checked", isChecked);
								}
							});
							return view;
						}
					};
					listView.setAdapter(simpleAdapter);

					break;
				}
				}

				super.handleMessage(msg);
			}
		}; // End of Handler

		new Thread() {
			@Override
			public void run() {
				List<ApplicationInfo> applications = ActivityOneKey.this
						.getPackageManager().getInstalledApplications(0);
				ArrayList<ApplicationInfo> userPackageInfo = new ArrayList<ApplicationInfo>();
				ArrayList<ApplicationInfo> sysPackageInfos = new ArrayList<ApplicationInfo>();

				// A set FLAG_SYSTEM bit puts an app in the system list; only the other list is
				// compared later.
				for (ApplicationInfo pInfo : applications) {
					// 系统应用
					if ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						sysPackageInfos.add(pInfo);
					} else {
						userPackageInfo.add(pInfo);
					}
				}

				try {
					handler.obtainMessage(MSG_PROGRESS_SET_TEXT,
							getString(R.string.oneKey_progressDialog_tip_load_app_final)).sendToTarget();
					// Pauses one second between the two progress texts.
					Thread.sleep(1000);
					handler.obtainMessage(MSG_PROGRESS_SET_TEXT,
							getString(R.string.oneKey_progressDialog_tip_load_dele_list)).sendToTarget();

					// 列出 SD 卡根目录下的文件
					ArrayList<File> filesArrayList = ServiceFileManager.gerFileList("/sdcard");
					// For 5 entries the max is 5, and the values sent below run 0 to 4.
					handler.obtainMessage(MSG_PROGRESS_SET_MAX, filesArrayList.size()).sendToTarget();
					int i = 0;

					for (File file : filesArrayList) {
						// Sent before the entry is checked, so the bar never reaches max.
						handler.obtainMessage(MSG_PROGRESS_SET_VALUE, i++).sendToTarget();
						// 1 表示需要删除
						int isDele = new Integer(ServiceDatabaseManager
								.getDeleisDeteString(file.getAbsolutePath(),
										ActivityOneKey.this));

						if (isDele == 1) {

							// 是否安装过？
							String soft = ServiceDatabaseManager.getSoftString(
									file.getAbsolutePath(),
									ActivityOneKey.this);
							Boolean isInstallAppBoolean = false;

							// 如果安装过软件
							for (int userAppTemp = 0; userAppTemp < userPackageInfo
									.size(); userAppTemp++) {
								ApplicationInfo pinfo = userPackageInfo
										.get(userAppTemp);
								String appLableString = ActivityOneKey.this
										.getPackageManager().getApplicationLabel(pinfo)
										.toString();

								if (soft.equalsIgnoreCase(appLableString)) {
									isInstallAppBoolean = true;
									break;
								}
							}

							if (!isInstallAppBoolean) {
								deleteFilesArrayList.add(file);
							}
						}
					}

					handler.obtainMessage(MSG_PROGRESS_SET_TEXT,
							getString(R.string.oneKey_progressDialog_tip_load_show_dele_list)).sendToTarget();

					// Sent only after the loop, so the handler sees the complete
					// deleteFilesArrayList.
					handler.obtainMessage(MSG_LIST_UPDATE).sendToTarget();

				} catch (Throwable e) {
					handler.obtainMessage(MSG_TOAST, e.toString()).sendToTarget();
				} finally {

					// Runs on success and on failure; being queued last, it closes the dialog
					// after the list or toast message.
					handler.obtainMessage(MSG_CLOSE_PROGRESS).sendToTarget();
				}
			}
		}.start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Expects child 2 of the row to be a LinearLayout whose first child shows the
				// name; the path assumes the entry sits directly under /sdcard.
				LinearLayout layout = (LinearLayout) ((RelativeLayout) view)
						.getChildAt(2);
				TextView textView = (TextView) layout.getChildAt(0);
				String nameString = textView.getText().toString();
				String pathString = "/sdcard/" + nameString;
				new ActivityViewAlertDialgo(ActivityOneKey.this, new File(
						pathString)).show();

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items get no ids, so onOptionsItemSelected tells them apart by their title text.
		menu.add(this.getString(R.string.oneKey_menu_delete)).setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(this.getString(R.string.oneKey_menu_cancel)).setIcon(
				android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A MenuItem's toString returns its title, which is compared with the same string
		// resources used in onCreateOptionsMenu.
		if (item.toString().equals(
				this.getString(R.string.oneKey_menu_cancel))) {
			this.finish();
		} else if (item.toString().equals(
				this.getString(R.string.oneKey_menu_delete))) {

			String alertString = "确定删除选中？";
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(this
					.getString(R.string.oneKey_alertDialog_titile));
			alertDialog.setMessage(alertString);

			alertDialog.setPositiveButton(
					this.getString(R.string.oneKey_alertDialog_button_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Walks every row of the list, also those scrolled off screen, reading
							// each row's check and name from its map.
							for (int i = 0; i < listView.getCount(); i++) {
								HashMap<?, ?> map = (HashMap<?, ?>) listView
										.getItemAtPosition(i);
								String nameString = map.get("name")
										.toString();

								// Every row map gets a checked value when it is built, so this
								// cast never sees null.
								if ((Boolean) map.get("checked") == true) {
									String pathString = "/sdcard/"
											+ nameString;
									// Rebuilds the path from the name the same way the row click
									// does.
									ServiceFileManager.delete(pathString,
											ActivityOneKey.this);
								}
							}
						}
					});
			alertDialog.setNegativeButton(this
					.getString(R.string.oneKey_alertDialog_button_cancel), null);
			AlertDialog dialog = alertDialog.show();
			// The icon is set on the dialog returned by show.
			dialog.setIcon(android.R.drawable.ic_menu_help);
		}
		return super.onOptionsItemSelected(item);
	}
}
