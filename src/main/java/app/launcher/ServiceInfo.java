package app.launcher;

/**
 * One service entry of a crash session's PackageData (services2). Not the platform's
 * android.content.pm.ServiceInfo: no file that imports android.content.pm by wildcard sits in
 * this package. No field of it is read or written here yet.
 */
public class ServiceInfo
{
}
