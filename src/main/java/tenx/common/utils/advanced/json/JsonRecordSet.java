package tenx.common.utils.advanced.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import tenx.common.expressions.XpnCommonMaps;
import tenx.common.utils.Snippets;
import tenx.common.utils.advanced.string.StringRealizer;
import tenx.common.utils.json.JsonRecordState;
import tenx.common.utils.json.PathPart;
import tenx.common.utils.json.PathPartInfo;
import tenx.common.utils.json.PathPartType;
import tenx.common.utils.logs.Tracer;

/**
 * Walks _inputData along the '/'-separated recordsetPathPattern depth-first and builds one row per
 * leaf it reaches. Each row maps a realized header to realized data.
 */
public class JsonRecordSet {

	private static final String _className = "JsonRecordSet";
	JsonNode _extractInstructions;
	JsonNode _inputData;
	Map<String, String> _additionalInfo;
	List<Map<String, String>> _outputData;
	String _rsPathPattern;
	PathPartInfo _ppInfo;
	String _appName;
	Tracer _t;

	public JsonRecordSet(JsonNode parsingInstructions, JsonNode inputData, Map<String, String> additionalInfo,
			String appName) {

		Snippets.ThrowIfNull(appName, "appName cannot be null!");
		_appName = appName;

		Snippets.ThrowIfNull(parsingInstructions, "parsingInstructions cannot be null!");
		_extractInstructions = parsingInstructions;

		Snippets.ThrowIfNull(inputData, "inputData cannot be null!");
		_inputData = inputData;
		// The caller's map is copied, so later changes to it do not reach the rows.
		_additionalInfo = new HashMap<>();
		if (additionalInfo != null) {
			_additionalInfo.putAll(additionalInfo);
		}

		_outputData = new ArrayList<>();

		_t = new Tracer(_appName, _className);

		initialize();
	}

	private void initialize() {

		// read the recordsetPathPattern parameter (required)
		JsonNode rsPathPatternNode = _extractInstructions.path("recordsetPathPattern");
		Snippets.ThrowIfNotTextualValueNode(rsPathPatternNode,
				"recordsetPathPattern has to be a non-empty textual value!");
		_rsPathPattern = rsPathPatternNode.asText();

		// get rid of the whitespaces
		_rsPathPattern = StringUtils.strip(_rsPathPattern, null);

		// get rid of the character '/' from both ends if any
		_rsPathPattern = StringUtils.strip(_rsPathPattern, "/");

		// split the path pattern string as an array by the character: '/'
		String[] splits = _rsPathPattern.split("/");

		// construct _ppInfo
		List<PathPart> pathParts = new ArrayList<>();
		for (String s : splits) {
			pathParts.add(new PathPart(s));
		}
		_ppInfo = new PathPartInfo(pathParts);
	}

	/**
	 * ppInfo is one shared object whose value at each index is overwritten for every sibling. For
	 * that reason a leaf's row is built at once, while ppInfo still describes that leaf's own
	 * path.
	 */
	private void extractNext(int index, JsonNode root, PathPartInfo ppInfo) throws Exception {

		if (index == _ppInfo.numberOfPathParts()) {

			// last level, we have the leaf to do the work for

			// record ids are 1-based
			int recordIndex = _outputData.size() + 1;

			JsonRecord rec = new JsonRecord(recordIndex, ppInfo, _appName);

			_outputData.add(rec.extract());

			return; // we are done!
		}

		PathPart pp = ppInfo.get(index);

		PathPartType ppt = pp.getType();

		switch (ppt) {
		case Array_Object:
			// A missing name yields a missing node, and elements() on it is empty, so no rows come
			// from this level. On an object node, elements() walks the field values.
			JsonNode n = root.path(pp.getName());

			Iterator<JsonNode> it = n.elements();

			int i = 0;
			while (it.hasNext()) {

				JsonNode item = it.next();

				// With an index, only the item at that position descends. An index past the end
				// produces no rows.
				if (pp.getIndex() != null) {

					// user supplied index value, look for it and go to the next level:
					if (pp.getIndex() == i) {
						ppInfo.setValue(index, item);
						extractNext(index + 1, item.deepCopy(), ppInfo);
						break; // we are done here!
					}

				} else {

					// user did not provide any value for the index
					// we will walk thru all
					ppInfo.setValue(index, item);
					extractNext(index + 1, item.deepCopy(), ppInfo);
				}

				i++;
			}
			break;
		case Regex_Object:
			// fields() is empty for anything but an object. Every key that matches descends, so
			// one part can give many rows.
			Iterator<Map.Entry<String, JsonNode>> children = root.fields();

			while (children.hasNext()) {

				Map.Entry<String, JsonNode> child = children.next();

				if (Snippets.regexMatchFound(pp.getName(), child.getKey())) {

					// current regex maps to the key of this object
					// update ppInfo at index to reflect name matching
					// of the object key of the current regex
					ppInfo.replaceKeyAt(index, child.getKey());
					
					// update the value as well
					ppInfo.setValue(index, child.getValue());
					extractNext(index + 1, child.getValue().deepCopy(), ppInfo);
				}
			}
			break;
		case KeyValue_Object:
			// A missing key still descends, as a missing node, instead of stopping the walk.
			n = root.path(pp.getName());
			ppInfo.setValue(index, n);
			extractNext(index + 1, n.deepCopy(), ppInfo);
			break;
		default:
			throw new IllegalStateException(ppt + " is an unsupported path part type!");
		}
	}

