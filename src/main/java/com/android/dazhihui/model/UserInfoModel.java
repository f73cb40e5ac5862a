package com.android.dazhihui.model;

/**
 * The user's info handed to UserSession.LoginCallback.onSuccess.
 */
public class UserInfoModel {
}
