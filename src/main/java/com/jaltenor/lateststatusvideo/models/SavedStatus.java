package com.jaltenor.lateststatusvideo.models;

import java.io.File;

/**
 * A WhatsApp status file; type is "img" or "video".
 */
public class SavedStatus {
    private final File file;
    private final String type;

    public SavedStatus(File file, String type) {
        this.file = file;
        // The type is not checked here; it is one of the two strings named above.
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public String getType() {
        return type;
    }
}
