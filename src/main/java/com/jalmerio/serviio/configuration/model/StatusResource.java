/*
 * Holds a snapshot of the server's status: its state string, bound address and interface name,
 * default renderer settings, and the renderers it lists. The copy constructor rebuilds the
 * renderer list from Renderer copies, so editing a copy never changes the source's renderers.
 */
package com.jalmerio.serviio.configuration.model;

import java.util.ArrayList;
import java.util.List;

public class StatusResource extends Resource {
	public String serverStatus;
	public String boundIPAddress;
	public String boundNICName;
	public Boolean rendererEnabledByDefault;
	public String defaultAccessGroupId;
	public List<StatusResource.Renderer> renderers = new ArrayList();

	public StatusResource() {
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.STATUS;
	}

	/**
	 * Exact, case-sensitive comparison; a null status or any other value yields false.
	 */
	public boolean isServerStarted() {
		return "STARTED".equals(this.serverStatus);
	}

	public StatusResource(StatusResource resource) {
		this.serverStatus = resource.serverStatus;
		this.boundIPAddress = resource.boundIPAddress;
		this.boundNICName = resource.boundNICName;
		this.rendererEnabledByDefault = resource.rendererEnabledByDefault;
		this.defaultAccessGroupId = resource.defaultAccessGroupId;
		this.renderers = new ArrayList(resource.renderers.size());
		for (StatusResource.Renderer r : resource.renderers) {
			this.renderers.add(new StatusResource.Renderer(r));
		}
	}

	/**
	 * A new renderer defaults to access group "1" and enabled until these fields are set.
	 */
	public static class Renderer {
		public String uuid;
		public String ipAddress;
		public String name;
		public String profileId;
		public String profileName;
		public String status;
		public String accessGroupId = "1";
		public Boolean enabled = true;
		public String friendlyName;
		public String userId;

		public String getDisplayTitle() {
			return this.name;
		}

		/**
		 * Every field is a String or a Boolean, so copying the references gives an independent
		 * renderer.
		 */
		public Renderer(StatusResource.Renderer r) {
			this.uuid = r.uuid;
			this.ipAddress = r.ipAddress;
			this.name = r.name;
			this.profileId = r.profileId;
			this.profileName = r.profileName;
			this.status = r.status;
			this.accessGroupId = r.accessGroupId;
			this.enabled = r.enabled;
			this.friendlyName = r.friendlyName;
			this.userId = r.userId;
		}

		public Renderer() {
		}
	}
}
