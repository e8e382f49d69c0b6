/*
 * Text checks for codes that become sheet names and take part in cross-sheet formulas.
 */
package kd.sihc.soehrr.common.utils;

/**
 * 描述：页面工具
 */
public class SoeHrrPageUtils {

    private static final String CALCULATORS = "+-*\\:?/[]<>=!()^&";

    /**
     * 是否包含特殊字符 +-*\:?/[]<>=!()^&
     */
    public static boolean hasCalculator(String text) {
        return text != null && text.chars().anyMatch(ch -> CALCULATORS.indexOf(ch) >= 0);
    }

    /**
     * 是否包含中文
     */
    public static boolean hasChinese(String text) {
        return text != null && text.codePoints().anyMatch(Character::isIdeographic);
    }
}
