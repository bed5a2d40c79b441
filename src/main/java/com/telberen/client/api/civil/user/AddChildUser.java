/*
 * Request for /civil/user/AddChildUser, with the path taken from package and class name, sending
 * childUsers as the JSON body; the reply has no data members.
 */
package com.telberen.client.api.civil.user;

import com.telberen.client.TelberenRequest;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates child users under the signed-in account.
 */
public class AddChildUser extends TelberenRequest {

	public RequestData data = new RequestData();

	public static class RequestData {
		/**
		 * Unset child fields stay null and are left out of the body, so a child without a remark
		 * sends no "remark".
		 */
		public List<ChildUsersElement> childUsers = new ArrayList<ChildUsersElement>();

		public static class ChildUsersElement {
			public String username;
			public String password;
			public String phoneNumber;
			public String nickname;
			public String remark;
		}
	}

	public static class ResponseData {
	}

	public static class Response extends TelberenResponse {
		public ResponseData data;
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
}
