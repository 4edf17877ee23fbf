/*
 * Empty package-private abstract base that extends AbstractQueue and adds no members.
 */
package app.launcher;

import java.util.AbstractQueue;

abstract class AbstractBoundedQueue<E> extends AbstractQueue<E> {}
