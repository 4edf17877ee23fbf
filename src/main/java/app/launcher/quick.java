/*
 * Holds one mutable public int that the constructor sets.
 */
package app.launcher;

public final class quick {
  public int value;

  public quick(int value) {
    this.value = value;
  }

}
