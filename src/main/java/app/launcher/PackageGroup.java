/*
 * Mutable data holder: a group carries an array of Component records, and each record carries its
 * own plain fields; there is no logic.
 */
package app.launcher;

public class PackageGroup
{
    public PackageGroup.Component[] packageId;
    public int packageName;
    public String type;

    public static final class Component
    {
        public String appName;
        public int flags;
        public long installTime;
        public long updateTime;
        public String versionCode;
    }
}
