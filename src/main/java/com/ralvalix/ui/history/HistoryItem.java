/*
 * One saved account for the login history list: a username and its password.
 */
package com.ralvalix.ui.history;

/**
 * 登录历史列表中的一个账号
 */
public class HistoryItem {
    public String username;
    public String password;
}
