package com.torrabex.bundle;

/**
 * Where FileUtils.ensureDirectory puts a directory.
 */
public enum DirectoryType {
    /**
     * values() and ordinal() follow this declaration order.
     */
    DIRECTORY_TYPE_HOME,
    DIRECTORY_TYPE_DOCUMENTS,
    DIRECTORY_TYPE_CACHES,
    DIRECTORY_TYPE_TMP,
    DIRECTORY_TYPE_SDCARD
}
