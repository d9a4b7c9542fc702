/*
 * Stand-in for the OASIS publishing SDK, which is not rebuilt here: a page of Facebook friends.
 */
package com.oasis.sdk.base.entity;

import java.io.Serializable;

public class FBPageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
