package app.launcher;

/**
 * The builder of sign-in options. SignInOptions' static set-up makes one and keeps nothing of it:
 * every option keeps its default.
 */
final class SignInStaticInit {
}
