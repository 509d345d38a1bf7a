/*
 * Lists a folder, picks an icon from a file's extension, sums and formats sizes, and deletes files
 * and folders. Folder size and delete both recurse depth-first through subfolders, and delete
 * shows a Toast for each entry it could not remove.
 */
package cn.evmerel.SDCardManager;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists, sizes, shows and deletes the files and folders of the SD card.
 */
public class ServiceFileManager {
	/**
	 * Extensions are lower case and have no dot, to match the lower-cased name in getFileIcon.
	 */
	private final static List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "ogg", "aac", "amr", "flac", "mid");
	private final static List<String> IMG = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private final static List<String> TEXT = Arrays.asList("txt", "log", "xml", "html", "htm", "ini", "csv");
	private final static List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "rmvb", "mkv", "flv", "wmv", "mov");

	// 列出目录下的文件和文件夹，不含子目录里的
	public static ArrayList<File> gerFileList(String path) {
		ArrayList<File> fileList = new ArrayList<File>();
		// listFiles gives null for a missing, unreadable or non-folder path, which leaves the list
		// empty; the order is whatever listFiles returns.
		File[] files = new File(path).listFiles();
		if (files != null) {
			fileList.addAll(Arrays.asList(files));
		}
		return fileList;
	}

	// 按类型（扩展名，不分大小写）取图标
	public static int getFileIcon(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			return R.drawable.file_type_folder;
		}
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf('.');
		// The extension is the text after the last dot: "SONG.MP3" gives "mp3", and a name with no
		// dot gives "", which falls through to the unknown icon.
		String extension = dot < 0 ? "" : name.substring(dot + 1);
		if (extension.equals("apk")) {
			return R.drawable.file_type_apk;
		} else if (AUDIO.contains(extension)) {
			return R.drawable.file_type_audio;
		} else if (IMG.contains(extension)) {
			return R.drawable.file_type_img;
		} else if (TEXT.contains(extension)) {
			return R.drawable.file_type_text;
		} else if (VIDEO.contains(extension)) {
			return R.drawable.file_type_video;
		}
		return R.drawable.file_type_unknow;
	}

	// 文件夹的大小：所有层级里的文件之和
	public static long getFileSize(File file) {
		long size = 0;
		// The file must be a folder that can be listed, since listFiles would give null otherwise.
		// Example: 100 bytes at the top, 20 one level down and 3 two levels down give 123.
		for (File child : file.listFiles()) {
			size += child.isDirectory() ? getFileSize(child) : child.length();
		}
		return size;
	}

	// 单个文件的大小
	public static long getFileSizes(File file) throws IOException {
		FileInputStream inputStream = new FileInputStream(file);
		try {
			return inputStream.getChannel().size();
		} finally {
			inputStream.close();
		}
	}

	// 转换成 B、KB、MB、GB，保留两位小数
	public static String FormetFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Units step by 1024: 1023 gives "1023.00B" and 1536 gives "1.50KB".
		if (size < 1024) {
			return format.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	// 删除文件，或文件夹和其中的一切；删不掉时提示
	public static void delete(String path, Context context) {
		File file = new File(path);
		// Children are removed first because a folder is only deleted when it is empty; a plain
		// file has no children and goes straight to file.delete.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child.getAbsolutePath(), context);
			}
		}
		// A child that fails leaves its folder non-empty, so one failure shows a Toast for the
		// child and another for each folder above it.
		if (!file.delete()) {
			Toast.makeText(context, "删除失败：" + path, Toast.LENGTH_LONG).show();
		}
	}
}
