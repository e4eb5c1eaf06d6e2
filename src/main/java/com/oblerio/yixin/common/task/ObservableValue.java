/*
 * Holds one fixed value as a Task: getInput returns the constructor's value, and onResult passes
 * each result to the callback when one is given.
 */
package com.oblerio.yixin.common.task;

/**
 * A task that represents a simple value.
 */
public abstract class ObservableValue<SimpleAttachment> extends Task<SimpleAttachment,SimpleAttachment> {

	private SimpleAttachment value;
	private Callback<SimpleAttachment> listener;

	public ObservableValue(SimpleAttachment input,Callback<SimpleAttachment> l) {
		value = input;
		listener = l;
	}

	@Override
	public SimpleAttachment getInput() {
		return value;
	}

	@Override
	public void onResult(SimpleAttachment result) {
		if(listener != null){
			listener.accept(result);
		}
	}
}
