/*
 * Checks that a text is a well-formed arithmetic expression of numbers, + - * /, parentheses and
 * spaces, with unary plus and minus allowed, by a small recursive-descent parser.
 */
package kd.sihc.soehrr.common.check;

/**
 * 描述：表达式校验
 */
public class ExpressionValidator {

    private final String text;

    private int pos;

    private ExpressionValidator(String text) {
        this.text = text;
    }

    public static boolean isValidExpression(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            return false;
        }
        ExpressionValidator parser = new ExpressionValidator(expression);
        return parser.expression() && parser.peek() == 0;
    }

    // expression := term (('+' | '-') term)*
    private boolean expression() {
        if (!term()) {
            return false;
        }
        while (peek() == '+' || peek() == '-') {
            pos++;
            if (!term()) {
                return false;
            }
        }
        return true;
    }

    // term := factor (('*' | '/') factor)*
    private boolean term() {
        if (!factor()) {
            return false;
        }
        while (peek() == '*' || peek() == '/') {
            pos++;
            if (!factor()) {
                return false;
            }
        }
        return true;
    }

    // factor := ('+' | '-') factor | '(' expression ')' | number
    private boolean factor() {
        char ch = peek();
        if (ch == '+' || ch == '-') {
            pos++;
            return factor();
        }
        if (ch == '(') {
            pos++;
            if (!expression() || peek() != ')') {
                return false;
            }
            pos++;
            return true;
        }
        return number();
    }

    // number := digits ('.' digits)?
    private boolean number() {
        int digits = skipDigits();
        if (digits == 0) {
            return false;
        }
        if (pos < text.length() && text.charAt(pos) == '.') {
            pos++;
            return skipDigits() > 0;
        }
        return true;
    }

    private int skipDigits() {
        int start = pos;
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        return pos - start;
    }

    /** The next character after spaces, or 0 at the end of the text. */
    private char peek() {
        while (pos < text.length() && text.charAt(pos) == ' ') {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }
}
