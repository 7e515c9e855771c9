// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a task that is
// already complete; listeners are called on the main looper, as the real Task does by default.
package com.google.android.gms.tasks;

import standin.Delivery;

public class Task<TResult> {

    private final boolean successful;

    /**
     * Always already complete here; the SDK's Task can still be pending.
     */
    public Task(boolean successful) {
        this.successful = successful;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        Delivery.post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
