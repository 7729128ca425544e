/*
 * Runs posted tasks on the looper's thread in time slices taken from two queues. Each queue has a
 * listener that sends the handler its own message code, and handleMessage drains the queue
 * matching that code. A queue schedules a drain on the first enqueue after it goes idle. A drain
 * runs tasks until the queue is empty, or until timeSliceMillis has passed, when it schedules
 * another drain so other messages can run in between. With hasSingleQueue, both post methods feed
 * one queue drained by the primary message.
 */
package com.synotor.sdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

final class DualQueueHandler extends Handler {

    private final TaskQueue primaryQueue;
    private final TaskQueue secondaryQueue;

    // Longest time in milliseconds one drain runs before it schedules another one.
    private static int timeSliceMillis = 16;

    /**
     * Throws when sendMessage reports failure, such as when the looper is quitting, instead of
     * silently dropping a drain.
     */
    private void sendWhat(int what) {
        if (!sendMessage(obtainMessage(what))) {
            throw new RuntimeException("Could not send handler message");
        }
    }

    static void dispatchWhat(DualQueueHandler handler, int what) {
        handler.sendWhat(what);
    }

    DualQueueHandler(Looper looper, int time, boolean hasSingleQueue) {
        super(looper);
        timeSliceMillis = time;
        primaryQueue = new TaskQueue(new LinkedList<Task>(),
                new PrimaryQueueNotifier(this));
        secondaryQueue = hasSingleQueue ? primaryQueue
                : new TaskQueue(new LinkedList<Task>(),
                new SecondaryQueueNotifier(this));
    }

    /**
     * clearTasks also drops each queue's listener, so tasks enqueued afterwards are stored but
     * never trigger a drain.
     */
    public void clearAll() {
        // Remove any already scheduled drains.
        removeCallbacksAndMessages(null);
        primaryQueue.clearTasks();
        secondaryQueue.clearTasks();
    }

    public void postPrimary(Task task) {
        primaryQueue.enqueue(task);
    }

    public void postSecondary(Task task) {
        secondaryQueue.enqueue(task);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // drain request for the primary queue
            case 269488144: {
                primaryQueue.drain();
                break;
            }

            // drain request for the secondary queue
            case 538976288: {
                secondaryQueue.drain();
                break;
            }

            default: {
                super.handleMessage(msg);
            }
        }
    }


    static class TaskQueue {
        private final Queue<Task> tasks;
        private DrainListener listener;
        /**
         * True from the enqueue that schedules a drain until a drain finds the queue empty. It
         * keeps enqueue from sending duplicate drain messages.
         */
        private boolean draining;

        interface DrainListener {
            void scheduleDrain();
        }

        TaskQueue(Queue<Task> tasks,
                  DrainListener listener) {
            this.tasks = tasks;
            this.listener = listener;

        }

        private Runnable pollTask() {
            Runnable task;
            synchronized (tasks) {
                try {
                    task = tasks.poll();
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return task;
        }

        void drain() {
            try {
                final long startTime = SystemClock.uptimeMillis();
                for (; ; ) {
                    Runnable task = pollTask();
                    if (task == null) {
                        // Polling again under the lock closes a gap: a task offered after the
                        // first poll would otherwise see draining still true and never get a
                        // drain. enqueue reads the flag under the same lock.
                        synchronized (tasks) {
                            task = pollTask();
                            if (task == null) {
                                draining = false;
                                return;
                            }
                        }
                    }
                    task.run();

                    // The slice is checked after each task, so a long task always finishes. With
                    // 16 ms slices and 10 ms tasks, two tasks run before another drain is
                    // scheduled.
                    if (SystemClock.uptimeMillis() - startTime
                            >= timeSliceMillis) {
                        if (listener != null) listener.scheduleDrain();
                        break;
                    }
                }
            } catch (Throwable e) {
                // Resetting the flag lets the next enqueue schedule a new drain for the tasks left
                // behind.
                draining = false;
                throw e;
            }
            // Time slice used up while tasks remain; stay marked as draining.
            draining = true;
        }

        void enqueue(Task task) {
            synchronized (tasks) {
                tasks.offer(task);
                task.attachQueue(tasks);
                if (!draining) {
                    draining = true;
                    if (listener != null) listener.scheduleDrain();
                }
            }
        }

        void clearTasks() {
            synchronized (tasks) {
                tasks.clear();
                listener = null;
            }
        }
    }
}
