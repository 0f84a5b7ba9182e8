package com.lenovo.smbedgeserver.model.transfer;

import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A transfer queue of the user's uploads or downloads (UploadManager, DownloadManager). A
 * dispatcher thread starts WAIT elements while fewer than getConcurrent() run. Pausing or
 * cancelling a running element stops its work; until that work has ended the element keeps the
 * state the queue gave it, and is not started twice. A finished element leaves the queue; a
 * paused or failed one stays until it is continued, retried, cleared or cancelled.
 */
public abstract class QueuedTransferManager<T extends BaseTransferElement> extends BaseTransferManager<T> {
    private final Map<T, Work> works = new HashMap<>();
    private final Map<T, TransferState> stopped = new HashMap<>();
    private final Thread dispatcher;
    private volatile boolean isRunning = true;

    protected interface Work {
        void stop();
    }

    protected QueuedTransferManager(String name, int concurrent) {
        super(false, concurrent);
        dispatcher = new Thread(this::dispatch, name);
        dispatcher.start();
    }

    /**
     * Starts the element's transfer off the caller's thread. Its end, however it ends, must come
     * to workEnded.
     */
    protected abstract Work startWork(T element, LoginSession session);

    /**
     * A transfer that completed, after it left the queue.
     */
    protected abstract void onComplete(T element);

    /**
     * Queues the session user's unfinished transfers of the history.
     */
    protected abstract void initRecord();

    private void dispatch() {
        synchronized (transferList) {
            while (isRunning) {
                LoginSession session = LoginManage.getInstance().getLoginSession();
                for (T element : transferList) {
                    if (works.size() >= getConcurrent() || session == null) {
                        break;
                    }
                    if (element.getState() == TransferState.WAIT && !works.containsKey(element)) {
                        element.setState(TransferState.START);
                        works.put(element, startWork(element, session));
                    }
                }
                try {
                    transferList.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    protected void workEnded(T element) {
        boolean complete;
        synchronized (transferList) {
            works.remove(element);
            TransferState state = stopped.remove(element);
            if (state != null) {
                element.setState(state);
            }
            element.setTime(System.currentTimeMillis());
            complete = state == null && element.getState() == TransferState.COMPLETE && transferList.remove(element);
            transferList.notifyAll();
        }
        if (complete) {
            onComplete(element);
            notifyTransferComplete(element);
            notifyTransferCount();
        }
    }

    /**
     * Gives the element a state, stopping its work when asked; called with the list locked.
     */
    private void setState(T element, TransferState state, boolean stop) {
        Work work = works.get(element);
        if (work != null && (stop || stopped.containsKey(element))) {
            if (!stopped.containsKey(element)) {
                work.stop();
            }
            stopped.put(element, state);
        }
        element.setState(state);
    }

    private void changed() {
        transferList.notifyAll();
        notifyTransferCount();
    }

    protected boolean pause(T element) {
        if (element == null) {
            return false;
        }
        synchronized (transferList) {
            setState(element, TransferState.PAUSE, true);
            changed();
        }
        return true;
    }

    protected boolean resume(T element) {
        if (element == null) {
            return false;
        }
        synchronized (transferList) {
            if (element.getState() != TransferState.START || stopped.containsKey(element)) {
                setState(element, TransferState.WAIT, false);
            }
            changed();
        }
        return true;
    }

    protected int cancel(T element) {
        if (element == null) {
            return -1;
        }
        synchronized (transferList) {
            setState(element, TransferState.PAUSE, true);
            transferList.remove(element);
            changed();
        }
        return element.hashCode();
    }

    @Override
    public int enqueue(T element) {
        synchronized (transferList) {
            transferList.add(element);
            changed();
        }
        return element.hashCode();
    }

    @Override
    public T findElement(String srcPath) {
        synchronized (transferList) {
            for (T element : transferList) {
                if (element.getSrcPath().equals(srcPath)) {
                    return element;
                }
            }
        }
        return null;
    }

    @Override
    public boolean pause(String srcPath) {
        return pause(findElement(srcPath));
    }

    @Override
    public boolean resume(String srcPath) {
        return resume(findElement(srcPath));
    }

    @Override
    public int cancel(String srcPath) {
        return cancel(findElement(srcPath));
    }

    @Override
    public boolean pause() {
        synchronized (transferList) {
            for (T element : transferList) {
                setState(element, TransferState.PAUSE, true);
            }
            changed();
        }
        return true;
    }

    /**
     * Every element that does not run waits again. An empty queue is filled from the history.
     */
    @Override
    public boolean resume() {
        synchronized (transferList) {
            for (T element : transferList) {
                if (element.getState() != TransferState.START || stopped.containsKey(element)) {
                    setState(element, TransferState.WAIT, false);
                }
            }
            changed();
            if (transferList.isEmpty()) {
                initRecord();
            }
        }
        return true;
    }

    @Override
    public boolean retry() {
        synchronized (transferList) {
            for (T element : transferList) {
                if (element.getState() == TransferState.FAILED) {
                    element.setState(TransferState.WAIT);
                }
            }
            changed();
        }
        return true;
    }

    @Override
    public boolean clear() {
        synchronized (transferList) {
            transferList.removeIf(element -> element.getState() == TransferState.FAILED);
            changed();
        }
        return true;
    }

    @Override
    public boolean cancel() {
        synchronized (transferList) {
            for (T element : transferList) {
                setState(element, TransferState.PAUSE, true);
            }
            transferList.clear();
            changed();
        }
        return true;
    }

    /**
     * Adds elements not queued yet, e.g. those read back from the history.
     */
    protected void enqueueNew(List<T> elements) {
        synchronized (transferList) {
            for (T element : elements) {
                if (findElement(element.getSrcPath()) == null) {
                    transferList.add(element);
                }
            }
            changed();
        }
    }

    @Override
    public List<T> getTransferList() {
        synchronized (transferList) {
            return new ArrayList<>(transferList);
        }
    }

    /**
     * Stops the queue; what ran stays paused.
     */
    @Override
    public void onDestroy() {
        isRunning = false;
        pause();
        dispatcher.interrupt();
    }
}
