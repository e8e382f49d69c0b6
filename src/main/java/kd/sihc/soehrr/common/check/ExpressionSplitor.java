/*
 * Splits a check formula into its operands.
 */
package kd.sihc.soehrr.common.check;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述：表达式拆分
 */
public class ExpressionSplitor {

    /**
     * 公式中 + - * / ( ) 及空格之间的操作数
     */
    public static List<String> splitItem(String formula) {
        return Arrays.stream(formula.split("[+\\-*/() ]+"))
                .filter(item -> !item.isEmpty())
                .collect(Collectors.toList());
    }
}
