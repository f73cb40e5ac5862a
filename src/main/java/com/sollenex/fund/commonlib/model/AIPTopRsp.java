package com.sollenex.fund.commonlib.model;

/**
 * Reply of the automatic investment summary request; the pages keep it as a whole.
 */
public class AIPTopRsp {
}
