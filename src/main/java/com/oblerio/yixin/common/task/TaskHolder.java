package com.oblerio.yixin.common.task;

/**
 * Assemble the input and output data type.
 *
 * @param <I> : the type of input data
 * @param <O> : the type of output data
 */
public class TaskHolder<I, O> {
    public I input;
    public O output;

    public TaskHolder(I input) {
        this.input = input;
    }
}
