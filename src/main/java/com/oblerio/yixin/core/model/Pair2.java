/*
 * A mutable generic holder for two values of independent types, read and replaced through getters
 * and setters.
 */
package com.oblerio.yixin.core.model;

public class Pair2<S, T> {

    private S first;
    private T second;

    /**
     * Leaves both values null until the setters run.
     */
    public Pair2() {
    }

    public Pair2(S first, T second) {
        this.first = first;
        this.second = second;
    }

    public S getFirst() {
        return first;
    }

    public void setFirst(S first) {
        this.first = first;
    }

    public T getSecond() {
        return second;
    }

    public void setSecond(T second) {
        this.second = second;
    }
}
