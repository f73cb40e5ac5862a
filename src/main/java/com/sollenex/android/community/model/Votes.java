package com.sollenex.android.community.model;

/**
 * One option of a PK vote (PKInfo.vote_option).
 */
public class Votes {
}
