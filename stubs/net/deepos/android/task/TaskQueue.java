// Stand-in for net.deepos.android.task.TaskQueue (deepos Android framework, served by no registry):
// runs task items one after another on a background thread; each item's listener gets getList() there and
// update(result) afterwards on the main thread.
package net.deepos.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {

	private static TaskQueue sInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "TaskQueue");
		thread.setDaemon(true);
		return thread;
	});

	public static synchronized TaskQueue getInstance() {
		if (sInstance == null) {
			sInstance = new TaskQueue();
		}
		return sInstance;
	}

	public void execute(TaskItem item) {
		final TaskListListener listener = item.listener;
		if (listener == null) {
			return;
		}
		mExecutor.execute(() -> {
			final List<?> result = listener.getList();
			new Handler(Looper.getMainLooper()).post(() -> listener.update(result));
		});
	}
}
