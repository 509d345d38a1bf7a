/*
 * Builds a read-only details dialog for one file. The title and icon come from the file. Info,
 * deletion note, software name and priority come from ServiceDatabaseManager by absolute path, and
 * size from ServiceFileManager. All of them fill the activity_view layout before the caller shows
 * the dialog.
 */
package cn.evmerel.SDCardManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class ActivityViewAlertDialgo extends AlertDialog {
	public ActivityViewAlertDialgo(Context context, File nowSelecteFile) {
		super(context);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_view, null);
		// 标题
		setTitle(nowSelecteFile.getName());
		// 图标
		setIcon(ServiceFileManager.getFileIcon(nowSelecteFile.getAbsolutePath()));
		// 信息
		TextView textView_info = view.findViewById(R.id.view_activity_textView_info);
		textView_info.setText(ServiceDatabaseManager.getInfoString(nowSelecteFile.getAbsolutePath(), context));
		// 要删除
		TextView textView_dele = view.findViewById(R.id.view_activity_textView_dele);
		textView_dele.setText(ServiceDatabaseManager.getDeleInfoString(nowSelecteFile.getAbsolutePath(), context));
		// 软件名称
		TextView textView_soft = view.findViewById(R.id.view_activity_textView_soft);
		textView_soft.setText(ServiceDatabaseManager.getSoftString(nowSelecteFile.getAbsolutePath(), context));
		// 文件大小
		try {
			TextView textView_size = view
					.findViewById(R.id.view_activity_textView_size);
			// Directories and plain files use different size methods; if either throws, the size
			// text keeps its layout value and the stack trace is printed.
			if (nowSelecteFile.isDirectory()) {
				long size = ServiceFileManager.getFileSize(nowSelecteFile);
				textView_size.setText(ServiceFileManager
						.FormetFileSize(size));
			} else {
				long size = ServiceFileManager.getFileSizes(nowSelecteFile);
				textView_size.setText(ServiceFileManager
						.FormetFileSize(size));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 优先级别
		TextView textView_index = view
				.findViewById(R.id.view_activity_textView_index);
		// The stored priority is 1-based: "2" selects element 1 of edit_activity_spinner_index,
		// and 0 or a value past the array's length throws out of the constructor.
		textView_index.setText(context.getResources().getStringArray(R.array.edit_activity_spinner_index)[new Integer(ServiceDatabaseManager.getDeleIndexString(nowSelecteFile.getAbsolutePath(), context))-1]);

		// A null listener leaves the button only closing the dialog.
		setButton("确定",  (DialogInterface.OnClickListener)null);
		setView(view);
	}
}
