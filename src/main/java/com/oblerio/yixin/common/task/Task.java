package com.oblerio.yixin.common.task;

/**
 * getInput() supplies the input data, execute2() processes it on the worker thread,
 * and onResult() receives the output on the handler's thread.<br/>
 * InType: the input-data type<br/>
 * OutType: the output-data type
 */
public abstract class Task<InType, OutType> {
    public abstract void onResult(OutType output);

    public abstract InType getInput();

    public abstract OutType execute2(InType input);
}
