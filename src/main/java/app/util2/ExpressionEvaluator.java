/*
 * Evaluates a tokenized expression in which operands and operator words are separate array entries
 * and every value is a string. evaluate scans the tokens with a value stack and an operator stack.
 * It asks resolveValue to map each operand through the optional ValueResolver, and asks
 * hasLowerPrecedence, via precedenceOf over the parallel OPERATORS and PRECEDENCES tables, when to
 * reduce. applyOperator sends each reduction to the arithmetic, comparison and logical helpers,
 * which return numeric text or "TRUE"/"FALSE". The arithmetic helpers give "" when they cannot
 * parse their input. Whatever is left on top of the value stack is the result.
 */
package app.util2;

import java.util.Stack;

public class ExpressionEvaluator {
    /**
     * Indexed in parallel with PRECEDENCES. CONCAT has no entry there, so precedenceOf gives it 0,
     * which binds tighter than every other operator.
     */
    static String[] OPERATORS =
            {"NEQ", "EQ", "AND", "OR", "NOT", "ADD", "SUB", "MULL", "DIV", "CONCAT"};
    static int[] PRECEDENCES = {9, 9, 13, 14, 3, 6, 6, 5, 5};
    static boolean enabled = true;
    ValueResolver resolver = null;

    public ExpressionEvaluator(ValueResolver resolver) {
        this.resolver = resolver;
    }
    
    public String evaluate(String[] postfix) {
        Stack values = new Stack();
        Stack operators = new Stack();

        for (int i = 0; i < postfix.length; i++) {
            // Single-space tokens are separators and are skipped. Any other token not in OPERATORS
            // counts as an operand.
            if (postfix[i].equals(" "))
                continue;
            if (isOperand(postfix[i])) {
                values.push(this.resolveValue(postfix[i]));
            } else if (isOperator(postfix[i])) {
                // An operator waiting on the stack is applied first when its precedence number
                // is smaller than the incoming operator's, or equal to it, so "9 SUB 3 SUB 1"
                // gives 5. NOT before NOT waits, as it takes the operand that follows.
                while (!operators.empty() &&
                       this.hasLowerPrecedence(postfix[i],
                                               (String) operators.peek())) {
                    String operator = (String) operators.pop();
                    // The first pop is the right operand (value2) and the second is the left,
                    // because Java evaluates arguments left to right. NOT gets "" as value2 and
                    // pops only its single operand.
                    String result =
                        this.applyOperator(operator,
                                           operator.equals("NOT") ? "" : (String) values.pop(),
                                           (String) values.pop());
                    values.push(result);
                }
                // For 2 ADD 3 MULL 4, MULL (5) finds ADD (6) on the stack and is pushed without
                // reducing. The final drain then computes 3*4=12 and then 2+12=14.
                operators.push(postfix[i]);
            }
        }
        // Remaining operators are applied from the top down, so tighter-binding ones run before
        // looser ones.
        while (!operators.empty()) {
            String operator = (String) operators.pop();
            String result =
                this.applyOperator(operator, operator.equals("NOT") ? "" : (String) values.pop(),
                                   (String) values.pop());
            values.push(result);
        }

        System.out.println("Value string after evaluation: \r\n" +
                           (String) values.peek());
        // An empty or all-blank token array leaves the value stack empty, so peek throws
        // EmptyStackException.
        return (String) values.peek();
    }

    /**
     * value1 is the left operand. Unknown operator names give "".
     */
    String applyOperator(String operator, String value2, String value1) {
        if (operator.equals("ADD"))
            return this.add(value1, value2);

        else if (operator.equals("SUB"))
            return this.subtract(value1, value2);

        else if (operator.equals("MULL"))
            return this.multiply(value1, value2);

        else if (operator.equals("DIV"))
            return this.divide(value1, value2);

        else if (operator.equals("NEQ"))
            return this.isNotEqual(value1, value2);

        else if (operator.equals("EQ"))
            return this.isEqual(value1, value2);

        else if (operator.equals("AND"))
            return this.logicalAnd(value1, value2);

        else if (operator.equals("OR"))
            return this.logicalOr(value1, value2);

        else if (operator.equals("NOT"))
            return this.logicalNot(value1);
        
        else if (operator.equals("CONCAT"))
            return value1+value2;

        else
            return "";
    }

    /**
     * True when the stacked operator s2 should be applied before s1 is pushed. A smaller number
     * binds tighter, and ties reduce left to right unless the incoming operator is NOT.
     */
    boolean hasLowerPrecedence(String s1, String s2) {
        return (this.precedenceOf(s2) < this.precedenceOf(s1))
                || (this.precedenceOf(s2) == this.precedenceOf(s1) && !s1.equals("NOT"));
    }

    boolean isOperand(String string) {
        for (int i = 0; i < OPERATORS.length; i++) {
            boolean b = string.equals(OPERATORS[i]);
            if (b)
                return false;
        }

        return true;
    }

