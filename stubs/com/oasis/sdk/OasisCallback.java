/*
 * Stand-in for the OASIS publishing SDK, which is not rebuilt here: the SDK's answer channel.
 */
package com.oasis.sdk;

public interface OasisCallback {
	void success(String result);
}
