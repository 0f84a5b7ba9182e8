/*
 * The singleton keeps a listener list and at most one receive thread, which startReceive and
 * stopReceive guard under the instance lock. receive loops: it reads the current login session,
 * posts a sub request with a 60-second client, then passes every event object in the reply to
 * dispatch, which calls each listener. Any failure is logged and retried after five seconds. The
 * loop ends when the session is gone or the thread is interrupted.
 */
package com.lenovo.smbedgeserver.model;

import com.lenovo.smbedgeserver.http.HttpRequest;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's events (EventMsgType) for the screens that listen. A receive thread long-polls
 * the device, POST /oneapi/v1/event/sub with method "sub", whose reply is
 * {"result":true,"data":[{"type":int, ...}, ...]} (empty when nothing happened in the wait), and
 * hands each event to the listeners. It runs while a device session exists.
 */
public class EventMsgManager {
    private static final String TAG = EventMsgManager.class.getSimpleName();
    private static final int POLL_TIMEOUT = 60 * 1000;
    private static final long RETRY_DELAY = 5000;
    private static final EventMsgManager INSTANCE = new EventMsgManager();
    /**
     * Copy-on-write, so listeners may be added or removed from another thread, or from inside a
     * callback, while dispatch iterates over a snapshot.
     */
    private final List<OnEventMsgListener> listeners = new CopyOnWriteArrayList<>();
    private Thread receiveThread;

    public interface OnEventMsgListener {
        void onEventAction(int eventType);

        /**
         * @param obj the whole event, e.g. {"type":4,"progress":50,"status":1}
         */
        void onEventAction(int eventType, JSONObject obj);

        void onEventMsg(JSONObject jsonObject);
    }

    public static EventMsgManager getInstance() {
        return INSTANCE;
    }

    public void addOnEventMsgListener(OnEventMsgListener listener) {
        // The contains check keeps a listener from being registered twice and so called twice per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnEventMsgListener(OnEventMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the receive thread, unless it runs already.
     */
    public synchronized void startReceive() {
        if (receiveThread != null && receiveThread.isAlive()) {
            return;
        }
        // A new thread replaces one that has finished, for example after the session ended and
        // receive returned.
        receiveThread = new Thread(this::receive, TAG);
        receiveThread.start();
    }

    public synchronized void stopReceive() {
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
    }

    private void receive() {
        HttpRequest httpRequest = new HttpRequest(POLL_TIMEOUT);
        while (!Thread.currentThread().isInterrupted()) {
            // Read on every round, so a logout or a new session takes effect on the next poll.
            LoginSession session = LoginManage.getInstance().getLoginSession();
            if (session == null || session.getSession() == null) {
                return;
            }
            String url = session.getUrl() + "/oneapi/v1/event/sub";
            Object response = httpRequest.postSync(url, new RequestBody("sub", session.getSession(), new HashMap<>()));
            try {
                // String.valueOf turns a null response into "null", which does not parse as an
                // object and so falls into the retry path.
                JSONObject json = new JSONObject(String.valueOf(response));
                if (!json.getBoolean("result")) {
                    // Throwing here routes a device-side error through the same log-and-wait path
                    // as a transport failure.
                    throw new IllegalStateException(json.optString("error"));
                }
                JSONArray events = json.getJSONArray("data");
                for (int i = 0; i < events.length(); i++) {
                    dispatch(events.getJSONObject(i));
                }
            } catch (Exception e) {
                LogUtils.p(EliLogLevel.ERROR, TAG, "receive failed: " + e);
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void dispatch(JSONObject event) {
        // An event without a type is dispatched with -1.
        int type = event.optInt("type", -1);
        for (OnEventMsgListener listener : listeners) {
            // Every listener gets each event three times in a row: as type only, as type with the
            // object, and as the object only.
            listener.onEventAction(type);
            listener.onEventAction(type, event);
            listener.onEventMsg(event);
        }
    }
}
