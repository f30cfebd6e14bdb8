/*
 * Combines values read from form views using string-based arithmetic and comparison.
 * evaluateFormExpression walks a flat token list and takes each operand from readFieldValue or
 * literally from the list. It folds the running result with applyOperation strictly from left to
 * right. applyOperation maps empty operands to 0 and routes to add, subtract, multiply or
 * isGreaterOrEqual, which is built on compare. A parse failure becomes an empty result.
 * setFieldText writes a value back into a text view found by tag.
 */
package app.util2;

import android.view.View;

import com.norbetix.xmw.customcomponents.XMWDateField;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWSpinner;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.norbetix.xmw.customcomponents.XMWTimeField;

import java.util.ArrayList;

public class FormCalculator {
  public FormCalculator() {
  }

  public String add(String firstNumber, String secondNumber) {
    String result;
    // indexOf > 0 picks double arithmetic only when the dot comes after the first character. "1.5"
    // adds as a double, while ".5" goes to parseLong and throws NumberFormatException.
    if ((firstNumber.indexOf(".") > 0) || (secondNumber.indexOf(".") > 0)) {
      Double first = Double.parseDouble(firstNumber);
      Double second = Double.parseDouble(secondNumber);
      result = "" + (first + second);
    } else {
      Long first = Long.parseLong(firstNumber);
      Long second = Long.parseLong(secondNumber);
      result = "" + (first + second);
    }
    return result;
  }

