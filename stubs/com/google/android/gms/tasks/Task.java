// Stand-in for Play services' com.google.android.gms.tasks.Task (play-services-tasks is served only as an AAR):
// the members the SDK calls. A task completes once, through its TaskCompletionSource; listeners run on the
// thread that completes it, or at once when it is already complete (on the given executor where one is passed).
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    final CountDownLatch done = new CountDownLatch(1);
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    void finish(TResult value, Exception error) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        done.countDown();
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    private void whenComplete(Runnable runnable) {
        synchronized (lock) {
            if (!complete) {
                pending.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            // There is no cancellation in this stub, so any complete task without an exception
            // counts as successful.
            return complete && exception == null;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                // The library throws RuntimeExecutionException, a RuntimeException subclass; this
                // stub throws a plain RuntimeException, so a catch of the subclass misses it.
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        Exception error = getException();
        if (exceptionType.isInstance(error)) {
            throw exceptionType.cast(error);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // With no executor, this listener and the success listener run on the thread that
        // completes the task, or on the calling thread if it is already complete; the library runs
        // them on the main thread.
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        whenComplete(() -> executor.execute(() -> listener.onComplete(this)));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    /** Runs the continuation on the executor once this task completes; the returned task follows the task it gives. */
    public <R> Task<R> continueWithTask(Executor executor, Continuation<TResult, Task<R>> continuation) {
        TaskCompletionSource<R> next = new TaskCompletionSource<>();
        whenComplete(() -> executor.execute(() -> {
            try {
                Task<R> then = continuation.then(this);
                then.addOnCompleteListener(t -> {
                    if (t.isSuccessful()) {
                        next.setResult(t.getResult());
                    } else {
                        next.setException(t.getException());
                    }
                });
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next.getTask();
    }
}
