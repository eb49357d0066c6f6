package tenx.common.expressions.functions;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import tenx.common.utils.json.JsonRecordState;

/**
 * Value(i, "pointer"): what the JSON Pointer finds under the node at path part i (0-based) of the
 * JsonRecordSet row; Value(i) is that node. Numbers and booleans come as such, text as text,
 * objects and arrays as JSON text, and a missing or null node as empty text.
 */
public class XfnValue extends XfnBase {

	@Override
	public Object execute(List<Object> args) {
		throwIfArgumentCountNotIn(args, 1, 2);
		JsonNode node = getState(JsonRecordState.STATE_KEY, JsonRecordState.class).getPathPartsInfo()
				.getValue(ToInt(args.get(0)));
		if (args.size() == 2) {
			node = node.at(String.valueOf(args.get(1)));
		}
		if (node.isMissingNode() || node.isNull()) {
			return "";
		}
		if (node.isNumber()) {
			return node.decimalValue();
		}
		if (node.isBoolean()) {
			return node.booleanValue();
		}
		return node.isTextual() ? node.textValue() : node.toString();
	}
}
