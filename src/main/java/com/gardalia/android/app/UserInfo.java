/*
 * Plain holder of a user name and password, both set at construction, where only the name can be
 * changed later; the account balance starts at 0 and is only written here.
 */
package com.gardalia.android.app;

/**
 * The credentials of the user, as saved by SettingsSQLHelper.
 */
public class UserInfo {
	private String userName;
	private String userPassword;
	private double accountBalance = 0;

	public UserInfo(String userName, String userPassword) {
		this.userName = userName;
		this.userPassword = userPassword;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setAccountBalance(double accountBalance) {
		this.accountBalance = accountBalance;
	}
}
