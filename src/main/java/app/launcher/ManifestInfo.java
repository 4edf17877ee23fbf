package app.launcher;

/**
 * The manifest part of a crash session's PackageData. No field of it is read or written here
 * yet.
 */
public class ManifestInfo
{
}
