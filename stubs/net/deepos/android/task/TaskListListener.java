// Stand-in for net.deepos.android.task.TaskListListener (deepos Android framework, served by no registry):
// the work of a TaskItem. getList runs off the main thread, update then gets its result on the main thread.
package net.deepos.android.task;

import java.util.List;

public interface TaskListListener {
	List<?> getList();

	void update(List<?> list);
}
