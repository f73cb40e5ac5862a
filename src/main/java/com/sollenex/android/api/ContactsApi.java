package com.sollenex.android.api;

import com.android.volley.Request;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.model.parser.UserParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone contacts calls of the older screens (package view): the upload of the address book,
 * its deletion, the bound phone number and the people found through it. "/account/unbind_telephone"
 * is the newer AccountApi's; the "/contacts/..." paths are taken from the calls' names.
 */
public final class ContactsApi {
    private final SnowBallApiCalls calls;

    ContactsApi(SnowBallApiCalls calls) {
        this.calls = calls;
    }

    /**
     * Uploads the address book: each entry a JSON text {"name", "phone"}.
     */
    public Boolean uploadContacts(String deviceId, List<String> contacts) throws ApiException {
        JSONArray list = new JSONArray();
        try {
            for (String contact : contacts) {
                list.put(new JSONObject(contact));
            }
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/contacts/upload.json"),
                SnowBallApiCalls.body("device_id", deviceId, "contacts", list)));
    }

    public Boolean deleteContacts() throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/contacts/delete.json"), null));
    }

    public Boolean unbindPhone() throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/account/unbind_telephone"), null));
    }

    /**
     * The users under the key of an answer (or the answer itself when it is a list).
     */
    static DataRequest.ResponseParser<Group<User>> usersParser(final String key) {
        return new DataRequest.ResponseParser<Group<User>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Group<User> parse(String text) throws JSONException {
                Object answer = new org.json.JSONTokener(text).nextValue();
                JSONArray items = answer instanceof JSONArray ? (JSONArray) answer
                        : ((JSONObject) answer).optJSONArray(key);
                return items == null ? new Group<User>() : new UserParser().parse(items);
            }
        };
    }
}
