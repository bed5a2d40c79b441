package com.telberen.client.api.civil.device;

import com.telberen.client.TelberenRequest;
import com.telberen.client.TelberenResponse;

import java.util.List;

/**
 * Reads the alarm plan rules of one channel of a device. Times are "HH:mm:ss"; period is "once",
 * "everyday", "workday" or a comma list of Monday..Sunday.
 */
public class GetAlarmPlanConfig extends TelberenRequest {

	public RequestData data = new RequestData();

	public static class RequestData {
		public String deviceId;
		public String channelId;
	}

	public static class ResponseData {
		public List<ChannelsElement> channels;

		public static class ChannelsElement {
			public String channelId;
			public List<RulesElement> rules;

			public static class RulesElement {
				public String beginTime;
				public String endTime;
				public boolean enable;
				public String period;
			}
		}
	}

	public static class Response extends TelberenResponse {
		public ResponseData data;
	}

	@Override
	public TelberenResponse createResponse() {
		return new Response();
	}
}
