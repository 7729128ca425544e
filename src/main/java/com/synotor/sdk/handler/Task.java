package com.synotor.sdk.handler;

import java.util.Queue;

/**
 * A unit of work posted to a DualQueueHandler. The queue it is offered to is attached to it when
 * it is enqueued.
 */
abstract class Task implements Runnable {

    private Queue<Task> queue;

    void attachQueue(Queue<Task> queue) {
        this.queue = queue;
    }
}
