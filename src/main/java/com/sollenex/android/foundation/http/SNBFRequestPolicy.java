package com.sollenex.android.foundation.http;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-request settings: the queue priority, an optional timeout and the filters (retry, cache ...)
 * applied to the request before it is queued.
 */
public class SNBFRequestPolicy {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /**
     * Something a policy applies to a request before it is queued.
     */
    public interface Filter {
        void apply(Request<?> request);
    }

    private Priority priority = Priority.NORMAL;
    private TimeoutPolicy timeoutPolicy;
    private final List<Filter> filters = new ArrayList<>();
    private boolean enabled = true;

    /**
     * A disabled policy leaves the request as it is: no timeout, no filters.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    public TimeoutPolicy getTimeoutPolicy() {
        return timeoutPolicy;
    }

    public void setTimeoutPolicy(TimeoutPolicy timeoutPolicy) {
        this.timeoutPolicy = timeoutPolicy;
    }

    public void addFilter(Filter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void addInterceptor(Filter interceptor) {
        addFilter(interceptor);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * The timeout goes first, so a retry filter keeps the timeout it finds.
     */
    public void applyTo(Request<?> request) {
        if (!enabled) {
            return;
        }
        if (timeoutPolicy != null) {
            timeoutPolicy.apply(request);
        }
        for (Filter filter : filters) {
            filter.apply(request);
        }
    }

    public Request.Priority toVolleyPriority() {
        switch (priority) {
            case LOW:
                return Request.Priority.LOW;
            case HIGH:
                return Request.Priority.HIGH;
            case IMMEDIATE:
                return Request.Priority.IMMEDIATE;
            default:
                return Request.Priority.NORMAL;
        }
    }
}
