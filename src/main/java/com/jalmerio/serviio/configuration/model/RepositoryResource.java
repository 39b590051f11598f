package com.jalmerio.serviio.configuration.model;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RepositoryResource extends Resource {
	public Boolean searchHiddenFiles;
	public Boolean searchForUpdates;
	public Boolean automaticLibraryUpdate;
	public Integer automaticLibraryUpdateInterval;
	public Integer maxNumberOfItemsForOnlineFeeds;
	public Integer onlineFeedExpiryInterval;
	public String onlineContentPreferredQuality;
	/**
	 * Both lists start empty, so postProcess and userHasMediaAssigned can iterate them before any
	 * entries are added.
	 */
	public List<SharedFolder> sharedFolders = new ArrayList();
	public List<OnlineRepository> onlineRepositories = new ArrayList();

	public RepositoryResource() {
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.REPOSITORY;
	}

	/**
	 * Runs the base hook first, then sorts each entry's userIds in natural String order, which is
	 * lexicographic, so "10" sorts before "2".
	 */
	@Override
	public void postProcess() {
		super.postProcess();
		for (SharedFolder sf : this.sharedFolders) {
			Collections.sort(sf.userIds);
		}
		for (OnlineRepository or : this.onlineRepositories) {
			Collections.sort(or.userIds);
		}
	}

	/**
	 * Scans the folders and then the repositories, returning true at the first exact match. It
	 * returns false when both lists are empty or no entry names the id; equals is called on the
	 * stored id, so a null argument never matches.
	 */
	public boolean userHasMediaAssigned(String userId) {
		for (SharedFolder sf : this.sharedFolders) {
			for (String uId : sf.userIds) {
				if (uId.equals(userId)) {
					return true;
				}
			}
		}
		for (OnlineRepository or : this.onlineRepositories) {
			for (String uId : or.userIds) {
				if (uId.equals(userId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scalars are copied directly, and both lists are rebuilt through the nested copy
	 * constructors, so every folder and repository in the copy is a new object.
	 */
	public RepositoryResource(RepositoryResource resource) {
		this.searchHiddenFiles = resource.searchHiddenFiles;
		this.searchForUpdates = resource.searchForUpdates;
		this.automaticLibraryUpdate = resource.automaticLibraryUpdate;
		this.automaticLibraryUpdateInterval = resource.automaticLibraryUpdateInterval;
		this.maxNumberOfItemsForOnlineFeeds = resource.maxNumberOfItemsForOnlineFeeds;
		this.onlineFeedExpiryInterval = resource.onlineFeedExpiryInterval;
		this.onlineContentPreferredQuality = resource.onlineContentPreferredQuality;

		this.onlineRepositories = new ArrayList(resource.onlineRepositories.size());
		for (OnlineRepository or : resource.onlineRepositories) {
			this.onlineRepositories.add(new OnlineRepository(or));
		}

		this.sharedFolders = new ArrayList(resource.sharedFolders.size());
		for (SharedFolder sf : resource.sharedFolders) {
			this.sharedFolders.add(new SharedFolder(sf));
		}
	}

	public static class OnlineRepository {
		public Integer id;
		public String repositoryType;
		public String repositoryName;
		public String contentUrl;
		public String fileType;
		public String thumbnailUrl;
		/**
		 * New repositories start enabled unless this is overwritten.
		 */
		public boolean enabled = true;
		public List<String> accessGroupIds = new ArrayList<String>();
		public List<String> userIds = new ArrayList<String>();

		public OnlineRepository() {
		}

		public String buildServiioLink() {
			StringBuilder s = new StringBuilder("serviio://");

			// A null fileType throws NullPointerException from the String switch. An unrecognised
			// value appends nothing, which leaves an empty segment before the colon; the same
			// applies to repositoryType below.
			switch (this.fileType) {
			case "VIDEO":
				s.append("video");
				break;
			case "IMAGE":
				s.append("image");
				break;
			case "AUDIO":
				s.append("audio");
				break;
			}
			s.append(":");
			switch (this.repositoryType) {
			case "FEED":
				s.append("feed");
				break;
			case "LIVE_STREAM":
				s.append("live");
				break;
			case "WEB_RESOURCE":
				s.append("web");
				break;
			}

			s.append("?");
			s.append("url=");
			// Java always provides UTF-8, so the checked exception is only rewrapped as an
			// unchecked one.
			try {
				s.append(URLEncoder.encode(this.contentUrl, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Failed to encode parameter for ServiioLink", e);
			}
			// The url parameter always comes first, so the optional parameters start with '&'.
			if (this.repositoryName != null) {
				s.append("&name=");
				try {
					s.append(URLEncoder.encode(this.repositoryName, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Failed to encode parameter for ServiioLink", e);
				}
			}
			if (this.thumbnailUrl != null) {
				s.append("&thUrl=");
				try {
					s.append(URLEncoder.encode(this.thumbnailUrl, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Failed to encode parameter for ServiioLink", e);
				}
			}
			return s.toString();
		}

		/**
		 * Falls back to contentUrl when the name is null, empty or only whitespace.
		 */
		public String getDisplayTitle() {
			if ((this.repositoryName == null) || (this.repositoryName.trim().equals(""))) {
				return this.contentUrl;
			}
			return this.repositoryName;
		}

		/**
		 * Strips one leading "The ", so "The Feed" becomes "Feed". The check is case-sensitive, so
		 * "the Feed" is left unchanged.
		 */
		public String getDisplayTitleWithoutLeadingThe() {
			String title = getDisplayTitle();
			if (title.startsWith("The ")) {
				title = title.replaceFirst("The ", "");
			}
			return title;
		}

		/**
		 * Scalars are copied, and the list contents are added to this instance's own fresh lists.
		 */
		public OnlineRepository(OnlineRepository or) {
			this.id = or.id;
			this.repositoryType = or.repositoryType;
			this.repositoryName = or.repositoryName;
			this.contentUrl = or.contentUrl;
			this.fileType = or.fileType;
			this.thumbnailUrl = or.thumbnailUrl;
			this.enabled = or.enabled;
			this.accessGroupIds.addAll(or.accessGroupIds);
			this.userIds.addAll(or.userIds);
		}

		/**
		 * Reverses buildServiioLink: the authority "video:feed" is split into fileType "VIDEO" and
		 * repositoryType "FEED", and name, url and thUrl are read from the query. Any scheme other
		 * than "serviio" is rejected. An authority without a colon makes the access to
		 * linkTypeParams[1] throw ArrayIndexOutOfBoundsException.
		 */
		public OnlineRepository(Uri serviioLink) {
			if (!(serviioLink.getScheme().equals("serviio"))) {
				throw new IllegalArgumentException("Invalid ServiioLink : " + serviioLink);
			}
			String[] linkTypeParams = serviioLink.getAuthority().split(":");
			switch (linkTypeParams[0]) {
			case "video":
				this.fileType = "VIDEO";
				break;
			case "image":
				this.fileType = "IMAGE";
				break;
			case "audio":
				this.fileType = "AUDIO";
				break;
			}
			switch (linkTypeParams[1]) {
			case "feed":
				this.repositoryType = "FEED";
				break;
			case "live":
				this.repositoryType = "LIVE_STREAM";
				break;
			case "web":
				this.repositoryType = "WEB_RESOURCE";
				break;
			}

			this.repositoryName = serviioLink.getQueryParameter("name");
			this.contentUrl = serviioLink.getQueryParameter("url");
			this.thumbnailUrl = serviioLink.getQueryParameter("thUrl");
			// The link carries no access groups, so the parsed repository is given the single id
			// "1".
			this.accessGroupIds.add("1");
		}
	}

	/**
	 * Shared-folder entry; its copy constructor copies each list's contents into fresh lists, so
	 * the copy never shares a list with its source.
	 */
	public static class SharedFolder {
		public Integer id;
		public String folderPath;
		public List<String> supportedFileTypes = new ArrayList<String>();
		public boolean descriptiveMetadataSupported;
		public boolean scanForUpdates;
		public List<String> accessGroupIds = new ArrayList<String>();
		/**
		 * Folders start as available until told otherwise.
		 */
		public boolean available = true;
		public boolean usePoller;
		public List<String> userIds = new ArrayList<String>();
		public List<String> ignoredFolderNames = new ArrayList<String>();
		public List<String> ignoredFileExtensions = new ArrayList<String>();
		public String aliasName;

		public SharedFolder() {
		}

		public String getDisplayTitle() {
			return this.folderPath;
		}

		public SharedFolder(SharedFolder sf) {
			this.id = sf.id;
			this.folderPath = sf.folderPath;
			this.supportedFileTypes.addAll(sf.supportedFileTypes);
			this.descriptiveMetadataSupported = sf.descriptiveMetadataSupported;
			this.scanForUpdates = sf.scanForUpdates;
			this.accessGroupIds.addAll(sf.accessGroupIds);
			this.available = sf.available;
			this.usePoller = sf.usePoller;
			this.userIds.addAll(sf.userIds);
			this.ignoredFolderNames.addAll(sf.ignoredFolderNames);
			this.ignoredFileExtensions.addAll(sf.ignoredFileExtensions);
			this.aliasName = sf.aliasName;
		}
	}
}
