package app.launcher;

/**
 * One broadcast receiver entry of a crash session's PackageData. No field of it is read or
 * written here yet.
 */
public class ReceiverInfo
{
}
