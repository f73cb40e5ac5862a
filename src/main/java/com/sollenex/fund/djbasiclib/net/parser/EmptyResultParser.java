package com.sollenex.fund.djbasiclib.net.parser;

import com.sollenex.fund.djbasiclib.model.RequestResult;

/**
 * For calls whose reply carries nothing to read: a reply that is no error means the call was done.
 */
public class EmptyResultParser implements Parser<RequestResult> {
    @Override
    public RequestResult parse(String body) {
        RequestResult result = new RequestResult();
        result.success = true;
        return result;
    }
}
