package com.mitator.signstandardsdk.http.bean;

/**
 * The risk disclosure content of an order (ttd-fund-order/contract/risk/content); the screens
 * that receive it read none of its fields.
 */
public class RevealBookEntity {
}
