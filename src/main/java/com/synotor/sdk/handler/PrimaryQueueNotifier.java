/*
 * Asks the handler to drain its primary queue by sending the message code handleMessage maps to
 * it.
 */
package com.synotor.sdk.handler;

class PrimaryQueueNotifier implements DualQueueHandler.TaskQueue.DrainListener {
    final DualQueueHandler handler;

    PrimaryQueueNotifier(DualQueueHandler handler) {
        this.handler = handler;
    }

    @Override
    public void scheduleDrain() {
        DualQueueHandler.dispatchWhat(handler, 269488144);
    }
}
