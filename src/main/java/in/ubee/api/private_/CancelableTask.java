/*
 * Runnable base whose run() calls the subclass's execute() unless cancel() came first, and which
 * records its construction time.
 */
package in.ubee.api.private_;

public abstract class CancelableTask implements Runnable {
    private long creationTime;
    private boolean cancelled;

    public CancelableTask() {
        this.creationTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Checked only once, so cancelling during execute() does not stop it.
        if (!cancelled) {
            execute();
        }
    }

    public abstract void execute();

    public void cancel() {
        cancelled = true;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
