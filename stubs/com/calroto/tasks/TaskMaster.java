package com.calroto.tasks;

import com.calroto.tasks.manager.TaskManager;
import com.calroto.tasks.task.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Starts a set of tasks on its manager and follows their states; once every task has ended it is
 * finished (3), or stopped (Integer.MAX_VALUE) if any task stopped.
 */
public abstract class TaskMaster implements Task.StateListener {
    private final TaskManager manager;
    private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
    private volatile int state = -1;

    public TaskMaster(TaskManager manager) {
        this.manager = manager;
    }

    public abstract boolean start();

    protected abstract void onTaskStateChanged(Task task, int taskIndex, int state);

    protected void addTasks(Task[] newTasks) {
        for (Task task : newTasks) {
            task.setStateListener(this);
            tasks.add(task);
        }
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected void runTask(Task task) {
        manager.execute(task);
    }

    @Override
    public void onStateChanged(Task task, int taskState) {
        onTaskStateChanged(task, tasks.indexOf(task), taskState);
        boolean stopped = false;
        for (Task t : tasks) {
            if (t.getState() != 3 && t.getState() != Integer.MAX_VALUE) return;
            stopped |= t.getState() == Integer.MAX_VALUE;
        }
        setState(stopped ? Integer.MAX_VALUE : 3);
    }
}
