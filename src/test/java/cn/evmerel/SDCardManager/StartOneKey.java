/*
 * Starts ActivityOneKey under Robolectric, waits for its scan and prints each listed row's name
 * and dele text. ActivityOneKeyTest also uses scan.
 */
package cn.evmerel.SDCardManager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the real ActivityOneKey in its host, Robolectric, waits until the scan ends and
 * prints the rows that the list shows. Run by `mvn -q test -Dtest=StartOneKey`; `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOneKey {
	@Test
	public void start() throws InterruptedException {
		ListAdapter adapter = scan(Robolectric.buildActivity(ActivityOneKey.class).setup().get()).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			System.out.println(row.get("name") + "\t" + row.get("dele"));
		}
	}

	// The scan runs on a worker thread and hands the list to the main looper when it ends.
	static ListView scan(ActivityOneKey activity) throws InterruptedException {
		ListView listView = activity.findViewById(R.id.onekey_list);
		// Polls at most 200 times at 50 ms each, about 10 seconds; if the adapter is still null
		// after that, the list is returned without one.
		for (int i = 0; i < 200 && listView.getAdapter() == null; i++) {
			Thread.sleep(50);
			// Runs the messages posted to the main looper, so the scan's hand-off can set the
			// adapter.
			shadowOf(getMainLooper()).idle();
		}
		return listView;
	}
}
