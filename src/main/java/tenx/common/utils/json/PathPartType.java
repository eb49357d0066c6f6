package tenx.common.utils.json;

/**
 * The kinds of segment in a record set path pattern.
 */
public enum PathPartType {
	/** name[] or name[n]: the elements of the array name */
	Array_Object,
	/** {regex}: every key of the current object in which the regex is found */
	Regex_Object,
	/** a plain key */
	KeyValue_Object
}
