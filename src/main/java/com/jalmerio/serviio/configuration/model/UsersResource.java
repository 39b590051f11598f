/*
 * Holds the server's user list and reports USERS as its type; the copy constructor puts a copy of
 * each User into a new list, so a copied resource can be edited separately. Resource requests it
 * only when the "2.0" check passes.
 */
package com.jalmerio.serviio.configuration.model;

import java.util.ArrayList;
import java.util.List;

public class UsersResource extends Resource {
	public List<User> users = new ArrayList<User>();

	public UsersResource(UsersResource resource) {
		this.users = new ArrayList<User>(resource.users.size());
		for (User u : resource.users) {
			this.users.add(new User(u));
		}
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.USERS;
	}

	public static class User {
		public String id;
		public String name;
		public String password;

		// MPAA rating
		public String maxAllowedMPAARating;

		public User() {

		}

		/**
		 * Copies all four fields, including the password, into the new User.
		 */
		public User(User u) {
			this.id = u.id;
			this.name = u.name;
			this.password = u.password;
			this.maxAllowedMPAARating = u.maxAllowedMPAARating;
		}
	}
}
