package in.ubee.api.private_;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs posted tasks on one dedicated HandlerThread. start creates the thread and its Handler; the
 * post methods silently drop tasks until start has run and again after quit, because each checks
 * the started flag. getHandler returns null, and getLooper throws, before the first start.
 */
public final class BackgroundWorker {
    private Handler handler;
    private HandlerThread thread;
    private boolean started;
    private String threadName;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    public BackgroundWorker(String threadName, Thread.UncaughtExceptionHandler handler) {
        this.threadName = threadName;
        this.exceptionHandler = handler;
    }

    /**
     * Repeated calls do nothing while started. The Handler is bound to the new thread's Looper,
     * and getLooper waits until that thread is running, so posted tasks run on it.
     */
    public void start() {
        if (!this.started ) {
            this.thread = new HandlerThread(this.threadName);
            this.thread.start();

            this.handler = new Handler(this.thread.getLooper());
            if (this.exceptionHandler != null) {
                this.thread.setUncaughtExceptionHandler(this.exceptionHandler);
            }
            this.started = true;
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    public Looper getLooper() {
        return this.handler.getLooper();
    }

    public void postAtFront(Runnable r) {
        if (this.started) {
            this.handler.postAtFrontOfQueue(r);
        }
    }

    public void post(Runnable r) {
        if (this.started) {
            this.handler.post(r);
        }
    }

    public void postDelayed(Runnable r, long delay, TimeUnit timeUnit) {
        if (this.started) {
            // Other units are converted to milliseconds, e.g. 2 SECONDS becomes 2000 for
            // Handler.postDelayed.
            long delayInMillis = delay;
            if (timeUnit != TimeUnit.MILLISECONDS) {
                delayInMillis = timeUnit.toMillis(delay);
            }
            this.handler.postDelayed(r, delayInMillis);
        }
    }

    /**
     * Clearing started first turns later posts into no-ops. A later start creates a fresh thread
     * and handler.
     */
    public void quit() {
        if (this.started) {
            this.started = false;
            this.thread.quit();
        }
    }
}
