/*
 * Generic abstract base whose subclasses share a public Provider reference.
 */
package model;

public abstract class Holder<T> {
  public Provider provider;
}
