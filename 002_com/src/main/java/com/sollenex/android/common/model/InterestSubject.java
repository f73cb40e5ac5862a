package com.sollenex.android.common.model;

public class InterestSubject {
}
