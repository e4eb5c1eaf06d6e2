/*
 * Runs Task objects one at a time on a single lazily started worker thread and posts each result
 * back through the given Handler. runningCount counts tasks placed in queue whose results are not
 * yet handled. Once it reaches three, new submissions go to waiting, and each handled result or
 * cancel moves waiting tasks into queue in first-in order. All lists and counters are guarded by
 * the queue monitor, which the worker also waits on. stop() clears everything and ends the worker,
 * and a later submit starts a new one.
 */
package com.oblerio.yixin.common.task;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs tasks on a single worker thread and posts results to the handler;
 * at most three tasks are in flight, the rest wait.
 */
public class TaskLoader {
    private Handler handler;
    private Thread workerThread;
    private final ArrayList<Task> queue = new ArrayList<Task>();
    private final ArrayList<Task> waiting = new ArrayList<Task>();
    /**
     * It is incremented in dispatch and decremented on the handler thread only after onResult, so
     * a task counts until its result is delivered.
     */
    private int runningCount;

    /**
     * Read by the worker under the queue lock; startWorker resets it.
     */
    private boolean cancelled;

    public TaskLoader(Handler handler) {
        this.handler = handler;
    }

    public void submit(Task task) {
        // The worker starts on the first submit, and again after stop has cleared workerThread.
        if (workerThread == null) {
            startWorker();
        }
        dispatch(task);
    }

    private void dispatch(Task task) {
        synchronized (queue) {
            if (runningCount >= 3) {
                waiting.add(task);
                return;
            }

            // If other tasks are waiting, the new task joins the end and the oldest is promoted.
            // For example, waiting [A,B] plus submit C leaves waiting [B,C] and queues A.
            if (!waiting.isEmpty()) {
                waiting.add(task);
                task = waiting.remove(0);
            }

            queue.add(task);
            runningCount++;
            queue.notifyAll();
        }
    }

    /**
     * A task the worker has already taken is in neither list, so cancel returns false and its
     * result still arrives.
     */
    public boolean cancel(Task task) {
        synchronized (queue) {
            boolean inWaitingList = removeTask(waiting, true, task);
            boolean inQueue = removeTask(queue, false, task);
            // Removing a task from queue frees slots, and waiting tasks fill them in order.
            while ((runningCount < 3) && (!waiting.isEmpty())) {
                dispatch(waiting.remove(0));
            }
            return inQueue || inWaitingList;
        }
    }

    private boolean removeTask(ArrayList<Task> arr, boolean removingFromWaiting, Task task) {
        boolean removed = false;
        // The loop runs backwards so removals do not skip entries; every occurrence of the same
        // instance (compared with ==) is removed.
        for (int i = arr.size() - 1; i >= 0; i--) {
            if (arr.get(i) == task) {
                arr.remove(i);
                removed = true;
                if (!removingFromWaiting) {
                    if (runningCount > 0) {
                        runningCount--;
                    }
                }
            }
        }
        return removed;
    }

    private void startWorker() {
        if (workerThread != null) {
            return;
        }
        cancelled = false;
        waiting.clear();
        queue.clear();
        runningCount = 0;
        Worker worker = new Worker();
        workerThread = new Thread(worker);
        workerThread.setName("task-loader");
        workerThread.start();
    }

    public void stop() {
        synchronized (queue) {
            // Clearing and notifying under the lock wakes a waiting worker, which then sees
            // cancelled and exits.
            cancelled = true;
            waiting.clear();
            queue.clear();
            runningCount = 0;
            queue.notifyAll();
        }

        if (workerThread != null) {
            try {
                // Blocks until the worker finishes any task it is running; if interrupted,
                // workerThread stays set and submit will not start a new worker.
                workerThread.join();
                workerThread = null;
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private class Worker implements Runnable {
        @Override
        public void run() {
            while (true) {
                Task io = null;
                synchronized (queue) {
                    if (cancelled) {
                        return;
                    }
                    if (queue.isEmpty()) {
                        try {
                            // After waking, the loop rechecks cancelled and emptiness before
                            // taking a task.
                            queue.wait();
                            continue;
                        } catch (InterruptedException e) {
                            // ignore
                            continue;
                        }
                    }
                    io = queue.remove(0);
                }
                final Task task = io;
                // Input and execution run outside the lock, so submit and cancel are not blocked
                // meanwhile.
                final Object input = task.getInput();
                final Object output = task.execute2(input);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onResult(output);

                        synchronized (queue) {
                            // The slot is freed only here, after onResult, and the guard keeps the
                            // count from going negative after stop has reset it.
                            if (runningCount > 0) {
                                runningCount--;
                            }

                            // Each handled result promotes at most one waiting task.
                            if ((runningCount < 3) && (!waiting.isEmpty())) {
                                final Task task = waiting.remove(0);
                                dispatch(task);
                            }

                        }
                    }
                });
            }
        }
    }
}
