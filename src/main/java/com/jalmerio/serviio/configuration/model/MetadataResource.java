/*
 * Holds metadata extraction settings in boxed fields that may be null, plus a copy constructor for
 * making an editable copy.
 */
package com.jalmerio.serviio.configuration.model;

public class MetadataResource extends Resource {

    public Boolean audioLocalArtExtractorEnabled;
    public Boolean videoLocalArtExtractorEnabled;
    public Boolean videoOnlineArtExtractorEnabled;
    public Boolean videoGenerateLocalThumbnailEnabled;
    public Boolean imageGenerateLocalThumbnailEnabled;
    public String metadataLanguage;
    public String descriptiveMetadataExtractor;
    public Boolean retrieveOriginalTitle;
    public String filterVideosByRating;

    public MetadataResource() {
    }

    /**
     * Copies all nine fields one by one; any field added to the class must be added here too, or
     * copies will leave it null.
     */
    public MetadataResource(MetadataResource metadata) {

        this.audioLocalArtExtractorEnabled = metadata.audioLocalArtExtractorEnabled;
        this.videoLocalArtExtractorEnabled = metadata.videoLocalArtExtractorEnabled;
        this.videoOnlineArtExtractorEnabled = metadata.videoOnlineArtExtractorEnabled;
        this.videoGenerateLocalThumbnailEnabled = metadata.videoGenerateLocalThumbnailEnabled;
        this.metadataLanguage = metadata.metadataLanguage;
        this.retrieveOriginalTitle = metadata.retrieveOriginalTitle;
        this.descriptiveMetadataExtractor = metadata.descriptiveMetadataExtractor;
        this.imageGenerateLocalThumbnailEnabled = metadata.imageGenerateLocalThumbnailEnabled;
        this.filterVideosByRating = metadata.filterVideosByRating;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.METADATA;
    }
}
