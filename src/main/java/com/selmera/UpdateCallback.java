/*
 * Declares a single callback, downloadFinished, that passes a path string to its implementor.
 */
package com.selmera;

public interface UpdateCallback {
	public abstract void downloadFinished(String path);
}
