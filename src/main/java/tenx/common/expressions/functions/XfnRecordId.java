package tenx.common.expressions.functions;

import java.util.List;

import tenx.common.utils.json.JsonRecordState;

/**
 * RecordId(): the 1-based id of the JsonRecordSet row.
 */
public class XfnRecordId extends XfnBase {

	@Override
	public Object execute(List<Object> args) {
		throwIfArgumentCountNotIn(args, 0, 0);
		return getState(JsonRecordState.STATE_KEY, JsonRecordState.class).getRecordID();
	}
}
