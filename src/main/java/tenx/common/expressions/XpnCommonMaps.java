/*
 * Holds two static registries that are passed to Expression: function names mapped to XfnBase
 * classes and operator symbols mapped to XopBase classes. Expression instantiates these classes
 * for each use. Both maps are public HashMaps, so entries added to them here reach every
 * Expression built on them afterwards.
 */
package tenx.common.expressions;

import java.util.HashMap;

import tenx.common.expressions.functions.XfnBase;
import tenx.common.expressions.functions.XfnKey;
import tenx.common.expressions.functions.XfnRecordId;
import tenx.common.expressions.functions.XfnValue;
import tenx.common.expressions.operators.XopAdd;
import tenx.common.expressions.operators.XopAnd;
import tenx.common.expressions.operators.XopBase;
import tenx.common.expressions.operators.XopDivide;
import tenx.common.expressions.operators.XopEquals;
import tenx.common.expressions.operators.XopGreaterOrEqual;
import tenx.common.expressions.operators.XopGreaterThan;
import tenx.common.expressions.operators.XopLessOrEqual;
import tenx.common.expressions.operators.XopLessThan;
import tenx.common.expressions.operators.XopModulo;
import tenx.common.expressions.operators.XopMultiply;
import tenx.common.expressions.operators.XopOr;
import tenx.common.expressions.operators.XopSubtract;

/**
 * The default functions and operators, by the name or symbol an expression uses.
 */
public final class XpnCommonMaps {

	public static final HashMap<String, Class<? extends XfnBase>> COMMON_DEFAULT_XFN_MAP = new HashMap<>();
	public static final HashMap<String, Class<? extends XopBase>> COMMON_DEFAULT_XOP_MAP = new HashMap<>();

	static {
		// Names are matched case-sensitively against the identifier that Expression reads before
		// '('.
		COMMON_DEFAULT_XFN_MAP.put("RecordId", XfnRecordId.class);
		COMMON_DEFAULT_XFN_MAP.put("Key", XfnKey.class);
		COMMON_DEFAULT_XFN_MAP.put("Value", XfnValue.class);

		// Each operator class sets its own precedence: || 1, && 2, == 3, comparisons 4, + and - 5,
		// * / % 6. So 1+2==3 && 4>2 groups as ((1+2)==3) && (4>2).
		COMMON_DEFAULT_XOP_MAP.put("+", XopAdd.class);
		COMMON_DEFAULT_XOP_MAP.put("-", XopSubtract.class);
		COMMON_DEFAULT_XOP_MAP.put("*", XopMultiply.class);
		COMMON_DEFAULT_XOP_MAP.put("/", XopDivide.class);
		COMMON_DEFAULT_XOP_MAP.put("%", XopModulo.class);
		COMMON_DEFAULT_XOP_MAP.put("==", XopEquals.class);
		COMMON_DEFAULT_XOP_MAP.put("<", XopLessThan.class);
		COMMON_DEFAULT_XOP_MAP.put(">", XopGreaterThan.class);
		// Insertion order does not matter, because Expression sorts the symbols longest first.
		COMMON_DEFAULT_XOP_MAP.put("<=", XopLessOrEqual.class);
		COMMON_DEFAULT_XOP_MAP.put(">=", XopGreaterOrEqual.class);
		COMMON_DEFAULT_XOP_MAP.put("&&", XopAnd.class);
		COMMON_DEFAULT_XOP_MAP.put("||", XopOr.class);
	}

	private XpnCommonMaps() {
	}
}
