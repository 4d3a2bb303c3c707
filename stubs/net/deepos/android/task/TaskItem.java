// Stand-in for net.deepos.android.task.TaskItem (deepos Android framework, served by no registry):
// one unit of work for TaskQueue; the same item may be executed again and again.
package net.deepos.android.task;

public class TaskItem {

	TaskListListener listener;

	public void setListener(TaskListListener listener) {
		this.listener = listener;
	}
}
