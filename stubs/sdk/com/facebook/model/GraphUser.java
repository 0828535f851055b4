// Stand-in for the Facebook SDK 3 GraphUser: the real one can't be had here; see
// JsonGraphUser for the implementation made from the graph.facebook.com /me answer.
package com.facebook.model;

/**
 * Only three members here; Facebook SDK 3's GraphUser also has getId, getName and more.
 */
public interface GraphUser {

	String getFirstName();

	String getLastName();

	/** A profile field by its Facebook name (email, gender, birthday...), null if absent. */
	Object getProperty(String propertyName);
}
