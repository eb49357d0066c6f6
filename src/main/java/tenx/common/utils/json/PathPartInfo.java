package tenx.common.utils.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import tenx.common.utils.Snippets;

/**
 * The path parts of a pattern, with the node and the key that the walk is at for each part. A
 * regex part keeps its regex; the key it matched is kept beside it.
 */
public class PathPartInfo {

	private final List<PathPart> _pathParts;
	private final JsonNode[] _values;
	private final String[] _keys;

	public PathPartInfo(List<PathPart> pathParts) {
		Snippets.ThrowIfNull(pathParts, "pathParts cannot be null!");
		_pathParts = new ArrayList<>(pathParts);
		_values = new JsonNode[pathParts.size()];
		_keys = new String[pathParts.size()];
	}

	public int numberOfPathParts() {
		return _pathParts.size();
	}

	public PathPart get(int index) {
		return _pathParts.get(index);
	}

	/**
	 * Sets the node that the walk reached at the part index.
	 */
	public PathPartInfo setValue(int index, JsonNode value) {
		_values[index] = value;
		return this;
	}

	/**
	 * @return the node that the walk reached at the part index
	 */
	public JsonNode getValue(int index) {
		return _values[index];
	}

	/**
	 * Sets the key that the part index matched.
	 */
	public PathPartInfo replaceKeyAt(int index, String key) {
		_keys[index] = key;
		return this;
	}

	/**
	 * @return the key that the part index matched, otherwise the part's name
	 */
	public String getKey(int index) {
		return _keys[index] != null ? _keys[index] : _pathParts.get(index).getName();
	}
}
