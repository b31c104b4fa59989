/*
 * Runs on the main looper after FailureRunnable posts it, and reports onAdFailed with the section
 * name and slot.
 */
package ad.config;

class FailureNotifyRunnable implements Runnable {

    final FailureRunnable failureRunnable;

    FailureNotifyRunnable(FailureRunnable failureRunnable) {
        this.failureRunnable = failureRunnable;
    }

    @Override
    public void run() {
        failureRunnable.listener.onAdFailed(failureRunnable.section.getName(), failureRunnable.slotIndex);
    }
}
