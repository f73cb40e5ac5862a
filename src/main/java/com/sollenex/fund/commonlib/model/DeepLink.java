package com.sollenex.fund.commonlib.model;

/**
 * Body of the deep link open request (GeneralApi.openDeepLink), serialized as JSON by Gson. The
 * code names no fields of it.
 */
public class DeepLink {
}
