/*
 * Stand-in for the OASIS publishing SDK, which is not rebuilt here: a signed-in user.
 */
package com.oasis.sdk.base.entity;

public class UserInfo {
	private final String uid;
	private final String token;
	private final String operation;

	public UserInfo(String uid, String token, String operation) {
		this.uid = uid;
		this.token = token;
		this.operation = operation;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getOperation() {
		return operation;
	}
}
