/*
 * Holds the transcoding settings as nullable public fields and reports TRANSCODING as its type.
 * Resource.getAllMutableResources asks for it only when the server fails the "1.2" check, and
 * Resource.copy duplicates it through the copy constructor.
 */
package com.jalmerio.serviio.configuration.model;

public class TranscodingResource extends Resource {
	public Boolean audioDownmixing;
	public String threadsNumber;
	public String transcodingFolderLocation;
	public Boolean transcodingEnabled;
	public Boolean bestVideoQuality;
	public Boolean includeAllAudioStreams;

	public TranscodingResource() {
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.TRANSCODING;
	}

	/**
	 * All six fields are immutable types, so copying their references is enough for an independent
	 * copy.
	 */
	public TranscodingResource(TranscodingResource resource) {
		this.audioDownmixing = resource.audioDownmixing;
		this.threadsNumber = resource.threadsNumber;
		this.transcodingFolderLocation = resource.transcodingFolderLocation;
		this.transcodingEnabled = resource.transcodingEnabled;
		this.bestVideoQuality = resource.bestVideoQuality;
		this.includeAllAudioStreams = resource.includeAllAudioStreams;
	}
}
