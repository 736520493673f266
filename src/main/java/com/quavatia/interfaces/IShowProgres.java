/*
 * Callback to show progress, with a string selecting the message type.
 */
package com.quavatia.interfaces;

public interface IShowProgres {
	public void showProgress(String msgType);
}
