package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's hmf Task (the HMS SDK is not served here): a task that is already complete,
 * with either a result or an exception. A listener runs at once when it is added, and only the one
 * that matches the outcome runs.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
