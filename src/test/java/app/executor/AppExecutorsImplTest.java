/*
 * Checks AppExecutorsImpl. Work sent to the main executor is queued to the main looper, and
 * background work goes to the executor passed in, one task after another.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppExecutorsImplTest {

	@Test
	public void mainWorkRunsLaterOnTheMainThread() {
		List<Thread> ran = new ArrayList<>();
		// The main executor posts the task instead of running it, so the list stays empty until
		// the looper is idled.
		new AppExecutorsImpl(Runnable::run).getMainExecutor().execute(() -> ran.add(Thread.currentThread()));
		assertTrue(ran.isEmpty());
		// Idling the Robolectric main looper runs the queued task on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), ran);
	}

	@Test
	public void backgroundWorkRunsOffTheMainThreadOneAtATime() throws Exception {
		// The pool has two threads, yet the second task cannot finish during the first task's 100
		// ms sleep, which shows the background tasks run in order.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		AppExecutors executors = new AppExecutorsImpl(pool);
		List<Object> ran = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch done = new CountDownLatch(2);
		executors.executeInBackground(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			ran.add(1);
			done.countDown();
		});
		executors.executeInBackground(() -> {
			ran.add(Thread.currentThread());
			done.countDown();
		});
		// Waits up to 5 seconds for both tasks and fails the test on timeout.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		assertEquals(1, ran.get(0));
		assertNotSame(Looper.getMainLooper().getThread(), ran.get(1));
	}
}
