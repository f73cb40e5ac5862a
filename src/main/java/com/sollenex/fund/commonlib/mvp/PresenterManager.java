package com.sollenex.fund.commonlib.mvp;

import com.sollenex.fund.commonlib.bus.BusEvent;
import com.sollenex.fund.commonlib.bus.BusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the presenters that a page attaches and hands them out by their view interface.
 */
public class PresenterManager {

    private static final Map<Class<?>, IPresenter> PRESENTERS = new HashMap<>();
    private static final Map<Object, List<IPresenter>> OWNED = new HashMap<>();
    private static final List<BusListener> LISTENERS = new ArrayList<>();

    /** listener receives every event that the presenters send until unregister(listener). */
    public static synchronized void register(BusListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static synchronized void unregister(BusListener listener) {
        LISTENERS.remove(listener);
    }

    /** Hands event to each registered listener, on the caller's thread. */
    public static void post(BusEvent event) {
        List<BusListener> listeners;
        synchronized (PresenterManager.class) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (BusListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * Registers presenter under every interface extending IPresenter that it implements, owned by
     * owner until detach(owner).
     */
    public static synchronized void attach(Object owner, IPresenter presenter) {
        for (Class<?> c = presenter.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i != IPresenter.class && IPresenter.class.isAssignableFrom(i)) {
                    PRESENTERS.put(i, presenter);
                }
            }
        }
        List<IPresenter> list = OWNED.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            OWNED.put(owner, list);
        }
        list.add(presenter);
    }

    /** Drops every presenter that owner attached. */
    public static synchronized void detach(Object owner) {
        List<IPresenter> list = OWNED.remove(owner);
        if (list == null) {
            return;
        }
        Iterator<IPresenter> it = PRESENTERS.values().iterator();
        while (it.hasNext()) {
            if (list.contains(it.next())) {
                it.remove();
            }
        }
    }

    /** The presenter attached under the view interface type, or null when none is. */
    protected static synchronized IPresenter getPresenter(Class<? extends IPresenter> type) {
        return PRESENTERS.get(type);
    }
}
