/*
 * Lists the reference-data lists that can be requested from the server. Each constant pairs a path
 * segment under "refdata/" with a post-processing mode and optional minimum and maximum version
 * bounds. A null bound means no limit, so callers test requiresMinVersion or requiresMaxVersion
 * before relying on getMinVersion or getMaxVersion.
 */
package com.jalmerio.serviio.configuration.model;

public enum RefdataType {
	/**
	 * Constants built with the two-argument constructor have no version bounds. ACCESS_GROUPS is
	 * bounded on both sides ("1.0" to "2.0"), while RATINGS and USERS set only a minimum.
	 */
	CPU_CORES("cpu-cores", PostProcessing.NONE), PROFILES("profiles", PostProcessing.NONE), METADATA_LANGUAGES("metadataLanguages", PostProcessing.NONE), BROWSING_CATEGORIES_LANGUAGES(
			"browsingCategoriesLanguages", PostProcessing.NONE), 
	DESCRIPTIVE_METADATA_EXTRACTORS("descriptiveMetadataExtractors", PostProcessing.ON_NAME), CATEGORY_VISIBILITY_TYPES(
			"categoryVisibilityTypes", PostProcessing.ON_NAME), ONLINE_REPOSITORY_TYPES("onlineRepositoryTypes", PostProcessing.ON_NAME), ONLINE_CONTENT_QUALITIES(
			"onlineContentQualities", PostProcessing.ON_NAME), ACCESS_GROUPS("accessGroups", PostProcessing.ON_VALUE, "1.0", "2.0"), REMOTE_DELIVERY_QUALITIES(
			"remoteDeliveryQualities", PostProcessing.ON_NAME), NETWORK_INTERFACES("networkInterfaces", PostProcessing.CUSTOM), RATINGS("ratings",
			PostProcessing.CUSTOM, "1.5", null), USERS("users", PostProcessing.NONE, "2.0", null);

	private static final String BASE_REQUEST = "refdata/";

	private final String mResourcePath;
	private final PostProcessing mRequiresPostProcessing;
	private final String mMinVersion;
	private final String mMaxVersion;

	private RefdataType(String resourcePath, PostProcessing requiresPostProcessing) {
		this.mResourcePath = resourcePath;
		this.mRequiresPostProcessing = requiresPostProcessing;
		this.mMinVersion = null;
		this.mMaxVersion = null;
	}

	private RefdataType(String resourcePath, PostProcessing requiresPostProcessing, String minVersion, String maxVersion) {
		this.mResourcePath = resourcePath;
		this.mRequiresPostProcessing = requiresPostProcessing;
		this.mMinVersion = minVersion;
		this.mMaxVersion = maxVersion;
	}

	public final String getMaxVersion() {
		return mMaxVersion;
	}

	public final String getMinVersion() {
		return mMinVersion;
	}

	public final PostProcessing getPostProcessing() {
		return mRequiresPostProcessing;
	}

	/**
	 * Prefixes the stored segment with BASE_REQUEST, so NETWORK_INTERFACES yields
	 * "refdata/networkInterfaces".
	 */
	public final String getResourcePath() {
		return new StringBuilder(BASE_REQUEST).append(mResourcePath).toString();
	}

	/**
	 * True only when a maximum was passed to the four-argument constructor; getMaxVersion returns
	 * null otherwise.
	 */
	public final boolean requiresMaxVersion() {
		return mMaxVersion != null;
	}

	public final boolean requiresMinVersion() {
		return mMinVersion != null;
	}

	/**
	 * One mode is stored per constant and read through getPostProcessing; nothing in this enum
	 * acts on it.
	 */
	public enum PostProcessing {
		NONE, ON_NAME, ON_VALUE, CUSTOM;
	}

}
