package com.android.dazhihui.view.login;

/**
 * The account data that RegisterApi.registerAccount submits.
 */
public class AccountModel {
}
