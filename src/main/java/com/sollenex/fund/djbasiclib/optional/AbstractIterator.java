/*
 * Base for read-only iterators in which a subclass produces elements one at a time in computeNext
 * and calls endOfData when none remain. hasNext computes one element ahead and holds it as READY.
 * next hands that element out and resets to NOT_READY, so each element is computed once.
 */
package com.sollenex.fund.djbasiclib.optional;

import java.util.NoSuchElementException;

public abstract class AbstractIterator<T> extends UnmodifiableIterator<T> {
  private State state = State.NOT_READY;
  private T nextValue;

  protected AbstractIterator() {
  }

  private enum State { READY, NOT_READY, DONE, FAILED; }

  protected abstract T computeNext();

  protected final T endOfData() {
    state = State.DONE;
    return null;
  }

  @Override public final boolean hasNext() {
    Checks.checkState(state != State.FAILED);
    switch (state) {
      case DONE:
        return false;
      case READY:
        return true;
      default:
    }
    return tryToComputeNext();
  }

  private boolean tryToComputeNext() {
    // The state stays FAILED if computeNext throws, so later hasNext calls fail the state check.
    state = State.FAILED; // temporary pessimism
    nextValue = computeNext();
    if (state != State.DONE) {
      state = State.READY;
      return true;
    }
    return false;
  }

  @Override public final T next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    state = State.NOT_READY;
    T result = nextValue;
    nextValue = null;
    return result;
  }

}
