package callback;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener of activity results that can hold further listeners: the host's registry hands each
 * result, and the end of the host (onReset), on to every listener added to it. A listener added
 * twice is held once, so a channel that registers on every attempt hears each result once.
 */
public class ResultListenerRegistry {
    private final CopyOnWriteArrayList<ResultListenerRegistry> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ResultListenerRegistry listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(ResultListenerRegistry listener) {
        listeners.remove(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ResultListenerRegistry listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The host is gone: its activity was destroyed.
     */
    public void onReset() {
        for (ResultListenerRegistry listener : listeners) {
            listener.onReset();
        }
    }
}
