/*
 * Asks the handler to drain its secondary queue by sending the message code that handleMessage
 * maps to it.
 */
package com.synotor.sdk.handler;

class SecondaryQueueNotifier
        implements DualQueueHandler.TaskQueue.DrainListener {
    final DualQueueHandler handler;

    SecondaryQueueNotifier(DualQueueHandler handler) {
        this.handler = handler;
    }

    @Override
    public void scheduleDrain() {
        DualQueueHandler.dispatchWhat(handler, 538976288);
    }
}
