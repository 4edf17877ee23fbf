package app.launcher;

/**
 * A location API that EmptyLocationHelper stands for; no file calls one of its operations.
 */
public interface SecondaryLocationApi {
}
