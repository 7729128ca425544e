package com.synotor.sdk.handler;

class SecondaryQueueNotifier
        implements DualQueueHandler.TaskQueue.DrainListener {
    final DualQueueHandler notifier;

    SecondaryQueueNotifier(DualQueueHandler notifier) {
        this.notifier = notifier;
    }

    @Override
    public void scheduleDrain() {
        // Asks the handler to drain the secondary queue; the code must match its case.
        DualQueueHandler.dispatchWhat(notifier, 538976288);
    }
}
