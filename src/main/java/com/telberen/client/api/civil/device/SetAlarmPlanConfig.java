/*
 * Request whose API path, /civil/device/SetAlarmPlanConfig, comes from this package and class
 * name; data is sent as the JSON body, and the reply carries only the envelope code and
 * description.
 */
package com.telberen.client.api.civil.device;

import com.telberen.client.TelberenRequest;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the alarm plan rules of the given channels of a device with the lists sent.
 */
public class SetAlarmPlanConfig extends TelberenRequest {

	public RequestData data = new RequestData();

	public static class RequestData {
		public String deviceId;
		/**
		 * Starts empty so channels and rules can be added without null checks; a null list would
		 * be left out of the body.
		 */
		public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();

		public static class ChannelsElement {
			public String channelId;
			public List<RulesElement> rules = new ArrayList<RulesElement>();

			public static class RulesElement {
				public String beginTime;
				public String endTime;
				/**
				 * A primitive, so it is always sent, false unless set.
				 */
				public boolean enable;
				public String period;
			}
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
