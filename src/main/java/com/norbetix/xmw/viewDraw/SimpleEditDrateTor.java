/*
 * Fills an already rendered form with values from a report response's header data. onCreateView
 * restores the response from the fragment arguments, either as a JSON string decoded by JsonCodec
 * or as a Serializable, and then defers to the parent's onCreateView. inflateScreen lets the
 * parent build the form and then calls setFormValues. setFormValues walks the form elements, finds
 * each view by its element id tag, and writes the matching header value in the way that suits the
 * widget type. The response must be set before setFormValues runs. If it is not, the outer catch
 * stops the method and no field is filled.
 */
package com.norbetix.xmw.viewDraw;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.remote.codec.JsonCodec;
import app.report.Report;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWCheckBox;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWRadioButton;
import com.norbetix.xmw.customcomponents.XMWRadioGroup;
import com.norbetix.xmw.customcomponents.XMWSpinner;
import com.norbetix.xmw.customcomponents.XMWTextArea;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

@Keep
public class SimpleEditDrateTor extends SimpleDrateTor {

    /**
     * Stays null if neither argument format can be read.
     */
    ReportPostResponse reportPostResponse = null;
    Report dotReport;

    /**
     * A public no-argument constructor lets Android recreate the fragment. State then comes from
     * the arguments bundle read in onCreateView.
     */
    public SimpleEditDrateTor() {
    }



