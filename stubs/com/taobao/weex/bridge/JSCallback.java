/*
 * Only invoke is declared here, while Weex's own JSCallback also declares invokeAndKeepAlive for a
 * callback that can be invoked more than once.
 */
package com.taobao.weex.bridge;

/**
 * Stand-in for the host runtime's result channel back to JavaScript; the host supplies it.
 */
public interface JSCallback {
	void invoke(Object data);
}
