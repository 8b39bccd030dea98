package unnamed;

/**
 * Candidate storage locations. No class shown here uses them.
 */
public enum StorageDir
{ DCIM, SDROOT, APPDIR, PICTURES, PICTURESAPPDIR ; }
