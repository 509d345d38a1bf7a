/*
 * Checks ServiceFileManager's icon choice, recursive folder size and size text, and
 * ServiceDatabaseManager's answer for a path with no row. The tests use a temporary folder that
 * JUnit removes after each test.
 */
package cn.evmerel.SDCardManager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the scan, details and delete: icons by type, sizes and their text, unknown entries. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private void write(File file, int bytes) throws IOException {
		// Makes parent folders so that nested paths such as one/two/c.bin can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void iconFollowsTheType() {
		assertEquals(R.drawable.file_type_folder, ServiceFileManager.getFileIcon(temporaryFolder.getRoot().getPath()));
		// Neither path needs to exist: a missing path is not a directory, and "MP3" is lower-cased
		// before the lookup.
		assertEquals(R.drawable.file_type_audio, ServiceFileManager.getFileIcon("/sdcard/SONG.MP3"));
		assertEquals(R.drawable.file_type_unknow, ServiceFileManager.getFileIcon("/sdcard/data.xyz"));
	}

	@Test
	public void folderSizeCountsFilesAtEveryDepth() throws IOException {
		File root = temporaryFolder.getRoot();
		write(new File(root, "a.bin"), 100);
		write(new File(root, "one/b.bin"), 20);
		write(new File(root, "one/two/c.bin"), 3);
		// 100 + 20 + 3 = 123, with one file at each of three depths.
		assertEquals(123, ServiceFileManager.getFileSize(root));
	}

	@Test
	public void sizeTextChangesUnitAtTheBoundary() {
		// 1023 is the last value shown in bytes; 1024 moves to KB and 1024 * 1024 to MB.
		assertEquals("1023.00B", ServiceFileManager.FormetFileSize(1023));
		assertEquals("1.00KB", ServiceFileManager.FormetFileSize(1024));
		assertEquals("1.00MB", ServiceFileManager.FormetFileSize(1024 * 1024));
	}

	@Test
	public void entryWithNoRowIsNotForDeletion() {
		// A path with no row gives null from query, which getDeleisDeteString turns into "0".
		assertEquals("0", ServiceDatabaseManager.getDeleisDeteString("/sdcard/notInTheDatabase",
				RuntimeEnvironment.getApplication()));
	}
}
