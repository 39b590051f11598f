/*
 * Groups the delivery settings (subtitles, audio and subtitle languages, transcoding and
 * stacking), each as a nested object with its own copy constructor. The DeliveryResource copy
 * constructors build new nested objects, so an edited copy can be compared with the original or
 * sent in its place without changing it. Nested objects that are null in the source stay null,
 * except subtitles, which both copy constructors dereference unconditionally.
 */
package com.jalmerio.serviio.configuration.model;

public class DeliveryResource extends Resource {

    public static class LanguagesResponse {

        public String preferredAudioLanguages;
        public String preferredSubtitlesLanguages;
        public Boolean fallbackToDefaultEmbeddedSubtitle;
        public Boolean preferMultiChannelAudio;

        public LanguagesResponse() {
        }

        /**
         * Copies field by field; every field is a String or a Boolean, so the copy shares no
         * mutable state with the source.
         */
        public LanguagesResponse(LanguagesResponse languages) {
            this.fallbackToDefaultEmbeddedSubtitle = languages.fallbackToDefaultEmbeddedSubtitle;
            this.preferredAudioLanguages = languages.preferredAudioLanguages;
            this.preferredSubtitlesLanguages = languages.preferredSubtitlesLanguages;
            this.preferMultiChannelAudio = languages.preferMultiChannelAudio;
        }
    }

    public static class StackingResponse {

        public Boolean stackingEnabled;

        public StackingResponse() {
        }

        public StackingResponse(StackingResponse stacking) {
            this.stackingEnabled = stacking.stackingEnabled;
        }
    }

    public static class SubtitlesResponse {

        public static class OpenSubtitles {

            public Boolean enabled;
            public String userName;
            public String password;

            public OpenSubtitles() {
            }

            public OpenSubtitles(OpenSubtitles subtitles) {
                this.enabled = subtitles.enabled;
                this.userName = subtitles.userName;
                this.password = subtitles.password;
            }
        }

        /**
         * Boxed types let each setting be null, and the copy constructor carries a null over
         * unchanged.
         */
        public Boolean subtitlesEnabled;
        public Boolean embeddedSubtitlesExtractionEnabled;
        public Boolean embeddedTextSubtitlesExtractionEnabled;
        public Boolean hardSubsEnabled;
        public Boolean hardSubsForced;
        public String preferredLanguage;
        public String hardSubsCharacterEncoding;
        public String subsCharacterEncoding;
        public String hardSubsFontName;
        public Integer hardSubsFontSize;
        public String hardSubsFontColor;
        public Boolean guessSubsCharacterEncoding;
        public OpenSubtitles openSubtitles;

        public SubtitlesResponse() {
        }

        /**
         * Copies every scalar field; openSubtitles gets its own new instance when present and
         * stays null otherwise, so editing the copy's credentials never changes the source. The
         * argument must not be null.
         */
        public SubtitlesResponse(SubtitlesResponse subtitles) {

            this.subtitlesEnabled = subtitles.subtitlesEnabled;
            this.embeddedSubtitlesExtractionEnabled = subtitles.embeddedSubtitlesExtractionEnabled;
            this.embeddedTextSubtitlesExtractionEnabled = subtitles.embeddedTextSubtitlesExtractionEnabled;
            this.hardSubsEnabled = subtitles.hardSubsEnabled;
            this.hardSubsForced = subtitles.hardSubsForced;
            this.preferredLanguage = subtitles.preferredLanguage;
            this.hardSubsCharacterEncoding = subtitles.hardSubsCharacterEncoding;
            this.subsCharacterEncoding = subtitles.subsCharacterEncoding;
            this.hardSubsFontName = subtitles.hardSubsFontName;
            this.hardSubsFontSize = subtitles.hardSubsFontSize;
            this.hardSubsFontColor = subtitles.hardSubsFontColor;
            this.guessSubsCharacterEncoding = subtitles.guessSubsCharacterEncoding;

            if (subtitles.openSubtitles != null) {
                this.openSubtitles = new OpenSubtitles(subtitles.openSubtitles);
            }
        }
    }

    public SubtitlesResponse subtitles;
    public LanguagesResponse languages;
    public TranscodingResource transcoding;
    public StackingResponse stacking;

    public DeliveryResource() {
    }

    /**
     * Subtitles and transcoding are copied unconditionally, so delivery.subtitles must be
     * non-null; languages and stacking are copied only when present.
     */
    public DeliveryResource(DeliveryResource delivery) {
        super();

        this.transcoding = new TranscodingResource(delivery.transcoding);
        this.subtitles = new SubtitlesResponse(delivery.subtitles);
        if (delivery.languages != null) {
            this.languages = new LanguagesResponse(delivery.languages);
        }
        if (delivery.stacking != null) {
            this.stacking = new StackingResponse(delivery.stacking);
        }
    }

    /**
     * Same as the copy constructor, except that the given transcoding object is stored as it is
     * rather than copied, so it stays shared with the caller.
     */
    public DeliveryResource(DeliveryResource delivery, TranscodingResource transcoding) {
        super();

        this.transcoding = transcoding;
        this.subtitles = new SubtitlesResponse(delivery.subtitles);
        if (delivery.languages != null) {
            this.languages = new LanguagesResponse(delivery.languages);
        }
        if (delivery.stacking != null) {
            this.stacking = new StackingResponse(delivery.stacking);
        }
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.DELIVERY;
    }
}