    @Override
    public void inflateScreen(View rootView) {
        // The parent builds the form first, so the tagged views exist before setFormValues looks
        // them up.
        super.inflateScreen(rootView);

        XMWLinearLayout mainLayoutUp = (XMWLinearLayout) rootView.findViewById(R.id.mainLayout);
        setFormValues(getDrateTor(), mainLayoutUp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        try {
            Bundle bundle = getArguments();

            try {
                String reportPostResponseStr = bundle.getString("reportPostResponse");
                // Any decode failure is swallowed and leaves the field null, which triggers the
                // Serializable fallback below.
                ReportPostResponse reportPostResponse = (ReportPostResponse) JsonCodec.decode(new JSONObject(reportPostResponseStr));
                this.reportPostResponse = reportPostResponse;
            } catch (Exception ex) {
            }

            try {
                // Runs before the Serializable fallback, so it only finds a report for a response
                // decoded from JSON. Otherwise the exception is swallowed and dotReport stays
                // null.
                this.dotReport = (Report) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_REPORT_MAP().get(this.reportPostResponse.getViewReportId());
            } catch (Exception ex) {
            }
            if (this.reportPostResponse == null) {
                this.reportPostResponse = (ReportPostResponse) bundle.getSerializable("reportPostResponse");

            }

        } catch (Exception exc) {
        }

        // Called even when every read above failed, so the form still renders but stays empty.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public SimpleEditDrateTor(DrateTorPost drateTorPost, HashMap<String, Object> forwardedDataDisplay, HashMap<String, Object> forwardedDataPost, HashMap<String, Object> forwordedDataCombined) {
        super(drateTorPost, forwardedDataDisplay, forwardedDataPost, forwordedDataCombined);
    }


    public void setFormValues(Form drateTor, XMWLinearLayout mainLayoutUp) {

        try {
            Object obj;
            HashMap<String, FormElement> componentMap = drateTor.getElements();
            // Fields are filled in the order returned by getSortedComponentKeys.
            ArrayList componentNames = DrateTorRenderer.getSortedComponentKeys(componentMap);
            // Header values are looked up by each element's id.
            HashMap<Object, Object> fieldValues = reportPostResponse.getHeaderData();
            for (int i = 0; i < componentNames.size(); i++) {
                // A failure on one field skips only that field, and the loop goes on with the
                // next.
                try {

                    String name = (String) componentNames.get(i);
                    FormElement component = componentMap.get(name);
                    String fieldName = component.getElementId();

                    if (component.getElementType().equals("BUTTON")) {
                        continue;
                    }

                    // Finds the view tagged with the element id; when none is found, no branch
                    // below matches.
                    obj = mainLayoutUp.findViewWithTag(fieldName);

                    int left_right_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
                    if (obj instanceof XMWEditText) {
                        XMWEditText field = (XMWEditText) obj;
                        field.setGravity(Gravity.CENTER_VERTICAL);
                        field.setPadding(left_right_margin, 0, 0, 0);
                        String value = (String) fieldValues.get(fieldName);
                        if (value != null) {
                            // An empty value or "00/00/0000" leaves the field's existing text, for
                            // example when a date is unset.
                            if (value.length() > 0 && !value.equals("00/00/0000")) {
                                field.setText(value);
                            }
                        }

                    } else if (obj instanceof XMWLabel) {
                        XMWLabel field = (XMWLabel) obj;
                        field.setGravity(Gravity.CENTER_VERTICAL);
                        field.setPadding(left_right_margin, 0, 0, 0);
                        String value = (String) fieldValues.get(fieldName);
                        if (value != null) {
                            if (value.length() > 0) {
                                field.setText(value);
                            }
                        }
                    } else if (obj instanceof XMWTextView) {
                        XMWTextView field = (XMWTextView) obj;
                        field.setGravity(Gravity.CENTER_VERTICAL);
                        field.setPadding(left_right_margin, 0, 0, 0);
                        String value = (String) fieldValues.get(fieldName);
                        if (value != null) {
                            if (value.length() > 0) {
                                field.setText(value);
                            }
                        }
                    } else if (obj instanceof XMWTextArea) {
                        XMWTextArea field = (XMWTextArea) obj;
                        field.setGravity(Gravity.CENTER_VERTICAL);
                        field.setPadding(left_right_margin, 0, 0, 0);
                        String value = (String) fieldValues.get(fieldName);
                        if (value != null) {
                            if (value.length() > 0) {
                                field.setText(value);
                            }
                        }
                    } else if (obj instanceof XMWRadioGroup) {
                        XMWRadioGroup rg = (XMWRadioGroup) obj;
                        String defaultValue = (String) fieldValues.get(fieldName);
                        // Checks each button whose attach data equals the value, ignoring case,
                        // and unchecks the rest. A null value unchecks them all, and a button with
                        // null attach data throws and ends the group.
                        for (int k = 0; k < rg.getChildCount(); k++) {
                            View childRadioButton = rg.getChildAt(k);
                            if (childRadioButton instanceof XMWRadioButton) {
                                XMWRadioButton b = (XMWRadioButton) childRadioButton;
                                String label = (String) b.getAttachData();
                                if (label.equalsIgnoreCase(defaultValue)) {
                                    b.setChecked(true);
                                } else {
                                    b.setChecked(false);
                                }
                            }
                        }
                    } else if (obj instanceof XMWSpinner) {
                        XMWSpinner field = (XMWSpinner) obj;

                        String value = (String) fieldValues.get(fieldName);


                        if (value != null) {
                            if (value.length() > 0  && field.getAttachData() != null) {
                                // The spinner's attach data must be a String array, or the cast
                                // throws and the field is skipped.
                                ArrayList list = new ArrayList<String>(Arrays.asList((String[])field.getAttachData()));
                                if (list != null) {
                                    if (list.size() > 0) {
                                        for (int m = 0; m < list.size(); m++) {
                                            // The loop never breaks, so the last match wins. With
                                            // options "A" and "a" and value "a", index 1 is
                                            // selected.
                                            if (((String) list.get(m)).equalsIgnoreCase(value)) {
                                                field.setSelection(m);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } else if (obj instanceof XMWCheckBox) {
                        XMWCheckBox field = (XMWCheckBox) obj;
                        String value = (String) fieldValues.get(fieldName);
                        // "YES", "TRUE" or "1" in any case checks the box and any other text
                        // unchecks it. A missing value throws, and the box keeps its state.
                        if (value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("1")) {
                            field.setChecked(true);
                        } else {
                            field.setChecked(false);
                        }
                    }

                } catch (Exception ex) {

                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }


}