    public String applyOperation(String operand1, String operand2,
                                 String operation) {
        String result = "";
        try {
            // Empty operands count as 0 for the numeric operations, so "" ADD "4" gives "4".
            // STRCONCAT keeps them empty.
            operand1 = operand1.equals("") && !operation.equals("STRCONCAT") ? "0" : operand1;
            operand2 = operand2.equals("") && !operation.equals("STRCONCAT") ? "0" : operand2;
            // Unknown operation names leave the result "". Parse exceptions are printed and also
            // leave "".
            if (operation.equals("GT") || operation.equals("MUL") || operation.equals("ADD") || operation.equals("SUB"))
               {
                if(operation.equals("GT")){

                    result = isGreaterOrEqual(operand1, operand2);
                }
                if(operation.equals("MUL")){

                    result = multiply(operand1, operand2);
                }
                if(operation.equals("ADD")){

                    result = add(operand1, operand2);
                }
                if(operation.equals("SUB")){

                    result = subtract(operand1, operand2);
                }

            }
            else if (operation.equals("STRCONCAT")) {
                result = operand1 + operand2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

  public String compare(String firstNumber, String secondNumber) {
    System.out.println("firstNumber:==>" + firstNumber +
                       "  secondNumber:==>" + secondNumber);
    // Mixed inputs such as "2" and "2.0" compare as doubles and give "EQ".
    if ((firstNumber.indexOf(".") > 0) || (secondNumber.indexOf(".") > 0)) {
      Double first = Double.parseDouble(firstNumber);
      Double second = Double.parseDouble(secondNumber);
      if (first.doubleValue() > second.doubleValue()) {
        return "GT";
      } else if (first.doubleValue() == second.doubleValue()) {
        return "EQ";
      } else
        return "LESS";
    } else {
      Long first = Long.parseLong(firstNumber);
      Long second = Long.parseLong(secondNumber);
      if (first.longValue() > second.longValue()) {
        return "GT";
      } else if (first.longValue() == second.longValue()) {
        return "EQ";
      } else
        return "LESS";
    }
  }

  // "TRUE" when the first number is greater than or equal to the second

  public String isGreaterOrEqual(String firstNumber, String secondNumber) {
    String copmared = this.compare(firstNumber, secondNumber);
    return (copmared.equals("GT") || copmared.equals("EQ") ? "TRUE" : "FALSE");
  }

  /**
   * Long arithmetic unless a dot is present, so "3" and "4" give "12" while "1.5" and "2" give
   * "3.0".
   */
  public String multiply(String firstNumber, String secondNumber) {
    String result;
    if ((firstNumber.indexOf(".") > 0) || (secondNumber.indexOf(".") > 0)) {
      Double first = Double.parseDouble(firstNumber);
      Double second = Double.parseDouble(secondNumber);
      result = "" + (first * second);
    } else {
      Long first = Long.parseLong(firstNumber);
      Long second = Long.parseLong(secondNumber);
      result = "" + (first * second);
    }
    return result;
  }

    /**
     * Expects tokens shaped as type, value, operator, type, value, operator, and so on, ending
     * with type, value. A DOT_FORM_FIELD type means the value is a view tag, and STRING means
     * literal text; any other type contributes "". Each new operand is combined with the running
     * result at once, with no precedence, so A ADD B MUL C gives (A+B)*C.
     */
    public String evaluateFormExpression(ArrayList formFields,
                                         XMWLinearLayout xmwForm) {


        ArrayList values = new ArrayList();
        String method = "";
        String result = "";
        String value = "";
        String token = "";
        for (int i = 0; i < formFields.size(); i++) {
            token = (String)formFields.get(i);
            switch (i % 3) {
            case 0:
                if (token.equals("DOT_FORM_FIELD"))
                    value = this.readFieldValue((String)formFields.get(i + 1),
                                                xmwForm);
                else if(token.equals("STRING"))
                    value = (String)formFields.get(i + 1);
                else
                    value = "";

                values.add(value);
                // Skips the value entry. With the loop's own increment the next index lands on the
                // operator slot.
                i++;
                break;
            case 1:
                break;
            case 2:
                method = token;
                break;

            }

            // Two values means an operand has just arrived after an operator. The result replaces
            // both so the fold can continue; fields 3 and 5 with MUL leave ["15"].
            if (values.size() == 2) {
                result =
                        this.applyOperation((String) values.get(0), (String) values.get(1),
                                            method);
                values.clear();
                values.add(result);

                 }
        }
        // An empty token list leaves values empty, and get(0) throws IndexOutOfBoundsException. A
        // list holding a single operand returns that operand unchanged.
        return values.get(0).toString();
    }

    public void setFieldText(String fieldName, XMWLinearLayout xmwForm,
                           String value) {

        // Only XMWTextView and XMWEditText receive the value. Other views, or a tag no view
        // carries, are ignored.
        View tView = xmwForm.findViewWithTag(fieldName);
        if (tView instanceof XMWTextView) {
            ((XMWTextView) tView).setText(value);
        } else if (tView instanceof XMWEditText) {
            ((XMWEditText) tView).setText(value);
        }
    }

  public String subtract(String firstNumber, String secondNumber) {
    String result;
    if ((firstNumber.indexOf(".") > 0) || (secondNumber.indexOf(".") > 0)) {
      Double first = Double.parseDouble(firstNumber);
      Double second = Double.parseDouble(secondNumber);
      result = "" + (first - second);
    } else {
      Long first = Long.parseLong(firstNumber);
      Long second = Long.parseLong(secondNumber);
      result = "" + (first - second);
    }
    return result;
  }


    public String readFieldValue(String fieldName, XMWLinearLayout xmwForm) {
        String value = "";

        // Returns "" when no view carries the tag or when its type is none of those checked below.
        View tView = xmwForm.findViewWithTag(fieldName);

        if (tView instanceof XMWSpinner) {
            // The selected item is cast to String, so the spinner must hold String items.
            value = (String) ((XMWSpinner) tView).getSelectedItem();
        } else if (tView instanceof XMWTextView) {
            value = ((XMWTextView) tView).getText().toString();
        } else if (tView instanceof XMWEditText) {
            value = ((XMWEditText) tView).getText().toString();
        } else if (tView instanceof XMWDateField) {
            value = ((XMWDateField) tView).getText().toString();
        } else if (tView instanceof XMWTimeField) {
            value = ((XMWTimeField) tView).getText().toString();
        }

        return value;
    }
}
