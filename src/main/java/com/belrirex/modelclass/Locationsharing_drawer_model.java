/*
 * Plain holder of a user ID, a group count and two string lists, each with a getter and setter.
 * The lists start empty, setters replace the stored reference, and getters return the stored list
 * itself, so callers can change it in place.
 */
package com.belrirex.modelclass;

import java.util.ArrayList;
import java.util.List;

/**
 * Use it to get and set values and return that value from this model class.
 */
public class Locationsharing_drawer_model {
	
	private String userID;
	
	/**
	 * Boxed, so it is null until set; nothing here ties it to the sizes of the two lists.
	 */
	private Integer groupsCount;
	
	private List<String> groupList_id = new ArrayList<String>();
	
	private List<String> groupList_name = new ArrayList<String>();

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public Integer getGroupsCount() {
		return groupsCount;
	}

	public void setGroupsCount(Integer groupsCount) {
		this.groupsCount = groupsCount;
	}

	public List<String> getGroupList_id() {
		return groupList_id;
	}

	public void setGroupList_id(List<String> groupList) {
		this.groupList_id = groupList;
	}

	public List<String> getGroupList_name() {
		return groupList_name;
	}

	public void setGroupList_name(List<String> groupList) {
		this.groupList_name = groupList;
	}
}
