/*
 * Callbacks mirroring the three result stages of an asynchronous task.
 */
package com.quatevia.client.listener;

public interface IAsyncTaskListener<Progress, Result> {
	public void onCancelled();
	
	public void onProgressUpdate(Progress... values);
	
	public void onPostExecute(Result result);
}
