/*
 * An abstract generic class over Outcome types that has no members.
 */
package app.launcher;

public abstract class ResultHolder2<R extends Outcome> {

}
