/*
 * Describes one call between a web page and native code: an id, a method name, a parameter string,
 * a result code and the host that answers it. Only the id, name, params and result code go into a
 * Parcel, so a copy read back has a null responder.
 */
package com.sollenex.gear.common.js;

import android.os.Parcel;
import android.os.Parcelable;

public class H5Event implements Parcelable {

    private static int idCounter;

    /**
     * Ids cycle through 0..9999: the first call returns 1, and the call that would reach 10000
     * resets the counter and returns 0. synchronized serializes the increment across threads.
     */
    public static synchronized int generateId() {
        idCounter++;
        if (idCounter == 10000) {
            idCounter = 0;
        }
        return idCounter;
    }

    private int eventId;

    private String methodName;

    private String params;

    private int resultCode = -1;

    private JsBridgeHost responder; // 负责响应事件

    public H5Event() {
        this.eventId = generateId();
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public JsBridgeHost getResponder() {
        return responder;
    }

    public void setResponder(JsBridgeHost responder) {
        this.responder = responder;
    }

    @Override
    public String toString() {
        return String.format("H5Event[%d:%s:%s]", eventId,
                methodName == null ? "" : methodName,
                params == null ? "" : params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventId);
        dest.writeString(this.methodName);
        dest.writeString(this.params);
        dest.writeInt(this.resultCode);
    }

    public static final Creator<H5Event> CREATOR = new Creator() {
        public H5Event readFromParcel(Parcel src) {
            int eventId = src.readInt();
            // Uses the private constructor so a read event keeps the id it was sent with and does
            // not take a new one from the counter.
            H5Event event = new H5Event(eventId);
            event.methodName = src.readString();
            event.params = src.readString();
            event.resultCode = src.readInt();
            return event;
        }

        public H5Event[] createArray(int size) {
            return new H5Event[size];
        }

        // The Creator is raw-typed, so these Object-returning overrides forward to the typed
        // helpers above.
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    private H5Event(int eventId) {
        this.eventId = eventId;
    }
}