	/**
	 * Rows are appended and never cleared, so each call adds another full set.
	 */
	public synchronized void extract() throws Exception {
		extractNext(0, _inputData, _ppInfo);
	}

	public synchronized List<Map<String, String>> getResultSet() {
		// This is the live list, not a copy.
		return _outputData;
	}

	/**
	 * One row per instance. A second extract() throws.
	 */
	private class JsonRecord {

		private static final String _className = "JsonRecord";
		private PathPartInfo _ppInfo;
		private int _recordId;
		private Map<String, String> _row;
		private StringRealizer _stringRealizer;
		private String _appName;
		private Tracer _t;
		private boolean _extracted;

		public JsonRecord(int recordId, PathPartInfo pathPartsInfo, String appName) {
			_extracted = false;

			_recordId = recordId;

			Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty!!");
			_appName = appName;

			Snippets.ThrowIfNull(pathPartsInfo, "partParts cannot be null !");
			_ppInfo = pathPartsInfo;

			_row = new HashMap<>();

			_stringRealizer = new StringRealizer(_appName);

			_t = new Tracer(_appName, _className);
		}

		public Map<String, String> extract() throws Exception {

			String my_name = "extract";

			if (!_extracted) {
				JsonRecordState jrState = new JsonRecordState();
				// Every column of this row shares the same locked state, which holds the record id
				// and path values.
				jrState.setRecordID(_recordId).setPathPartsInfo(_ppInfo).lock();

				JsonNode columnNode;

				// execute extraction logic
				Iterator<JsonNode> items = _extractInstructions.path("columns").elements();
				while (items.hasNext()) {
					columnNode = items.next();

					// get header first
					JsonNode headerNode = columnNode.path("header");
					Snippets.ThrowIfNotTextualValueNode(headerNode,
							"header  was not found or it was not a textual node!");

					// get header name from the json parsing file and realize it
					String header = headerNode.asText();
					_t.debug(my_name, "Before extracting Header instruction:" + header);
					// newString() clears states and additional info, so both are put again for
					// every string.
					header = _stringRealizer.newString().putState(JsonRecordState.STATE_KEY, jrState)
							.putAdditionalInfo(_additionalInfo).setUnrealizedString(header)
							.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
							.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP).realize().getRealizedString();
					_t.debug(my_name, "After extracting Header instruction:" + header);

					// get data node
					JsonNode dataNode = columnNode.path("data");
					Snippets.ThrowIfNotTextualValueNode(dataNode, "data was not found or it was not a textual node!");

					// get data and realize it
					String data = dataNode.asText();

					_t.debug(my_name, "Before extracting Data:" + data);

					data = _stringRealizer.newString().putState(JsonRecordState.STATE_KEY, jrState)
							.putAdditionalInfo(_additionalInfo).setUnrealizedString(data)
							.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
							.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP).realize().getRealizedString();

					_t.debug(my_name, "After extracting Data:" + data);

					// store the new extracted data for current column in the row collection
					_row.put(header, data);
				}

				_extracted = true;
				return _row;
			}
			throw new IllegalStateException("Cannot call extract() on an object that has already extracted before!");
		}
	}
}
