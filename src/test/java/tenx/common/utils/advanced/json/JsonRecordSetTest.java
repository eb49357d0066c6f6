/*
 * Tests extraction of table rows from a JSON document. A record-set path pattern picks the nodes,
 * and each column's data template is realized once per match, filling @@@...@@@ expressions,
 * ###...### keys from the supplied map and ***...*** date formats. Row maps are keyed by header. A
 * header that is itself a key in the supplied map is replaced by that key's value.
 */
package tenx.common.utils.advanced.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class JsonRecordSetTest {

	private static final String INPUT = "{'store':{'orders':[{'id':1,'items':{'item_a':{'qty':2,'price':1.5},"
			+ "'item_b':{'qty':1,'price':4}}},{'id':2,'items':{'item_c':{'qty':3,'price':2},'note':{'qty':9}}}]}}";
	/**
	 * Value(n, path) and Key(n) refer to pattern segments counted from zero, so 1 is the matched
	 * orders element and 3 the matched item entry.
	 */
	private static final String COLUMNS = "[{'header':'row','data':'@@@RecordId()@@@'},"
			+ "{'header':'order','data':'@@@Value(1, \"/id\")@@@'},{'header':'item','data':'@@@Key(3)@@@'},"
			+ "{'header':'total','data':'@@@Value(3, \"/qty\") * Value(3, \"/price\")@@@'},"
			+ "{'header':'###SRC###','data':'***yyyy***'}]";

	private static JsonNode json(String text) throws Exception {
		return JsonMapper.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES).build().readTree(text);
	}

	private static JsonRecordSet recordSet(String pattern, String columns) throws Exception {
		return new JsonRecordSet(json("{'recordsetPathPattern':'" + pattern + "','columns':" + columns + "}"),
				json(INPUT), Map.of("###SRC###", "feed"), "app");
	}

	private static Map<String, String> row(String row, String order, String item, String total) {
		return Map.of("row", row, "order", order, "item", item, "total", total, "feed", "" + DateTime.now().getYear());
	}

	@Test
	void extractsOneRowPerMatchedLeaf() throws Exception {
		// "orders[]" walks every array element and "{^item_}" keeps only keys matching the regex,
		// so the "note" entry of order 2 yields no row. Totals are qty times price, e.g. 2 * 1.5 =
		// 3.
		JsonRecordSet set = recordSet("/store/orders[]/items/{^item_}/", COLUMNS);
		set.extract();
		assertEquals(List.of(row("1", "1", "item_a", "3"), row("2", "1", "item_b", "4"), row("3", "2", "item_c", "6")),
				set.getResultSet());
	}

	@Test
	void indexedArrayAndRepeatedExtractKeepTheRegex() throws Exception {
		// Leading and trailing slashes are optional: this pattern lacks both and still matches,
		// and "[0]" picks only the first order.
		JsonRecordSet set = recordSet("store/orders[0]/items/{^item_}", COLUMNS);
		set.extract();
		set.extract();
		// Row ids keep counting across calls (3 and 4 on the second pass) and rows are appended,
		// so extract does not reset the result.
		assertEquals(List.of(row("1", "1", "item_a", "3"), row("2", "1", "item_b", "4"), row("3", "1", "item_a", "3"),
				row("4", "1", "item_b", "4")), set.getResultSet());
	}

	@Test
	void valueGivesJsonTextAndEmptyTextForMissingNodes() throws Exception {
		JsonRecordSet set = recordSet("store/orders[0]",
				"[{'header':'items','data':'@@@Value(1, \"/items/item_b\")@@@'},{'header':'none','data':'x@@@Value(1, \"/no\")@@@'}]");
		set.extract();
		// A matched object node comes out as compact JSON text, and a missing node yields empty
		// text, leaving only the literal prefix.
		assertEquals(List.of(Map.of("items", "{\"qty\":1,\"price\":4}", "none", "x")), set.getResultSet());
	}

	@Test
	void rejectsBadPatternsAndColumns() throws Exception {
		assertThrows(IllegalArgumentException.class, () -> recordSet("", COLUMNS));
		// A definition without recordsetPathPattern is rejected at construction.
		assertThrows(IllegalArgumentException.class, () -> new JsonRecordSet(json("{}"), json(INPUT), null, "app"));
		assertThrows(IllegalArgumentException.class, () -> recordSet("store/orders[x]", COLUMNS));
		JsonRecordSet noHeader = recordSet("store", "[{'data':'1'}]");
		// A column without a header is accepted at construction and only rejected when extract
		// runs.
		assertThrows(IllegalArgumentException.class, noHeader::extract);
	}
}
