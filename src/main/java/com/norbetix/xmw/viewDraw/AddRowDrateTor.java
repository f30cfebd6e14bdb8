/*
 * Fragment that draws a form screen for adding a row. onCreate stores the host activity.
 * onCreateView then inflates the layout, looks up a cached Form by the FORM_ID entry in
 * buttonAttachData, and hands the header and main containers, the form and the forwarded display
 * and post maps to a DrateTorRenderer. The four-argument constructor must supply that data before
 * the view is created. With the no-argument constructor buttonAttachData stays null, so the lookup
 * throws, the exception is only printed, and the inflated screen stays undrawn.
 */
package com.norbetix.xmw.viewDraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.form.Form;
import app.dratetor.draw.DrateTorRenderer;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.HashMap;

@Keep
public class AddRowDrateTor extends XMWFragment {
    XMWActivity activity;
    private XMWLinearLayout mainLayout;
    String drateTorId = "";
    DrateTorRenderer drateTorDraw;
    DrateTorPost drateTorPost;
    HashMap<String, Object> dataForNextScreenDisplay;
    HashMap<String, Object> dataForNextScreenPost, buttonAttachData;
    /**
     * Row number given to the renderer; nothing shown here changes it from 1.
     */
    int rowNo = 1;


    /**
     * Android recreates fragments through a public no-argument constructor; on that path every
     * data field keeps its default value.
     */
    public AddRowDrateTor() {
    }

    public AddRowDrateTor(DrateTorPost drateTorPost, HashMap<String, Object> dataForNextScreenDisplay, HashMap<String, Object> dataForNextScreenPost, HashMap<String, Object> buttonAttachData) {
        this.drateTorPost = drateTorPost;
        this.dataForNextScreenDisplay = dataForNextScreenDisplay;
        this.dataForNextScreenPost = dataForNextScreenPost;
        this.buttonAttachData = buttonAttachData;
    }

    public void inflateScreen(View rootLayout) {
        try {
            XMWLinearLayout headerLayout = (XMWLinearLayout) rootLayout.findViewById(R.id.headerLayout);
            mainLayout = (XMWLinearLayout) rootLayout.findViewById(R.id.mainLayout);
            // FORM_ID in the button's attached data is the key into the shared DOT_FORM_MAP.
            drateTorId = (String) buttonAttachData.get("FORM_ID");

            /** Retrieve the saved Form object from the map to make the form screen. **/
            ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
            // If no form is stored under that id, form is null and is passed to drawForm as is.
            Form form = (Form) clientVariable.getDOT_FORM_MAP().get(drateTorId);
            /** Rendering Form on the given container. **/
            drateTorDraw = new DrateTorRenderer(activity, this, mainLayout);
            drateTorDraw.drawForm(headerLayout, mainLayout, activity, form, drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, rowNo);
        } catch (Exception e) {
            // Any failure is only printed, and onCreateView still returns the inflated layout,
            // possibly empty.
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (XMWActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootLayout = inflater.inflate(R.layout.xmw_add_row_screen, container, false);
        inflateScreen(rootLayout);
        return rootLayout;
    }
}
