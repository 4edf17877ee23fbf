/*
 * Plain data holder with public mutable fields and no behavior; it performs no validation.
 */
package app.launcher;

public class PackageData
{
    public ManifestInfo manifest;
    public PackageEntry pkgEntry;
    public ReceiverInfo[] receivers;
    public long timestamp;
    public PackageGroup[] services;
    public ServiceInfo[] services2;
}