    boolean isOperator(String str) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (str.equals(OPERATORS[i]))
                return true;
        }
        return false;
    }

    /**
     * Matches ignoring case, unlike isOperator. Strings not in OPERATORS also get 0.
     */
    int precedenceOf(String ch) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (ch.equalsIgnoreCase(OPERATORS[i]))
                return i < PRECEDENCES.length ? PRECEDENCES[i] : 0;
        }
        return 0;
    }

    /**
     * Without a resolver the token itself is the value, so literals such as "5" pass through
     * unchanged.
     */
    String resolveValue(String value) {

        if (resolver != null) {
            return resolver.computeValue(value);
        }

        return value;
    }

    String add(String operand1, String operand2) {
        String result = "";
        try {
            // A dot in either operand selects double arithmetic, so "1.5" and "2" give "3.5",
            // while "2" and "3" give "5". Non-numeric text, or text outside int range, leaves the
            // result as "".
            if (operand1.contains(".") || operand2.contains(".")) {
                Double val1 = new Double (operand1);
                Double val2 = new Double (operand2);
                result = "" + ( val1 + val2);
            }
            else
            {
             Integer val1 =  new Integer(operand1);
             Integer val2 = new Integer (operand2);
             result = "" + ( val1 + val2);
            }
        } catch (Exception ex) {
        }
        return result;
    }
    

    String subtract(String operand1, String operand2) {
        String result = "";
        try {
            if (operand1.contains(".") || operand2.contains(".")) {
                Double val1 = new Double (operand1);
                Double val2 = new Double (operand2);
                result = "" + (val1 -val2 );
            }
            else{
             Integer val1 =  new Integer(operand1);
             Integer val2 = new Integer (operand2);
             result = "" + (val1 -val2 );
            }
        } catch (Exception ex) {
        }
        return result;
    }

    String multiply(String operand1, String operand2) {
        String result = "";
        try {
            if (operand1.contains(".") || operand2.contains(".")) {
                Double val1 = new Double (operand1);
                Double val2 = new Double (operand2);
                result = "" + (val1 *val2 );
            }
            else{
             Integer val1 =  new Integer(operand1);
             Integer val2 = new Integer (operand2);
             result = "" + (val1 *val2 );
            }
        } catch (Exception ex) {
        }
        return result;
    }

    String divide(String operand1, String operand2) {
        String result = "";
        try {
            // Integer division truncates, so "7" DIV "2" gives "3" while "7.0" DIV "2" gives
            // "3.5". An int divisor of 0 throws and yields "", but a double divisor of 0 yields
            // "Infinity".
            if (operand1.contains(".") || operand2.contains(".")) {
                Double val1 = new Double (operand1);
                Double val2 = new Double (operand2);
                result = "" + (val1 /val2 );
            }
            else
            {
             Integer val1 =  new Integer(operand1);
             Integer val2 = new Integer (operand2);
             result = "" + (val1 /val2 );
            }
        } catch (Exception ex) {
        }
        return result;
    }

    String isEqual(String operand1, String operand2) {
        // Plain case-sensitive string comparison, so "1" and "1.0" are not equal.
        return (operand1.equals(operand2)) ? "TRUE" : "FALSE";
    }

    String isNotEqual(String operand1, String operand2) {
        return (operand1.equals(operand2)) ? "FALSE" : "TRUE";
    }


    String logicalAnd(String operand1, String operand2) {
        String val = "";
        // Operands are matched ignoring case. Any operand that is neither TRUE nor FALSE,
        // including "", makes the result "" rather than FALSE.
        if (operand1.equalsIgnoreCase("TRUE") &&
            operand2.equalsIgnoreCase("TRUE"))
            val = "TRUE";
        else if (operand1.equalsIgnoreCase("TRUE") &&
                 operand2.equalsIgnoreCase("FALSE") ||
                 operand1.equalsIgnoreCase("FALSE") &&
                 operand2.equalsIgnoreCase("TRUE") ||
                 operand1.equalsIgnoreCase("FALSE") &&
                 operand2.equalsIgnoreCase("FALSE"))
            val = "FALSE";
        return val;
    }

    String logicalOr(String operand1, String operand2) {
        String val = "";
        // Same rule as logicalAnd: a non-boolean operand gives "" even when the other operand is
        // TRUE.
        if (operand1.equalsIgnoreCase("TRUE") &&
            operand2.equalsIgnoreCase("TRUE") ||
            operand1.equalsIgnoreCase("TRUE") &&
            operand2.equalsIgnoreCase("FALSE") ||
            operand1.equalsIgnoreCase("FALSE") &&
            operand2.equalsIgnoreCase("TRUE"))
            val = "TRUE";
        else if (operand1.equalsIgnoreCase("FALSE") &&
                 operand2.equalsIgnoreCase("FALSE"))
            val = "FALSE";
        return val;
    }

    String logicalNot(String operand) {
        // Anything other than TRUE in any case, including "" from a failed arithmetic step,
        // becomes "TRUE".
        return (operand.equalsIgnoreCase("TRUE")) ? "FALSE" : "TRUE";
    }


    /**
     * Maps each operand token to the text pushed on the value stack.
     */
    public interface ValueResolver {
        public String computeValue(String key);
    }
}
