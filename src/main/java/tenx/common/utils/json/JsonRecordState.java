package tenx.common.utils.json;

import tenx.common.BaseRuntimeState;

/**
 * The record id and path of one row of a JsonRecordSet, read by the functions RecordId, Key and
 * Value. lock() freezes it.
 */
public class JsonRecordState extends BaseRuntimeState {

	/**
	 * The state key under which a JsonRecordSet puts this state.
	 */
	public static final String STATE_KEY = "json-record-state";

	private int _recordId;
	private PathPartInfo _pathPartsInfo;
	private boolean _locked;

	private void throwIfLocked() {
		if (_locked) {
			throw new IllegalStateException("Cannot modify a JsonRecordState after lock() was called!");
		}
	}

	public JsonRecordState setRecordID(int recordId) {
		throwIfLocked();
		_recordId = recordId;
		return this;
	}

	public JsonRecordState setPathPartsInfo(PathPartInfo pathPartsInfo) {
		throwIfLocked();
		_pathPartsInfo = pathPartsInfo;
		return this;
	}

	public JsonRecordState lock() {
		_locked = true;
		return this;
	}

	/**
	 * @return the 1-based id of the row
	 */
	public int getRecordID() {
		return _recordId;
	}

	public PathPartInfo getPathPartsInfo() {
		return _pathPartsInfo;
	}
}
