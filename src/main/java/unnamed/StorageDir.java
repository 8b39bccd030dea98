package unnamed;

/**
 * Candidate storage locations; saving uses APPDIR.

 */
public enum StorageDir
{ DCIM, SDROOT, APPDIR, PICTURES, PICTURESAPPDIR ; }
