package com.sollenex.fund.commonlib.model;

/**
 * Reply to a request for a verification code (SMS or voice). The pages that ask for one only
 * start their countdown on it and read none of its fields.
 */
public class VeriCode {
}
