package tenx.common.expressions.functions;

import java.util.List;

import tenx.common.utils.json.JsonRecordState;

/**
 * Key(i): the key at path part i (0-based) of the JsonRecordSet row: the key that a regex part
 * matched, otherwise the part's name.
 */
public class XfnKey extends XfnBase {

	@Override
	public Object execute(List<Object> args) {
		throwIfArgumentCountNotIn(args, 1, 1);
		return getState(JsonRecordState.STATE_KEY, JsonRecordState.class).getPathPartsInfo().getKey(ToInt(args.get(0)));
	}
}
