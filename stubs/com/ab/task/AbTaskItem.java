// Stand-in for the AndBase library's AbTaskItem: one unit of work for AbTaskQueue.
package com.ab.task;

public class AbTaskItem {
	public AbTaskListener listener;
}
