/*
 * Reports library file counts, checker activity and the most recently added file.
 */
package com.jalmerio.serviio.configuration.model;

public class LibraryStatusResource extends Resource {

    public static class LastAddedFile {

        public long mediaItemId;
        public String thumbnailUrl;
        public String fileName;
        public String title;
        public String filePath;
    }

    public int totalVideoFiles;
    public int totalAudioFiles;
    public int totalImageFiles;
    public int numberOfAddedFiles;
    public LastAddedFile lastAddedFile;
    private String lastAddedFileName;
    public boolean libraryAdditionsCheckerRunning;
    public boolean libraryUpdatesCheckerRunning;

    public LibraryStatusResource() {
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.LIBRARY_STATUS;
    }

    /**
     * Uses the title from lastAddedFile whenever that object exists, even when its title is null;
     * lastAddedFileName is used only when lastAddedFile is null.
     */
    public String getLastAddedFileDisplayName() {
        if (lastAddedFile != null) {
            return lastAddedFile.title;
        } else {
            return lastAddedFileName;
        }
    }
}
