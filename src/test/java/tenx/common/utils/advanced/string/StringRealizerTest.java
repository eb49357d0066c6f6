/*
 * Covers the template realizer and the expression evaluator it uses. A realizer is built fluently
 * with key replacements, the template, and function and operator maps. realize() then substitutes
 * ###...### keys and ***...*** date formats and evaluates @@@...@@@ expressions. The evaluate
 * helper wraps a bare expression in @@@ markers, so the later tests check arithmetic, string
 * joining, comparison and error messages.
 */
package tenx.common.utils.advanced.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import tenx.common.expressions.Expression;
import tenx.common.expressions.XpnCommonMaps;

class StringRealizerTest {

	private static StringRealizer realizer(String template) {
		return new StringRealizer("app").newString().putAdditionalInfo("###NAME###", "Ann")
				.putAdditionalInfo("###GREETING###", "Hi ###NAME###").setUnrealizedString(template)
				.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP).setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP);
	}

	private static String evaluate(String expression) throws Exception {
		return realizer("@@@" + expression + "@@@").realize().getRealizedString();
	}

	@Test
	void realizesKeysTimeAndExpressions() throws Exception {
		assertEquals("Hi Ann, " + DateTime.now().getYear() + ": 9",
				realizer("Hi ###NAME###, ***yyyy***: @@@(1+2)*3@@@").realize().getRealizedString());
		// An @ inside a quoted string does not close the expression.
		assertEquals("2 and a@b", realizer("@@@1+1@@@ and @@@\"a@b\"@@@").realize().getRealizedString());
	}

	@Test
	void realizesNestedTagsOnLaterPassesUpToTheCount() throws Exception {
		assertEquals("Hi Ann!", realizer("###GREETING###!").realize().getRealizedString());
		// realize(n) caps the number of passes: one pass leaves the nested key, zero leaves the
		// template untouched, while realize() resolves both levels.
		assertEquals("Hi ###NAME###!", realizer("###GREETING###!").realize(1).getRealizedString());
		assertEquals("###GREETING###!", realizer("###GREETING###!").realize(0).getRealizedString());
		// A key with no replacement makes realize throw rather than leave the tag in place.
		assertThrows(IllegalArgumentException.class, () -> realizer("###MISSING###").realize());
		// normalizeAffixes wraps a bare name in the given affix on both sides.
		assertEquals("###NAME###", StringRealizer.normalizeAffixes("NAME", "###"));
	}

	@Test
	void appliesPrecedenceParenthesesAndPlainNumbers() throws Exception {
		assertEquals("7", evaluate("1 + 2 * 3"));
		assertEquals("9", evaluate("(1+2)*3"));
		// Subtraction is left-associative: (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9.
		assertEquals("3", evaluate("10 - 4 - 3"));
		assertEquals("3.5", evaluate("7/2"));
		// The sum prints as exactly 0.3, where plain binary doubles would print
		// 0.30000000000000004.
		assertEquals("0.3", evaluate("0.1+0.2"));
		assertEquals("1", evaluate("7 % 3"));
	}

	@Test
	void joinsTextAndRejectsTextInArithmetic() throws Exception {
		assertEquals("a1", evaluate("\"a\" + 1"));
		// Left to right, 1 + 2 is added as numbers to give 3 before the result is joined with "x".
		assertEquals("3x", evaluate("1 + 2 + \"x\""));
		assertEquals("say \"hi\"", evaluate("\"say \\\"hi\\\"\""));
		assertThrows(IllegalArgumentException.class, () -> evaluate("\"a\" * 2"));
	}

	@Test
	void comparesAndCombinesConditions() throws Exception {
		assertEquals("true", evaluate("2*3 > 5 && 1 == 1"));
		assertEquals("true", evaluate("1 >= 2 || 2 <= 2"));
		assertEquals("false", evaluate("\"b\" < \"a\" || 2 < 1"));
		// Numbers compare by value, so trailing zeros make no difference.
		assertEquals("true", evaluate("1.50 == 1.5"));
	}

	@Test
	void rejectsUnknownFunctionsOperatorsAndBadSyntax() {
		Expression e = new Expression(new HashMap<>(), XpnCommonMaps.COMMON_DEFAULT_XFN_MAP,
				XpnCommonMaps.COMMON_DEFAULT_XOP_MAP, "app");
		assertTrue(assertThrows(IllegalArgumentException.class, () -> e.evaluate("Nope(1)")).getMessage().contains("Nope"));
		assertTrue(assertThrows(IllegalArgumentException.class, () -> e.evaluate("1 ! 2")).getMessage().contains("operator"));
		assertThrows(IllegalArgumentException.class, () -> e.evaluate("(1 + 2"));
		assertThrows(IllegalArgumentException.class, () -> e.evaluate("1 +"));
	}
}
