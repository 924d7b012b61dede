/*
 * Notified by CommandCenter before and after each command invocation.
 */
package org.dradeza;

/**
 * request observer.
 */
public interface CommandObserver {

	public void onRequest(String uri, Object[] params);

	public void onResponse(String uri, Object response);
}
