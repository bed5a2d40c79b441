// Stand-in for the camera maker's cloud SDK (not served): one recording of a channel, in the
// cloud (PublicCloud) or on the device (DeviceLocal). Times are epoch milliseconds.
package business;

public class RecordInfo {
	public enum RecordType {
		PublicCloud, DeviceLocal
	}

	private final String id;
	private final long recordID;
	private final String chnlUuid;
	private final long startTime;
	private final long endTime;
	private final RecordType type;

	RecordInfo(String id, long recordID, String chnlUuid, long startTime, long endTime, RecordType type) {
		this.id = id;
		this.recordID = recordID;
		this.chnlUuid = chnlUuid;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	/** The cloud's number for a PublicCloud record (0 for device records). */
	public long getRecordID() {
		return recordID;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public RecordType getType() {
		return type;
	}
}
