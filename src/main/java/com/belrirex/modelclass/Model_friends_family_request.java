package com.belrirex.modelclass;

/**
 * One received friends and family request: the sender's details.
 */
public class Model_friends_family_request 
{
	/**
	 * Plain holder with no checks: every field starts null and keeps whatever its setter was
	 * given, so readers of a request must cope with null or empty values.
	 */
	private String subscriberID;
	private String first_name;
	private String last_name;
	private String profile_pic;
	private String mobile_number;
	private String email_address;

	public String getSubscriberID() {
		return subscriberID;
	}

	public void setSubscriberID(String subscriberID) {
		this.subscriberID = subscriberID;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getProfile_pic() {
		return profile_pic;
	}

	public void setProfile_pic(String profile_pic) {
		this.profile_pic = profile_pic;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}
}
