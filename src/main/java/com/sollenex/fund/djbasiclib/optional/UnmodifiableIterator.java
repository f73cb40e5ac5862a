package com.sollenex.fund.djbasiclib.optional;

import java.util.Iterator;

/**
 * Base for iterators that never support removal. remove is final, so subclasses cannot turn
 * removal on.
 */
public abstract class UnmodifiableIterator<E> implements Iterator<E> {
  /** Constructor for use by subclasses. */
  protected UnmodifiableIterator() {}

  /**
   * Guaranteed to throw an exception and leave the underlying data unmodified.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
