package com.synotor.sdk.handler;

class PrimaryQueueNotifier implements DualQueueHandler.TaskQueue.DrainListener {
    final DualQueueHandler notifier;

    PrimaryQueueNotifier(DualQueueHandler notifier) {
        this.notifier = notifier;
    }

    @Override
    public void scheduleDrain() {
        // Asks the handler to drain the primary queue; the code must match its case.
        DualQueueHandler.dispatchWhat(notifier, 269488144);
    }
}
