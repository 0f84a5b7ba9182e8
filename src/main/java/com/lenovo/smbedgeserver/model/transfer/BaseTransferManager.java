package com.lenovo.smbedgeserver.model.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the transfer queues: the list of queued elements (its monitor also guards the list and
 * wakes the queue's dispatcher), how many may run at once, and the listeners told when the queue
 * changes or an element ends.
 */
public abstract class BaseTransferManager<T extends BaseTransferElement> {
    protected final List<T> transferList = new ArrayList<>();
    /**
     * True for the automatic backup queues, false for the queues the user fills.
     */
    protected final boolean isBackup;
    private int concurrent;
    private final List<OnTransferListener<T>> listeners = new CopyOnWriteArrayList<>();

    public interface OnTransferListener<T> {
        void onTransferCount(int count);

        void onTransferComplete(T element);
    }

    protected BaseTransferManager(boolean isBackup) {
        this(isBackup, 1);
    }

    protected BaseTransferManager(boolean isBackup, int concurrent) {
        this.isBackup = isBackup;
        this.concurrent = concurrent;
    }

    public int getConcurrent() {
        return concurrent;
    }

    public void setConcurrent(int concurrent) {
        this.concurrent = concurrent;
    }

    public void addOnTransferListener(OnTransferListener<T> listener) {
        listeners.add(listener);
    }

    public void removeOnTransferListener(OnTransferListener<T> listener) {
        listeners.remove(listener);
    }

    protected void notifyTransferCount() {
        int count;
        synchronized (transferList) {
            count = transferList.size();
        }
        for (OnTransferListener<T> listener : listeners) {
            listener.onTransferCount(count);
        }
    }

    protected void notifyTransferComplete(T element) {
        for (OnTransferListener<T> listener : listeners) {
            listener.onTransferComplete(element);
        }
    }

    public abstract int enqueue(T element);

    public abstract T findElement(String srcPath);

    public abstract boolean pause(String srcPath);

    public abstract boolean pause();

    public abstract boolean resume(String srcPath);

    public abstract boolean resume();

    public abstract int cancel(String srcPath);

    public abstract boolean cancel();

    public abstract boolean retry();

    public abstract boolean clear();

    public abstract List<T> getTransferList();

    public abstract void onDestroy();
}
