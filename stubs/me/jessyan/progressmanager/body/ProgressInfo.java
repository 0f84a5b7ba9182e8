package me.jessyan.progressmanager.body;

/**
 * Stand-in for ProgressManager's ProgressInfo: how far a transfer is, and how fast it goes.
 */
public class ProgressInfo {

    private final long id;
    private long currentBytes;
    private long contentLength;
    private long speed;
    private boolean finish;

    public ProgressInfo(long id) {
        this.id = id;
    }

    void update(long currentBytes, long contentLength, long speed, boolean finish) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.speed = speed;
        this.finish = finish;
    }

    public long getId() {
        return id;
    }

    /** Percent done, 0 while the length is unknown; 100 once finished. */
    public int getPercent() {
        if (finish) {
            return 100;
        }
        return contentLength <= 0 ? 0 : (int) (currentBytes * 100 / contentLength);
    }

    /** Bytes per second since the last report. */
    public long getSpeed() {
        return speed;
    }

    public boolean isFinish() {
        return finish;
    }
}
