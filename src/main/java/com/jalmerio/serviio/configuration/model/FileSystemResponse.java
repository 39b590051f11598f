/*
 * Carries a list of remote folders and converts them into File objects so that file-browsing code
 * can list server directories. Each RemoteFile answers name and path from the server's data rather
 * than from the local disk.
 */
package com.jalmerio.serviio.configuration.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends {@link Resource} but is used as a simple DTO for a list of remote folders/directories.
 */
public class FileSystemResponse extends Resource {

    public FileSystemResponse() {

    }

    public static class Folder {

        public String name;
        public String path;
        public boolean hasChildren;
    }

    /**
     * The overrides report the server's values and always claim a directory; File methods not
     * overridden here still act on the local file system at the same path.
     */
    public static class RemoteFile extends File {

        private String name;
        private String path;
        private boolean hasChildren;

        public RemoteFile(Folder folder) {
            super(folder.path);
            this.name = folder.name;
            this.path = folder.path;
            this.hasChildren = folder.hasChildren;
        }

        @Override
        public String getAbsolutePath() {
            return path;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isDirectory() {
            return true;
        }

        public boolean hasChildren() {
            return hasChildren;
        }

    }

    public List<Folder> folders;

    @Override
    public ResourceType getResourceType() {
        throw new IllegalArgumentException("getResourceType() is not applicable for FileSystemResponse");
    }

    /**
     * folders must be non-null; an empty list gives an empty result, and the order of folders is
     * kept.
     */
    public List<File> toFileList() {
        List<File> list = new ArrayList<>();

        for (Folder folder : folders) {
            list.add(new RemoteFile(folder));
        }

        return list;
    }
}
