/*
 * Renders a configurable report screen as a fragment: the Report definition found under the
 * response's view report id lists elements by section, and makeReportScreen draws HEADER, TABLE,
 * FOOTER and SUBHEADER parts into layouts that become the ListView's header and footer, while
 * ReportListView supplies the table rows. Arguments read in onCreate fill two forwarded maps, one
 * for display and one for posting, which header labels, row taps and footer buttons read and
 * extend and which ride along on server requests. A search box swaps in ReportListViewRefresh over
 * a filtered row list, and header taps sort the full row list in place. Row taps drill down by
 * sending a DrateTorPost and opening the next fragment from the reply, or by downloading a file.
 * generatePDF, run in the background by ShowProgressBar, writes the report to a PDF that can then
 * be mailed or opened.
 */
package com.norbetix.xmw.viewDraw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.util.FileDownloadTask;
import app.report.Report;
import app.report.ReportElement;
import app.dratetor.draw.ComponentFactory;
import app.remote.codec.JsonCodec;
import app.remote.codec.StructBootstrap;
import app.util2.ExpressionEvaluator;
import app.util2.XmwUtils;
import app.db.DocIdStore;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.polycab.employee.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements ExpressionEvaluator.ValueResolver so that evalButtonRenderingCondition can evaluate
 * RENDER_IF expressions with computeValue resolving their operands.
 */
public @Keep class SimpleDotReportListView extends XMWFragment implements ExpressionEvaluator.ValueResolver {

  /**
   * Post read from the "drateTorPost" argument; refreshReport resends it and does nothing while it
   * is null.
   */
  public DrateTorPost requestFormPost;
  /**
   * Display copy of the data forwarded from earlier screens; header labels and row taps write into
   * it for elements with useForward.
   */
  public HashMap<String, Object> forwardedDataDisplay;
  /**
   * Post copy of the forwarded data. initializeVariablesValueMap iterates it in onCreate, so the
   * "forwardedDataPost" argument has to be present, and footer submits and drill-downs copy every
   * entry into their requests.
   */
  public HashMap<String, Object> forwardedDataPost;
  /**
   * Server reply holding header, sub-header, table and footer data; inflateScreen needs it to look
   * up the Report definition.
   */
  public ReportPostResponse reportPostResponse = null;
  /**
   * Full row list, each row holding one value per TABLE element in position order; sorting
   * reorders it in place, and the full-list adapter and the PDF both read it.
   */
  public ArrayList<ArrayList<String>> recordsInTable;
  public XMWLinearLayout headerLayout;
  public Report dotReport = null;
  public ArrayList<String> hiddenElements;
  public XMWActivity activity;
  public ArrayList mainList;
  public XMWLinearLayout mainLayoutUp;
  public XMWLinearLayout mainLayoutDown;
  public XMWTableLayout tableLayout;
  public ListView reportListView;
  public View rootView;
  Toolbar toolbar;
  protected RelativeLayout layoutNoRecords;
  /**
   * Rows matching the search text; null until the first keystroke and empty after a blank query,
   * in which case getFilteredTableRows falls back to the full list.
   */
  ArrayList<ArrayList<String>> recordsInTableFiltered;
  /**
   * Adapter over the full list, kept so a blank query can restore it and sorting can notify it.
   */
  private ReportListView adapter;
  Bitmap leagendBitmap;
  /**
   * PDF written by generatePDF; the mail and open choices in ShowProgressBar attach this file.
   */
  File file;

  /**
   * refreshReport refetches only while this is true; setNeedRefresh sets it.
   */
  boolean needRefresh = false;
  /**
   * Read once in inflateScreen, so setEnableSearch has an effect only when called before the view
   * is created.
   */
  boolean enableSearch = true;
  /**
   * Values ExpressionEvaluator resolves through computeValue: two constant entries plus a copy of
   * the forwarded post entries taken in onCreate; entries added to forwardedDataPost later appear
   * only if initializeVariablesValueMap runs again.
   */
  HashMap<String, String> variablesValueMap = new HashMap<String, String>();

  /**
   * Reads the four serialized arguments and then seeds the expression variables; that second step
   * iterates forwardedDataPost, so it has to come after the arguments are read.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.activity = (XMWActivity) getActivity();
    toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    setHasOptionsMenu(true);

    if (getArguments() != null) {
      requestFormPost = (DrateTorPost) getArguments().getSerializable("drateTorPost");
      forwardedDataDisplay =
          (HashMap) getArguments().getSerializable("forwardedDataDisplay");
      forwardedDataPost = (HashMap) getArguments().getSerializable("forwardedDataPost");
      reportPostResponse =
          (ReportPostResponse) getArguments().getSerializable("reportPostResponse");
    }
    initializeVariablesValueMap();
  }

  /**
   * The table text size, row margin and divider width are read before inflateScreen because the
   * header row and the row adapters built from it use them; getDimension gives pixels, so bodyText
   * is later applied with COMPLEX_UNIT_PX.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(getLayoutResourceId(), container, false);
    bodyText = (int) activity.getResources().getDimension(R.dimen.table_text_size);
    rowTopBottomMargin =
        (int) activity.getResources().getDimension(R.dimen.table_row_top_bottom_margin);
    dividerWidth =
        (int) activity.getResources().getDimension(R.dimen.table_divider_width);
    inflateScreen(rootView);
    setHasOptionsMenu(true);
    activity.getSupportActionBar().setTitle("");
    return rootView;
  }

  /**
   * Code 1003 is the one storagePermissions requests with. A first grant result of 0 is
   * PackageManager.PERMISSION_GRANTED; the download is not resumed, so the toast asks the user to
   * tap again. Other request codes are ignored.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1003: {
        if (grantResults.length > 0 && grantResults[0] == 0) {
          Log.d("PERMISSIONS", "Permissions Granted for Storage");
          XMWToast.makeText(activity,
              "Just received permissions, please click to download.",
              Toast.LENGTH_LONG).show();
        } else {
          Log.d("PERMISSIONS", "Permissions Not Given for Storage");
        }
      }
    }
  }

  /**
   * Finds the screen's layouts, looks up the Report for the response's view report id, draws the
   * headline and every section, then adds the search box. The search box appears only when
   * drawTable has set recordsInTable, which needs a TABLE section, and enableSearch is on. Any
   * exception, such as one from a missing reportPostResponse, is printed and leaves the screen
   * partly drawn.
   */
  public void inflateScreen(View view) {
    try {
      headerLayout = (XMWLinearLayout) view.findViewById(R.id.headerLayout);
      mainLayoutUp = (XMWLinearLayout) view.findViewById(R.id.mainLayoutUp);
      mainLayoutDown = (XMWLinearLayout) view.findViewById(R.id.mainLayoutDown);
      reportListView = (ListView) view.findViewById(R.id.reportListView);
      // The table layout is taken from a freshly inflated row layout; makeReportScreen detaches it
      // from that parent before moving it under the upper layout.
      tableLayout = (XMWTableLayout) activity.getLayoutInflater()
          .inflate(R.layout.xmw_report_row_view, null).findViewById(R.id.tableLayout);
      dotReport = (Report) ClientVariable.getInstance(ClientVariable.currentModuleContext())
          .getDOT_REPORT_MAP().get(reportPostResponse.getViewReportId());
      layoutNoRecords = (RelativeLayout) view.findViewById(R.id.layout_no_records);
      int headlineMargin =
          (int) activity.getResources().getDimension(R.dimen.headline_top_bottom_margin);
      tableLayout.setPadding(0, headlineMargin, 0, 0);
      ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout, dotReport.getScreenHeader());
      Log.v("Debug", "dotReport.getReportType():  " + dotReport.getReportType());
      makeReportScreen(forwardedDataDisplay, forwardedDataPost, mainLayoutUp, mainLayoutDown,
          tableLayout);
      if (recordsInTable != null && enableSearch) {
        addSearchControl();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws the sections in the order listed in reportPlaces, split on "$"; for example
   * "HEADER$TABLE$FOOTER" draws header labels into the upper layout, then the table, then footer
   * items into the lower layout. Each section's elements come from sortReportComponents in
   * position order. Afterwards the upper layout, with the table's header row under it, becomes the
   * list header and the lower layout becomes the list footer.
   */
  public void makeReportScreen(HashMap forwardedDataDisplay, HashMap forwardedDataPost,
      XMWLinearLayout upperLayout, XMWLinearLayout lowerLayout, XMWTableLayout table) {
    ArrayList<Object> sectionList = XmwUtils.splitString(dotReport.getReportPlaces(), "$");
    for (int i = 0; i < sectionList.size(); i++) {
      String section = (String) sectionList.get(i);
      ArrayList componentList = sortReportComponents(dotReport.getReportElements(), section);
      if (section.equals("HEADER")) {
        Log.e("SimpleDotReportListView", "makeReportScreen");
        drawHeader(componentList, upperLayout, forwardedDataDisplay, forwardedDataPost,
            dotReport.getReportElements());
      } else if (section.equals("TABLE")) {
        Log.e("SimpleDotReportListView", "1111");
        // For LEGEND reports the colour key goes into the lower layout before the table is drawn.
        if (dotReport.getReportType().equals("LEGEND")) {
          Log.e("SimpleDotReportListView", "2222");
          makeLegends(lowerLayout);
          Log.e("SimpleDotReportListView", "33333");
        }
        drawTable(componentList, dotReport.getReportElements(), forwardedDataPost,
            forwardedDataDisplay);
      } else if (section.equals("FOOTER")) {
        drawFooter(componentList, lowerLayout, dotReport.getReportElements(), forwardedDataPost);
      } else if (section.equals("SUBHEADER")) {
        drawSubHeader(headerLayout);
      }
    }
    // A view can have only one parent, so each layout is detached from the inflated screen before
    // the ListView takes it as header or footer.
    ViewGroup upperParent = (ViewGroup) upperLayout.getParent();
    if (upperParent != null) {
      upperParent.removeView(upperLayout);
    }
    ViewGroup tableParent = (ViewGroup) table.getParent();
    if (tableParent != null) {
      tableParent.removeView(table);
      // The table joins the upper layout only when it has children, which drawTableHeaderRow adds
      // when rows exist.
      if (table.getChildCount() > 0) {
        upperLayout.addView(table);
      }
    }
    // The ListView lays out its header and footer with AbsListView.LayoutParams; the footer's
    // width is fixed to the screen width from the display metrics.
    upperLayout.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    reportListView.addHeaderView(upperLayout);
    ViewGroup lowerParent = (ViewGroup) lowerLayout.getParent();
    if (lowerParent != null) {
      lowerParent.removeViewInLayout(lowerLayout);
    }
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    lowerLayout.setLayoutParams(new AbsListView.LayoutParams(metrics.widthPixels,
        AbsListView.LayoutParams.WRAP_CONTENT));
    reportListView.addFooterView(lowerLayout);
    // Header and footer views are only shown once the list has an adapter
    if (reportListView.getAdapter() == null) {
      // This adapter reports zero rows and no enabled items, so it adds nothing beyond the header
      // and footer when drawTable set no adapter for an empty table.
      reportListView.setAdapter(new ListAdapter() {
        @Override
        public boolean areAllItemsEnabled() {
          return false;
        }

        @Override
        public int getCount() {
          return 0;
        }

        @Override
        public Object getItem(int position) {
          return null;
        }

        @Override
        public long getItemId(int position) {
          return 0L;
        }

        @Override
        public int getItemViewType(int position) {
          return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          return null;
        }

        @Override
        public int getViewTypeCount() {
          return 1;
        }

        @Override
        public boolean hasStableIds() {
          return false;
        }

        @Override
        public boolean isEmpty() {
          return false;
        }

        @Override
        public boolean isEnabled(int position) {
          return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
      });
    }
  }

  /**
   * Builds the colour key from two master-data maps, one found under legendColorOn and one under
   * legendNameDataOn. Each key of the name map gives one grid cell whose colour is looked up under
   * the same key in the colour map, in the name map's key iteration order. A missing name map
   * throws, which is caught and printed, and no legend is added.
   */
  public void makeLegends(XMWLinearLayout container) {
    try {
      HashMap colorMap = (HashMap) ClientVariable.getInstance(ClientVariable.currentModuleContext())
          .getCLIENT_APP_MASTER_DATA().get(dotReport.getLegendColorOn());
      HashMap nameMap = (HashMap) ClientVariable.getInstance(ClientVariable.currentModuleContext())
          .getCLIENT_APP_MASTER_DATA().get(dotReport.getLegendNameDataOn());
      ArrayList colorList = new ArrayList();
      ArrayList nameList = new ArrayList();
      for (String key : (Set<String>) nameMap.keySet()) {
        colorList.add(colorMap.get(key));
        nameList.add(nameMap.get(key));
      }
      GridView legendGrid = new GridView(activity);
      // Three legend entries per grid row.
      legendGrid.setNumColumns(3);
      legendGrid.setAdapter(new GridAdapter(colorList, nameList));
      container.addView(legendGrid);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resends requestFormPost as a FOR_REPORT request when needRefresh is set. On a
   * ReportPostResponse reply the stored response and the row list are replaced; ReportListView
   * reads recordsInTable from this fragment, so it draws the new rows on its next redraw. Replies
   * of other types, and any exception in the handler, are ignored.
   */
  public void refreshReport() {
    if (this.needRefresh && requestFormPost != null) {
      Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          try {
            StructBootstrap res = (StructBootstrap) msg.obj;
            if (res.getResponseData() instanceof ReportPostResponse) {
              ReportPostResponse rpresponse = (ReportPostResponse) res.getResponseData();
              reportPostResponse = rpresponse;
              SimpleDotReportListView.this.recordsInTable = rpresponse.getTableData();
              if (reportListView.getAdapter() != null) {
                ((BaseAdapter) reportListView.getAdapter()).notifyDataSetChanged();
              }
            }
          } catch (Exception e) {
          }

        }
      };
      ClientConstants.NETWORK_UTIL.sendRequest("FOR_REPORT",
          requestFormPost, activity, XmwcsConstant.SERVICE_URL, mHandler);
    }
  }

  /**
   * Decides whether an element is shown from the RENDER_IF entry of its extended property. The
   * entry is split on "#" and evaluated with this fragment as the resolver, so operands go through
   * computeValue. Only a result of "FALSE", in any case, gives false; a missing element, property
   * or RENDER_IF entry, or any other result, keeps true.
   */
  boolean evalButtonRenderingCondition(String aKey) {
    boolean retVal = true;
    ReportElement drElement =
        (ReportElement) getDotReport().getReportElements().get(aKey);
    if (drElement != null) {
      String mapStr = drElement.getExtendedProperty();
      if (mapStr != null && mapStr.length() > 0) {
        HashMap optionMap = XmwUtils.parseKeyValueMap(mapStr);
        String toBePerformElement = (String) optionMap.get("RENDER_IF");
        if (toBePerformElement == null) {
          return retVal;
        }

        String[] expressionList = toBePerformElement.split("#");

        String result = new ExpressionEvaluator(this).evaluate(expressionList);

        if (result.equalsIgnoreCase("TRUE")) {
        } else if (result.equalsIgnoreCase("FALSE")) {
          retVal = false;
        }
      }
    }
    return retVal;
  }

  public ReportPostResponse getReportPostResponse() {
    return reportPostResponse;
  }

  /**
   * Adds a right-aligned button that opens the chart screen. The chart type is fixed when the
   * button is made, but the product lists, credit limit and credit exposure are read from the
   * fields when it is tapped, so values set after the button is drawn are still sent.
   */
  protected void reportButton(XMWActivity activity,
      XMWLinearLayout xMWLinearLayout, String elementId, String label,
      String propertyMap, final String chartType) {
    RelativeLayout rowContainer1 = new RelativeLayout(activity);
    rowContainer1.setPadding(15, 10, 15, 0);
    rowContainer1.setGravity(Gravity.RIGHT);
    RelativeLayout.LayoutParams rowLayoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    Button button_Submit = new XMWButton(activity);
    button_Submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent chart = new Intent(activity, ChartDraw.class);
        // For Credit Limit and Credit Exposure
        chart.putExtra("chartType", chartType);
        chart.putExtra("product_ID", product_Id);
        chart.putExtra("product_Sale", product_Sale);
        chart.putExtra("creditLimit", creditLimit);
        chart.putExtra("creditExposure", creditExposure);
        startActivity(chart);
      }
    });
    button_Submit.setTag(elementId);
    button_Submit.setText(label);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.RIGHT_OF);
    button_Submit.setLayoutParams(params);
    rowContainer1.addView(button_Submit);
    rowContainer1.setLayoutParams(rowLayoutParams);
    xMWLinearLayout.addView(rowContainer1);
  }

  /**
   * Adds a row of two equal-weight halves: the label in italics on the left and the value in bold
   * on the right, showing "--" when the value is null.
   */
  protected void addLabel(XMWLinearLayout container, String label, String value,
      String fieldBusinessObject) {
    int left_right_input_box_margin =
        (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int paddingRight =
        (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int labelInputBoxDifference =
        (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);

    LinearLayout rowSubContainer = new LinearLayout(activity);
    rowSubContainer.setPadding(left_right_input_box_margin, labelInputBoxDifference,
        paddingRight, 0);
    RelativeLayout.LayoutParams rowSubContainerParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    rowSubContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0,
        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    labelParams.gravity = Gravity.LEFT;

    LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(0,
        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    fieldParams.gravity = Gravity.RIGHT;

    XMWLabel addLabel = new XMWLabel(activity);
    addLabel.setTextColor(R.color.black);
    addLabel.setText(label);
    addLabel.setTextColor(Color.parseColor("#000000"));
    addLabel.setId((int) System.currentTimeMillis());
    addLabel.setLayoutParams(labelParams);
    addLabel.setTypeface(XmwUtils.getRobotoTypeface(this.activity, Typeface.ITALIC));
    rowSubContainer.addView(addLabel);
    TextView addField = new TextView(activity);
    addField.setGravity(Gravity.RIGHT);
    addField.setTextColor(R.color.black);
    if (value == null) {
      addField.setText("--");
    } else {
      addField.setText(value);
    }
    addField.setTextColor(Color.parseColor("#000000"));
    addField.setTypeface(XmwUtils.getRobotoTypeface(this.activity, Typeface.BOLD));
    addField.setLayoutParams(fieldParams);
    rowSubContainer.addView(addField);
    rowSubContainer.setLayoutParams(rowSubContainerParams);
    container.addView(rowSubContainer);
  }

  /**
   * Chart inputs sent by reportButton's click; creditLimit and creditExposure are captured in
   * drawHeader from labels with those exact display texts.
   */
  ArrayList<String> product_Id = new ArrayList<String>();
  ArrayList<Float> product_Sale = new ArrayList<Float>();
  protected String creditLimit;
  protected String creditExposure;

  /**
   * Draws each footer element in position order. Chart buttons open the chart screen, other
   * buttons submit data, and every remaining type goes to drawFooterTextField, which draws only
   * TEXTFIELD, TEXTAREA and LABEL. For a plain button the footer data may hold a map under the
   * button's id, which drawButtonFooter turns into several buttons.
   */
  public void drawFooter(ArrayList componentList, XMWLinearLayout container,
      HashMap reportComponentMap, HashMap forwardedDataPost) {
    for (int k = 0; k < componentList.size(); k++) {
      String keyOfComp = (String) componentList.get(k);
      ReportElement dotReportElement =
          (ReportElement) reportComponentMap.get(keyOfComp);
      HashMap<String, Object> footerData = reportPostResponse.getFooterData();
      // A BUTTON's dataType names its action, as in forms; a chart type opens the chart screen.
      if (dotReportElement.getElementType().equals("BUTTON")
          && ("PieChart".equals(dotReportElement.getDataType()) || "BarChart".equals(dotReportElement.getDataType()))) {
        reportButton(activity, container, dotReportElement.getElementId(),
            dotReportElement.getDisplayText(), dotReportElement.getElementId(), dotReportElement.getDataType());
      } else if (dotReportElement.getElementType().equals("BUTTON")) {
        HashMap tempParentMap = null;
        if (footerData != null) {
          tempParentMap = (HashMap) footerData.get(dotReportElement
              .getElementId());
        }
        drawButtonFooter(dotReportElement, container, tempParentMap, forwardedDataPost);
      } else {
        drawFooterTextField(dotReportElement, container, footerData);
      }
    }
  }

  /**
   * Draws an input or label for one footer element; any other type adds nothing. Inputs start
   * empty, while a LABEL shows the footer data value under its id.
   */
  private void drawFooterTextField(ReportElement dotReportElement,
      XMWLinearLayout container, HashMap footerData) {
    if (dotReportElement.getElementType().equals("TEXTFIELD")) {
      ClientConstants.COMPONET_DRAW.addEditText(this.activity, container, null,
          dotReportElement.getElementId(), dotReportElement.getDisplayText(), null,
          dotReportElement.isOptional(),
          dotReportElement.getDataType(), null, 0);
    } else if (dotReportElement.getElementType().equals("TEXTAREA")) {
      ClientConstants.COMPONET_DRAW.addTextArea(this.activity, container, null,
          dotReportElement.getElementId(), dotReportElement.getDisplayText(), null,
          dotReportElement.isOptional(), null, 0);
    } else if (dotReportElement.getElementType().equals("LABEL")) {
      // A missing or empty value is replaced by the element's default when that default is
      // non-empty.
      String value = footerData == null ? null : (String) footerData.get(dotReportElement
          .getElementId());
      if (value == null || value.equals("")) {
        if (dotReportElement.getDefaultValue() != null
            && !dotReportElement.getDefaultValue().equals("")) {
          value = dotReportElement.getDefaultValue();
        }
      }
      ClientConstants.COMPONET_DRAW.addTextView(this.activity, container, null,
          dotReportElement.getElementId(), dotReportElement.getDisplayText(), value,
          dotReportElement.isOptional());
    }
  }

  /**
   * With a non-empty option map, draws one button per entry in the map's iteration order: the key
   * becomes the button's id and tag and the value its label, and each submits under the footer
   * element's id. For example, element ACTION with the map {A=Approve, R=Reject} gives two
   * buttons, and tapping Approve posts ACTION=A. Without a map, one button uses the element's own
   * id and display text.
   */
  private void drawButtonFooter(ReportElement dotReportElement,
      XMWLinearLayout container, HashMap tempDataMap, HashMap forwardedDataPost) {

    if (tempDataMap != null && tempDataMap.size() > 0) {
      for (Object elemntId : tempDataMap.keySet()) {

        String aLabel = (String) tempDataMap.get(elemntId);
        addButton(activity, container, (String) elemntId, aLabel,
            dotReportElement.getElementId(), forwardedDataPost);
      }
    } else {
      addButton(activity, container, dotReportElement.getElementId(), dotReportElement
          .getDisplayText(), dotReportElement.getElementId(), forwardedDataPost);
    }
  }

  /**
   * Adds a centred button whose click passes propertyMap as the key and elementId as the value to
   * submitReportData, so the key is the footer element's id and the value the tapped button's id.
   */
  private void addButton(XMWActivity activity, XMWLinearLayout container,
      String elementId, String label, String propertyMap, HashMap forwardedDataPost) {
    RelativeLayout rowContainer1 = new RelativeLayout(activity);
    rowContainer1.setPadding(15, 10, 15, 0);
    rowContainer1.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams rowLayoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    Button button_Submit = new XMWButton(activity);
    button_Submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitReportData(container, propertyMap, elementId, forwardedDataPost);
      }
    });
    button_Submit.setTag(elementId);
    button_Submit.setText(label);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    button_Submit.setLayoutParams(params);
    rowContainer1.addView(button_Submit);
    rowContainer1.setLayoutParams(rowLayoutParams);
    container.addView(rowContainer1);
  }

  /**
   * Builds and sends a submit request for the footer. It first raises the module's max document id
   * by one and saves it for the logged-in user through DocIdStore, then puts that number on the
   * post; a counter at 41 becomes 42 in memory, in storage and in the request. Post data gets the
   * remark text, then the tapped button's key and value, then every forwarded post entry, so a
   * forwarded entry with the same key overwrites an earlier one.
   */
  protected void submitReportData(XMWLinearLayout container,
      final String eleentKey, final String propertyValue, HashMap forwardedDataPost) {
    final DrateTorPost postObject = new DrateTorPost();
    postObject.setDocId(dotReport.getReportId());
    postObject.setDocDesc(dotReport.getScreenHeader());
    postObject.setModuleId(ClientVariable.currentModuleContext());
    ClientVariable
    .getInstance(ClientVariable.currentModuleContext())
    .setMAX_DOC_ID_CREATED(
        ClientVariable.getInstance(
            ClientVariable.currentModuleContext())
        .getMAX_DOC_ID_CREATED() + 1);
    new DocIdStore(activity)
    .saveMaxDocId(
        ClientVariable
        .getInstance(
            ClientVariable
            .currentModuleContext())
            .getCLIENT_USER_LOGIN()
            .getUserName(),
            new Integer(ClientVariable.getInstance(
                ClientVariable.currentModuleContext())
                .getMAX_DOC_ID_CREATED()));
    postObject
    .setMaxDocNo(ClientVariable
        .getInstance(
            ClientVariable.currentModuleContext())
        .getMAX_DOC_ID_CREATED());
    // With no view tagged REMARK_TEXTFIELD in the container the lookup gives null and getText
    // throws; the empty catch lets the request go out without a remark.
    try {
      postObject
      .getPostData()
      .put("REMARK_TEXTFIELD",
          ((XMWEditText) container
              .findViewWithTag("REMARK_TEXTFIELD"))
              .getText().toString());
      postObject
      .getDisplayData()
      .put("REMARK_TEXTFIELD",
          ((XMWEditText) container
              .findViewWithTag("REMARK_TEXTFIELD"))
              .getText().toString());
    } catch (Exception e) {
    }
    try {
      postObject.getPostData().put(eleentKey, propertyValue);
      postObject.getDisplayData().put(eleentKey, propertyValue);
    } catch (Exception ex) {
    }
    try {
      // A null forwarded map throws here; the exception is printed and the request still goes out
      // without forwarded data.
      for (Object key : forwardedDataPost.keySet()) {
        postObject.getPostData().put((String) key, forwardedDataPost.get((String) key));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Only a message with what equal to 1 is read, as a reply whose data is a SubmitResponse; its
    // message is shown in an OK dialog.
    Handler mHandler1 = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          if (msg.what == 1) {
            StructBootstrap res = (StructBootstrap) msg.obj;
            SubmitResponse submitResponse = (SubmitResponse) res.getResponseData();
            ClientConstants.XMW_UTIL.showOkDialog(submitResponse.getSubmitMessage(), activity);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    // The ON_CLICK settings of the key element may name the adapter type, adapter id and service
    // call; each missing or empty one falls back to the report's adapter values or to FOR_SUBMIT.
    HashMap propertyMapResult = getButtonOnClickPropertyMap(eleentKey);
    String adapterType = (String) propertyMapResult.get("ADAPTER_TYPE");
    if (adapterType == null || adapterType.length() == 0) {
      adapterType = dotReport.getAdapterType();
    }
    String adapterId = (String) propertyMapResult.get("ADAPTER_ID");
    if (adapterId == null || adapterId.length() == 0) {
      adapterId = dotReport.getAdapterId();
    }
    String serviceName = (String) propertyMapResult.get("CALL_NAME");
    if (serviceName == null || serviceName.length() == 0) {
      serviceName = "FOR_SUBMIT";
    }

    postObject.setAdapterType(adapterType);
    postObject.setAdapterId(adapterId);

    ClientConstants.NETWORK_UTIL.sendRequest(serviceName, postObject, activity,
        XmwcsConstant.SERVICE_URL, mHandler1);
  }

  /**
   * Reads the ON_CLICK entry of an element's extended property and parses it with
   * XmwUtils.parseToMap. The result starts as an empty map, so a missing element, property or
   * entry gives an empty map that callers query without a null check.
   */
  HashMap getButtonOnClickPropertyMap(String aKey) {
    HashMap onClickMap = new HashMap();
    ReportElement drElement =
        (ReportElement) getDotReport().getReportElements().get(aKey);
    if (drElement != null) {
      String mapStr = drElement.getExtendedProperty();
      if (mapStr != null && mapStr.length() > 0) {
        HashMap optionMap = XmwUtils.parseKeyValueMap(mapStr);
        String retStr = (String) optionMap.get("ON_CLICK");
        if (retStr != null && retStr.length() > 0) {
          onClickMap = XmwUtils.parseToMap(retStr);
        }
      }
    }
    return onClickMap;
  }

  /**
   * Draws header elements from the response's header data. BUTTON elements become menu buttons
   * whose FORM_TYPE, FORM_ID and MENU_NAME come from the element's depended name, depended value
   * and display text. CURRENT_DATE_TIME elements go into headerLayout rather than the given
   * container, and LABEL values may be forwarded for later screens.
   */
  public void drawHeader(ArrayList componentList, XMWLinearLayout container,
      HashMap forwardedDataDisplay, HashMap forwardedDataPost,
      HashMap reportComponentMap) {
    HashMap valueMap = reportPostResponse.getHeaderData();

    for (int k = 0; k < componentList.size(); k++) {
      String keyOfComp = (String) componentList.get(k);
      ReportElement dotReportElement =
          (ReportElement) reportComponentMap.get(keyOfComp);
      Log.v("Debug", "***************SimpleDotReport keyOfComp:  " + keyOfComp
          + "  comp type:  " + dotReportElement.getElementType());
      Log.v("Debug", "***************SimpleDotReport dotReportElement.getValueDependOn():  "
          + dotReportElement.getValueDependOn());
      if (dotReportElement.getElementType().equals("BUTTON")) {
        HashMap buttonMap = new HashMap();
        buttonMap.put("FORM_TYPE",
            dotReportElement.getDependedElementName());
        buttonMap.put("FORM_ID",
            dotReportElement.getDependedElementValue());
        buttonMap.put("MENU_NAME",
            dotReportElement.getDisplayText());

        new ComponentFactory().addMenuButton(activity, container,
            buttonMap, "keyOfComp", false);
      } else if (dotReportElement.getElementType().equals("CURRENT_DATE_TIME")) {
        RelativeLayout subContainer = new RelativeLayout(activity);
        subContainer.setPadding(5, 5, 5, 5);

        if (valueMap.get(dotReportElement.getElementId()) != null) {
          XMWLabel myLabel = new XMWLabel(activity);
          Log.v("Debug",
              "(String)headerData.get(dotReportElement.getElementId()):  "
                  + (String) valueMap.get(dotReportElement
                      .getElementId()));
          myLabel.setText((String) valueMap.get(dotReportElement
              .getElementId()));
          RelativeLayout.LayoutParams mylabelParams =
              new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
          mylabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          myLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
              ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
          myLabel.setGravity(Gravity.RIGHT);
          subContainer.addView(myLabel, mylabelParams);
        } else {
          XMWLabel myLabel = new XMWLabel(activity);
          Date d = new Date();
          SimpleDateFormat df =
              new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
          String currentDate = df.format(d);
          myLabel.setText(dotReportElement.getDisplayText() + " : " + currentDate);
          RelativeLayout.LayoutParams mylabelParams =
              new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH * 2,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
          mylabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          myLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
              ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
          myLabel.setGravity(Gravity.RIGHT);
          subContainer.addView(myLabel, mylabelParams);
        }
        headerLayout.addView(subContainer);
      } else if (dotReportElement.getElementType().equals("LABEL")) {
        String value = null;
        if (dotReportElement.getValueDependOn() != null) {
          if (forwardedDataDisplay.get(dotReportElement.getValueDependOn()) != null) {
            value = (String) forwardedDataDisplay.get(dotReportElement
                .getValueDependOn());
          } else {
            value = (String) valueMap.get(dotReportElement.getElementId());
          }
        } else {
          value = (String) valueMap.get(dotReportElement.getElementId());
        }
        if (dotReportElement.getElementStyle() != null) {
          addLabel(container, dotReportElement.getDisplayText(), value,
              dotReportElement.getElementStyle());
        } else {
          // Credit figures for the chart screen are captured only from unstyled labels whose
          // display text matches exactly.
          if (dotReportElement.getDisplayText().equals("Credit Limit")) {
            creditLimit = value;
          }
          if (dotReportElement.getDisplayText().equals("Credit Exposure")) {
            creditExposure = value;
          }
          addLabel(container, dotReportElement.getDisplayText(), value, null);
        }
        // Forwarding puts the value into the same maps that later drill-downs and footer submits
        // copy into their requests.
        if (dotReportElement.isUseForward()) {
          forwardedDataDisplay.put(dotReportElement.getElementId(), value);
          forwardedDataPost.put(dotReportElement.getElementId(), value);
        }
      }
    }
  }

  /**
   * Shows the text as the single item of a popup menu anchored at the view; indicator cells use it
   * for their row's expand text.
   */
  protected void addExpandableView(XMWTextView view, String text) {

    PopupMenu notification = new PopupMenu(activity, view);
    notification.getMenu().add(text);
    notification.show();
  }

  /**
   * Each sub-header record becomes one horizontal row in the given layout, with every value in a
   * text view of equal weight; a null list draws nothing.
   */
  public void drawSubHeader(XMWLinearLayout headerLayout2) {
    ArrayList<Object> rows = reportPostResponse.getSubHeaderData();
    if (rows != null) {
      for (int i = 0; i < rows.size(); i++) {
        ArrayList record = (ArrayList) rows.get(i);
        LinearLayout tempLayout = new XMWLinearLayout(activity);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int j = 0; j < record.size(); j++) {
          TextView tempTextView = new XMWTextView(activity);
          tempTextView.setText((String) record.get(j));
          LinearLayout.LayoutParams lParam =
              new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
          tempLayout.addView(tempTextView, lParam);
        }
        headerLayout2.addView(tempLayout);

      }
    }
  }

  /**
   * Pixel sizes read from dimension resources in onCreateView; the table header and row cells use
   * them for text size, margins and divider width.
   */
  protected int bodyText;
  protected int rowTopBottomMargin;
  protected int dividerWidth;

  TextView txt_header;

  /**
   * Loads the rows from the response. With no rows it shows the no-records layout and sets no
   * adapter, leaving makeReportScreen to set its empty one. Otherwise it removes a NoRecords label
   * from the table, builds the header row and hands the column data to a new ReportListView.
   */
  protected void drawTable(ArrayList componentList, HashMap<String, ReportElement> reportComponentMap,
      HashMap forwardedDataPost, HashMap forwardedDataDisplay) {
    recordsInTable = reportPostResponse.getTableData();
    Log.e("SimpleDotRepListView", "recordsInTable = " + recordsInTable.toString());
    Log.v("Debug", "nmber of records:  " + recordsInTable.size());
    if (recordsInTable.isEmpty()) {
      if (layoutNoRecords != null) {
        layoutNoRecords.setVisibility(View.VISIBLE);
      }
    } else {
      XMWLabel labelNoRecords = (XMWLabel) tableLayout.findViewWithTag("NoRecords");
      if (labelNoRecords != null) {
        tableLayout.removeView(labelNoRecords);
      }
      ArrayList tempList =
          drawTableHeaderRow(componentList, tableLayout, reportComponentMap);
      // The adapters read mainList by index, so this layout is fixed: 0 is the display map, 1 the
      // post map, 2 the element types, 3 the width map and 4 the column ids.
      mainList = new ArrayList();
      mainList.add(forwardedDataDisplay);
      mainList.add(forwardedDataPost);
      mainList.add(tempList.get(0));
      mainList.add(tempList.get(1));
      mainList.add(tempList.get(2));
      adapter = new ReportListView(mainList);
      reportListView.setAdapter(adapter);

    }
  }

  /**
   * Sort state shared by header clicks: the column index last sorted and its direction. Starting
   * at column 0 ascending means a first click on column 0 sorts it descending.
   */
  private int lastSortPosition = 0;
  private boolean isAscending = true;
  /**
   * Expand texts indexed by row position, filled as rows are drawn and read when an indicator cell
   * is tapped.
   */
  public ArrayList<String> expandValue = new ArrayList<String>();

  /**
   * Collects, in position order, every column's type and id, plus the header text and width of
   * each column that gets a header cell. SPEC_CHAR_IND columns get an empty header cell; HIDDEN,
   * EXPAND, COLOR, URL and COLOR_CLICK get none; every other type shows its display text. The
   * header row is found by its "HeaderRow" tag and cleared, or made once, so redraws do not stack
   * rows.
   */
  protected ArrayList drawTableHeaderRow(ArrayList componentList, XMWTableLayout table,
      HashMap reportComponentMap) {
    hiddenElements = new ArrayList();

    HashMap elementWidthMap = new HashMap();
    ArrayList headerElementId = new ArrayList();
    ArrayList elementType = new ArrayList();
    ArrayList elementValueId = new ArrayList();
    ArrayList elementDisplay = new ArrayList();

    for (int j = 0; j < componentList.size(); j++) {
      String keyOfComp = (String) componentList.get(j);
      ReportElement dotReportElement =
          (ReportElement) reportComponentMap.get(keyOfComp);

      if (dotReportElement.getElementType().equals("SPEC_CHAR_IND")) {
        elementDisplay.add("");
        if (dotReportElement.getLength() != null) {
          elementWidthMap.put(
              dotReportElement.getElementId(),
              dotReportElement.getLength());
        }
        headerElementId.add(dotReportElement.getElementId());

      } else if (dotReportElement.getElementType().equals("HIDDEN")
          || dotReportElement.getElementType().equals("EXPAND")
          || dotReportElement.getElementType().equals("COLOR")
          || dotReportElement.getElementType().equals("URL")
          || dotReportElement.getElementType().equals("COLOR_CLICK")) {

        if (dotReportElement.getElementType().equals("HIDDEN")) {
          hiddenElements.add(dotReportElement.getElementId());
        }
      } else {
        elementDisplay.add(dotReportElement.getDisplayText());
        if (dotReportElement.getLength() != null) {
          elementWidthMap.put(
              dotReportElement.getElementId(),
              dotReportElement.getLength());
        }
        headerElementId.add(dotReportElement.getElementId());
      }
      elementType.add(dotReportElement.getElementType());
      elementValueId.add(dotReportElement.getElementId());
    }
    // create a new table row
    XMWTableRow tableHeaderRow = (XMWTableRow) table.findViewWithTag("HeaderRow");

    if (tableHeaderRow == null) {
      tableHeaderRow = new XMWTableRow(activity);
      tableHeaderRow.setTag("HeaderRow");
      table.addView(tableHeaderRow);
    } else {
      tableHeaderRow.removeAllViews();
    }
    tableHeaderRow.setBackgroundResource(R.color.background_table_layout);

    Log.v("SimpleDotReportListView", "elementDisplay size" + elementDisplay.size());
    for (int i = 0; i < elementDisplay.size(); i++) {
      XMWLabel headerColumnText = new XMWLabel(activity);
      headerColumnText.setTypeface(XmwUtils.getRobotoTypeface(this.activity, Typeface.BOLD));
      headerColumnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyText);
      headerColumnText.setText((String) elementDisplay.get(i));
      Log.v("SimpleDotReportListView", "elementDisplay = " + elementDisplay.get(i));
      headerColumnText.setTextColor(activity.getResources().getColor(R.color.white));
      ReportElement aaElement =
          (ReportElement) dotReport
          .getReportElements().get(headerElementId.get(i));
      String alignmentStr = null;

      if (aaElement.getDataType() == null) {
        alignmentStr = "";
      } else {
        alignmentStr = aaElement.getDataType();
      }

      headerColumnText.setGravity(Gravity.CENTER);
      Log.v("SimpleDotReportListView", "headerElementId = " + i + " " + headerElementId);

      // A column's length is a percentage turned into a weight by dividing by 100 and multiplying
      // by 4: "25" gives 1.0, the same as a column with no length, and "50" gives 2.0.
      TableRow.LayoutParams params;
      if (headerElementId.get(i) == null
          || elementWidthMap.get(headerElementId.get(i)) == null) {
        params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
      } else {
        params =
            new TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.WRAP_CONTENT,
                (float) (Integer.parseInt((String) elementWidthMap
                    .get(headerElementId.get(i))) / 100.0 * 4));
      }
      // The column's place in each row, which counts the columns that have no header cell.
      final int position = elementValueId.indexOf(headerElementId.get(i));

      params.gravity = Gravity.CENTER;
      params.topMargin = rowTopBottomMargin;
      params.bottomMargin = rowTopBottomMargin;
      params.leftMargin = rowTopBottomMargin;
      params.rightMargin = rowTopBottomMargin;
      TableRow.LayoutParams dividerLP =
          new TableRow.LayoutParams(dividerWidth, TableRow.LayoutParams.MATCH_PARENT);
      View divider = new View(activity);
      divider.setLayoutParams(dividerLP);
      divider.setBackgroundResource(R.color.white);

      // The arrow is chosen from the state before sortRecordsInTable flips it. A click on a new
      // column shows a down arrow and sorts ascending; a second click on it sees the same position
      // still ascending, shows an up arrow and sorts descending. The last three characters, two
      // spaces and the arrow, are cut from the previously marked header first, which also works
      // when the same header is clicked again.
      headerColumnText.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Strip the sort arrow from the previously sorted column
          if (lastSelectedHeaderTextView != null) {
            lastSelectedHeaderTextView.setText(lastSelectedHeaderTextView.getText().toString()
                .substring(0, lastSelectedHeaderTextView.getText().toString().length() - 3));
          }
          if (lastSortPosition == position && isAscending) {
            headerColumnText.setText(headerColumnText.getText().toString() + "  \u2191");
          } else {
            headerColumnText.setText(headerColumnText.getText().toString() + "  \u2193");
          }
          lastSelectedHeaderTextView = headerColumnText;

          sortRecordsInTable(position);
        }
      });

      Log.v("SimpleDotReportListView", "param = " + params.weight);
      tableHeaderRow.addView(headerColumnText, params);
      tableHeaderRow.addView(divider);
    }

    // Callers read this result by index: 0 is the element types, 1 is the width by element id, and
    // 2 is the ids of every column, in step with the types.
    ArrayList list = new ArrayList();
    list.add(elementType);
    list.add(elementWidthMap);
    list.add(elementValueId);

    return list;
  }

  /**
   * Header cell that currently carries an arrow; null until the first sort.
   */
  private TextView lastSelectedHeaderTextView = null;

  /**
   * The same column toggles direction, a new column starts ascending. Values at the column's row
   * index are compared with commas removed, so "1,200" sorts after "950" as 1200 is greater than
   * 950. If either value fails to parse as a float both are compared as text ignoring case, and if
   * either is null the pair counts as equal. The full list is sorted in place and its adapter
   * notified.
   */
  @SuppressWarnings("unchecked")
  private void sortRecordsInTable(final int position) {
    if (recordsInTable != null && adapter != null) {
      if (lastSortPosition == position) {
        isAscending ^= true;
      } else {
        isAscending = true;
      }
      lastSortPosition = position;

      // Numeric comparison when both values parse as numbers, text comparison otherwise
      Collections.sort(recordsInTable, new Comparator<ArrayList<String>>() {
        @Override
        public int compare(ArrayList<String> r1, ArrayList<String> r2) {
          if (isAscending) {
            if (r1.get(position) != null && r2.get(position) != null) {
              try {
                return Float.compare(
                    Float.parseFloat(r1.get(position).replaceAll(",", "")),
                    Float.parseFloat(r2.get(position).replaceAll(",", "")));
              } catch (Exception e) {
                return r1.get(position).compareToIgnoreCase(r2.get(position));
              }
            }
          } else {
            if (r1.get(position) != null && r2.get(position) != null) {
              try {
                return Float.compare(
                    Float.parseFloat(r2.get(position).replaceAll(",", "")),
                    Float.parseFloat(r1.get(position).replaceAll(",", "")));
              } catch (Exception e) {
                return r2.get(position).compareToIgnoreCase(r1.get(position));
              }
            }
          }
          return 0;
        }
      });

      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns the ids of the displayed elements placed in the given section, reordered by
   * XmwUtils.sortByNumericKey on their elementPosition values. Elements with isElementDisplay
   * false are left out. Callers read row values by index in this list, so server rows have to come
   * in the same order.
   */
  public static ArrayList sortReportComponents(HashMap reportComponentMap,
      String reportPart) {
    Iterator elementIdIterator = reportComponentMap.keySet().iterator();
    ArrayList returnList = new ArrayList();
    ArrayList toBeSortedValue = new ArrayList();
    while (elementIdIterator.hasNext()) {
      String elementId = (String) elementIdIterator.next();
      ReportElement compObj =
          (ReportElement) reportComponentMap.get(elementId);
      if (compObj.isElementDisplay()) {
        if (compObj.getPlace().equals(reportPart)) {
          returnList.add(elementId);
          toBeSortedValue.add(compObj.getElementPosition());
        }
      }
    }
    XmwUtils.sortByNumericKey(returnList, toBeSortedValue);
    return returnList;
  }

  /**
   * Handles a tap in the full-list adapter. The row comes from getFilteredTableRows, which returns
   * the full list while no filter is active. Each TABLE element's value at the same index is
   * forwarded when the element has useForward, and put into the post when networkFieldTable
   * contains its id. SIMPLE_LINK reports download the file at the URL held in the forwarded post
   * map instead of posting.
   */
  protected void handleDrillDown(final int position, HashMap<String, Object> forwardedDataDisplay,
      HashMap<String, Object> forwardedDataPost) {
    final DrateTorPost formPost = new DrateTorPost();

    ArrayList components = sortReportComponents(dotReport.getReportElements(),
        "TABLE");
    ArrayList tableRow = (ArrayList) getFilteredTableRows().get(position);


    for (int k = 0; k < components.size(); k++) {
      String keyOfComp = (String) components.get(k);
      ReportElement reportElement =
          (ReportElement) dotReport.getReportElements().get(keyOfComp);

      // The forwarded maps are updated in place, so values from a previously tapped row stay under
      // keys this row does not set.
      if (reportElement.isUseForward()) {
        forwardedDataDisplay.put(reportElement.getElementId(),
            tableRow.get(k));
        forwardedDataPost.put(reportElement.getElementId(),
            tableRow.get(k));
      }

      if (dotReport.getNetworkFieldTable() != null
          && dotReport.getNetworkFieldTable().indexOf(keyOfComp) >= 0) {

        formPost.getPostData().put(
            reportElement.getElementId(),
            tableRow.get(k));
      }
    }
    if (dotReport.getReportType().equals("SIMPLE_LINK")) {
      openMenu(position, forwardedDataDisplay, forwardedDataPost);
    } else {
      // The post's doc id is the adapter type, and a report whose serverCache is "FALSE", in any
      // case, asks the server to refresh its cache.
      formPost.setAdapterId(dotReport.getAdapterId());
      formPost.setAdapterType(dotReport.getAdapterType());
      formPost.setModuleId(ClientVariable.currentModuleContext());
      formPost.setDocId(dotReport.getAdapterType());
      if (dotReport.getServerCache().equalsIgnoreCase("FALSE")) {

        formPost.setReportCacheRefresh("true");
      }

      // Every forwarded post entry, including those just taken from the row, goes into the
      // request; the values are cast to String, so they have to be Strings.
      Iterator mapIterator = forwardedDataPost.keySet().iterator();
      while (mapIterator.hasNext()) {
        String keyOfMap = (String) mapIterator.next();
        formPost.getPostData().put(keyOfMap, (String) forwardedDataPost.get(keyOfMap));
        Log.v("Debug", "hanldeDrillDown:  keyOfMap:  "  + keyOfMap + "  (String) forwardedDataPost.get(keyOfMap):  " + (String) forwardedDataPost.get(keyOfMap));
      }


      // A message with what 1 carrying a SubmitResponse shows its message in a copyable dialog.
      Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          try {
            if (msg.what == 1) {
              StructBootstrap res = (StructBootstrap) msg.obj;

              if (res.getResponseData() instanceof SubmitResponse) {
                SubmitResponse submitResponse =
                    (SubmitResponse) res.getResponseData();
                ClientConstants.XMW_UTIL
                .showCopyableDialog(activity,
                    submitResponse.getSubmitMessage(), true, false,
                    null);
              } else if (res.getResponseData() instanceof ReportPostResponse) {
                FragmentTransaction fragmentTransaction ;
                if (dotReport.getDrilldownType() != null
                    && dotReport.getDrilldownType().equals("VIEW_EDIT")
                    && dotReport.getDrilldownFormId() != null
                    && dotReport.getDrilldownFormId().length() > 0) {
                  ReportPostResponse rpResponse =
                      (ReportPostResponse) res.getResponseData();
                  // Form needs to be opened automatically
                  HashMap<String, Object> buttonAttachData = new HashMap<String, Object>();
                  buttonAttachData.put("FORM_ID", dotReport.getDrilldownFormId());


                  HashMap dataForNextScreenDisplay = new HashMap();
                  dataForNextScreenDisplay.putAll(forwardedDataDisplay);
                  HashMap dataForNextScreenPost = new HashMap();
                  dataForNextScreenPost.putAll(forwardedDataPost);

                  Bundle arguments = new Bundle();
                  arguments.putSerializable("dataForNextScreenDisplay", dataForNextScreenDisplay);
                  arguments.putSerializable("dataForNextScreenPost", dataForNextScreenPost);

                  JsonCodec gson = null;
                  arguments.putString(
                      "reportPostResponse",
                      gson.encode(rpResponse).toString());
                  arguments.putString("drateTorPost",
                      gson.encode(formPost).toString());


                  arguments.putSerializable("buttonAttachData", buttonAttachData);
                  setNeedRefresh(true);

                  Fragment fragment = new SimpleEditDrateTor(formPost, dataForNextScreenDisplay,
                      dataForNextScreenPost, buttonAttachData);
                  fragment.setArguments(arguments);

                  fragmentTransaction = activity.getSupportFragmentManager()
                      .beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                      .add(R.id.menu_detail_container, fragment,
                          "SimpleDotReportListView->SimpleEditForm")
                      .addToBackStack("" + System.currentTimeMillis());
                } else {
                  // Any other drill-down asks ClientConstants.getClassNameForReport for the screen
                  // matching the adapter id, hands it copies of the forwarded maps and the reply,
                  // and adds it to menu_detail_container with a slide animation and a back stack
                  // entry named by the current time.
                  ReportPostResponse rpResponse =
                      (ReportPostResponse) res.getResponseData();
                  String fragmentName = formPost.getAdapterId();

                  HashMap dataForNextScreenDisplay = new HashMap();
                  dataForNextScreenDisplay.putAll(forwardedDataDisplay);
                  HashMap dataForNextScreenPost = new HashMap();
                  dataForNextScreenPost.putAll(forwardedDataPost);
                  XMWFragment fragmentClassName = ClientConstants.getClassNameForReport(
                      formPost.getAdapterId(), formPost,
                      dataForNextScreenDisplay,
                      dataForNextScreenPost, rpResponse, activity);

                  fragmentTransaction =
                      activity.getSupportFragmentManager().beginTransaction()
                      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                      .add(R.id.menu_detail_container, fragmentClassName)
                      .addToBackStack("" + System.currentTimeMillis());
                }
                fragmentTransaction.commit();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

      // With isNetworkCall, a non-empty middleScreenMessage is shown first and the request goes
      // out only on OK; the call is FOR_SUBMIT when the report's call name says so and FOR_REPORT
      // otherwise.
      if (dotReport.isNetworkCall()) {
        if (dotReport.getMiddleScreenMessage() != null
            && !dotReport.getMiddleScreenMessage().equals("")) {
          AlertDialog dialog = new XMWDialog(activity);
          dialog.setMessage(dotReport.getMiddleScreenMessage());
          DialogInterface.OnClickListener positiveButtonClickListener =
              new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (dotReport.getCallName().equals(
                  "FOR_SUBMIT")) {
                ClientConstants.NETWORK_UTIL.sendRequest(
                    "FOR_SUBMIT", formPost, activity,
                    XmwcsConstant.SERVICE_URL, mHandler);
              } else {
                ClientConstants.NETWORK_UTIL.sendRequest(
                    "FOR_REPORT", formPost, activity,
                    XmwcsConstant.SERVICE_URL, mHandler);
              }
            }
          };
          DialogInterface.OnClickListener negativeButtonClickListener =
              new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          };
          dialog.setButton(activity.getResources().getString(R.string.ok),
              positiveButtonClickListener);
          dialog.setButton2(activity.getResources().getString(R.string.cancel),
              negativeButtonClickListener);
          dialog.show();
        } else {
          if (dotReport.getCallName().equals(
              "FOR_SUBMIT")) {
            ClientConstants.NETWORK_UTIL.sendRequest(
                "FOR_SUBMIT", formPost, activity,
                XmwcsConstant.SERVICE_URL, mHandler);
          } else {
            ClientConstants.NETWORK_UTIL.sendRequest(
                "FOR_REPORT", formPost, activity,
                XmwcsConstant.SERVICE_URL, mHandler);
          }
        }
      } else {
        // The next screen is opened without any client service call
        // Initiate a report post response with next screen as the adapter
        // value and open that screen

        ReportPostResponse rpResponse = new ReportPostResponse();
        rpResponse.setViewReportId(formPost.getAdapterId());
        XMWFragment fragmentClassName = ClientConstants.getClassNameForReport(
            formPost.getAdapterId(), formPost, forwardedDataDisplay,
            forwardedDataPost, rpResponse, activity);
        activity.getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
        .add(R.id.menu_detail_container, fragmentClassName)
        .addToBackStack("" + System.currentTimeMillis()).commit();
      }
    }
  }

  /**
   * Same flow as handleDrillDown for taps in the search-filtered adapter. The report-screen branch
   * and the branch without a network call hand the forwarded maps themselves to the next screen,
   * where handleDrillDown's report-screen branch hands copies.
   */
  protected void handleDrillDownRefresh(final int position,
      HashMap<String, Object> forwardedDataDisplay, HashMap<String, Object> forwardedDataPost) {
    final DrateTorPost formPost = new DrateTorPost();

    ArrayList components = sortReportComponents(dotReport.getReportElements(),
        "TABLE");
    // The position comes from the filtered adapter, so it indexes the filtered list; the full list
    // may hold a different row at that index.
    ArrayList tableRow = recordsInTableFiltered.get(position);

    for (int k = 0; k < components.size(); k++) {
      String keyOfComp = (String) components.get(k);
      ReportElement reportElement =
          (ReportElement) dotReport.getReportElements().get(keyOfComp);

      if (reportElement.isUseForward()) {
        forwardedDataDisplay.put(reportElement.getElementId(),
            tableRow.get(k));
        forwardedDataPost.put(reportElement.getElementId(),
            tableRow.get(k));
      }

      if (dotReport.getNetworkFieldTable() != null
          && dotReport.getNetworkFieldTable().indexOf(keyOfComp) >= 0) {

        formPost.getPostData().put(
            reportElement.getElementId(),
            tableRow.get(k));
      }
    }
    if (dotReport.getReportType().equals("SIMPLE_LINK")) {
      openMenu(position, forwardedDataDisplay, forwardedDataPost);
    } else {
      formPost.setAdapterId(dotReport.getAdapterId());
      formPost.setAdapterType(dotReport.getAdapterType());
      formPost.setModuleId(ClientVariable.currentModuleContext());
      formPost.setDocId(dotReport.getAdapterType());
      if (dotReport.getServerCache().equalsIgnoreCase("FALSE")) {

        formPost.setReportCacheRefresh("true");
      }

      Iterator mapIterator = forwardedDataPost.keySet().iterator();
      while (mapIterator.hasNext()) {
        String keyOfMap = (String) mapIterator.next();
        formPost.getPostData().put(keyOfMap, (String) forwardedDataPost.get(keyOfMap));
        Log.v("Debug", "hanldeDrillDown:  keyOfMap:  "  + keyOfMap + "  (String) forwardedDataPost.get(keyOfMap):  " + (String) forwardedDataPost.get(keyOfMap));
      }


      Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          try {
            if (msg.what == 1) {
              StructBootstrap res = (StructBootstrap) msg.obj;

              if (res.getResponseData() instanceof SubmitResponse) {
                SubmitResponse submitResponse =
                    (SubmitResponse) res.getResponseData();
                ClientConstants.XMW_UTIL
                .showCopyableDialog(activity,
                    submitResponse.getSubmitMessage(), true, false,
                    null);
              } else if (res.getResponseData() instanceof ReportPostResponse) {
                FragmentTransaction fragmentTransaction;
                if (dotReport.getDrilldownType() != null
                    && dotReport.getDrilldownType().equals("VIEW_EDIT")
                    && dotReport.getDrilldownFormId() != null
                    && dotReport.getDrilldownFormId().length() > 0) {
                  ReportPostResponse rpResponse =
                      (ReportPostResponse) res.getResponseData();
                  // Form needs to be opened automatically
                  HashMap<String, Object> buttonAttachData = new HashMap<String, Object>();
                  buttonAttachData.put("FORM_ID", dotReport.getDrilldownFormId());

                  Bundle arguments = new Bundle();
                  arguments.putSerializable("dataForNextScreenDisplay", forwardedDataDisplay);
                  arguments.putSerializable("dataForNextScreenPost", forwardedDataPost);
                  JsonCodec gson = null;
                  arguments.putString(
                      "reportPostResponse",
                      gson.encode(rpResponse).toString());
                  arguments.putString("drateTorPost",
                      gson.encode(formPost).toString());

                  arguments.putSerializable("buttonAttachData", buttonAttachData);
                  setNeedRefresh(true);

                  Fragment fragment = new SimpleEditDrateTor(formPost, forwardedDataDisplay,
                      forwardedDataPost, buttonAttachData);
                  fragment.setArguments(arguments);

                  fragmentTransaction = activity.getSupportFragmentManager()
                      .beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                      .add(R.id.menu_detail_container, fragment,
                          "SimpleDotReportListView->SimpleEditForm")
                      .addToBackStack("" + System.currentTimeMillis());
                } else {
                  ReportPostResponse rpResponse =
                      (ReportPostResponse) res.getResponseData();
                  String fragmentName = formPost.getAdapterId();

                  XMWFragment fragmentClassName = ClientConstants.getClassNameForReport(
                      formPost.getAdapterId(), formPost,
                      forwardedDataDisplay,
                      forwardedDataPost, rpResponse, activity);

                  fragmentTransaction =
                      activity.getSupportFragmentManager().beginTransaction()
                      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                      .add(R.id.menu_detail_container, fragmentClassName)
                      .addToBackStack("" + System.currentTimeMillis());
                }
                fragmentTransaction.commit();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

      if (dotReport.isNetworkCall()) {
        if (dotReport.getMiddleScreenMessage() != null
            && !dotReport.getMiddleScreenMessage().equals("")) {
          AlertDialog dialog = new XMWDialog(activity);
          dialog.setMessage(dotReport.getMiddleScreenMessage());
          DialogInterface.OnClickListener positiveButtonClickListener =
              new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (dotReport.getCallName().equals(
                  "FOR_SUBMIT")) {
                ClientConstants.NETWORK_UTIL.sendRequest(
                    "FOR_SUBMIT", formPost, activity,
                    XmwcsConstant.SERVICE_URL, mHandler);
              } else {
                ClientConstants.NETWORK_UTIL.sendRequest(
                    "FOR_REPORT", formPost, activity,
                    XmwcsConstant.SERVICE_URL, mHandler);
              }
            }
          };
          DialogInterface.OnClickListener negativeButtonClickListener =
              new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          };
          dialog.setButton(activity.getResources().getString(R.string.ok),
              positiveButtonClickListener);
          dialog.setButton2(activity.getResources().getString(R.string.cancel),
              negativeButtonClickListener);
          dialog.show();
        } else {
          if (dotReport.getCallName().equals(
              "FOR_SUBMIT")) {
            ClientConstants.NETWORK_UTIL.sendRequest(
                "FOR_SUBMIT", formPost, activity,
                XmwcsConstant.SERVICE_URL, mHandler);
          } else {
            ClientConstants.NETWORK_UTIL.sendRequest(
                "FOR_REPORT", formPost, activity,
                XmwcsConstant.SERVICE_URL, mHandler);
          }
        }
      } else {
        // The next screen is opened without any client service call
        // Initiate a report post response with next screen as the adapter
        // value and open that screen

        ReportPostResponse rpResponse = new ReportPostResponse();
        rpResponse.setViewReportId(formPost.getAdapterId());
        XMWFragment fragmentClassName = ClientConstants.getClassNameForReport(
            formPost.getAdapterId(), formPost, forwardedDataDisplay,
            forwardedDataPost, rpResponse, activity);
        activity.getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
        .add(R.id.menu_detail_container, fragmentClassName)
        .addToBackStack("" + System.currentTimeMillis()).commit();
      }
    }
  }

  /**
   * Writes the PDF off the UI thread behind a progress dialog that cannot be cancelled, then asks
   * whether to mail it. Yes builds a send intent with the file as stream, preferring a mail app
   * found by package or activity name; No offers a chooser to view it as application/pdf. Both
   * grant read permission on the file URI from AppUtils.getFileUri.
   */
  public class ShowProgressBar extends AsyncTask<Void, Void, Void> {
    ProgressDialog pd;

    @Override
    protected Void doInBackground(Void... params) {
      generatePDF();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      // pd is the dialog shown in onPreExecute, which AsyncTask runs on the UI thread before the
      // background step.
      if (pd.isShowing()) {
        pd.dismiss();
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.create();
      builder.setMessage(activity.getResources().getString(
          R.string.mailMsg));
      builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent email = new Intent(Intent.ACTION_SEND);
          email.setType("text/plain");

          email.putExtra(Intent.EXTRA_SUBJECT, dotReport.getScreenHeader() + " Pdf");
          email.putExtra(Intent.EXTRA_TEXT, "From Example App");
          String path = file.getAbsolutePath();

          System.out.println("---------path: " + path);
          email.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(activity, file));
          email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          try {
            List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(email, 0);

            ResolveInfo emailInfo = null;

            // Prefer the Gmail app when it is installed
            for (ResolveInfo info : resInfo) {
              // With no break, the last matching activity wins; with none, the intent is left for
              // the system to resolve.
              if (info.activityInfo.packageName.endsWith(".gm")
                  || info.activityInfo.name.toLowerCase().contains("gmail")) {
                emailInfo = info;
              }
            }

            if (emailInfo != null) {
              email.setClassName(emailInfo.activityInfo.packageName, emailInfo.activityInfo.name);
            }

            // If no activity handles the intent, the ActivityNotFoundException is swallowed and
            // nothing opens.
            activity.startActivity(email);
          } catch (ActivityNotFoundException e) {
          }
        }
      });


      builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {


          Intent target = new Intent(Intent.ACTION_VIEW);
          target.setDataAndType(AppUtils.getFileUri(activity, file), "application/pdf");
          target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          Intent intent = Intent.createChooser(target, "Open File");
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {

          }
          dialog.dismiss();
        }
      });
      builder.show();
    }

    @Override
    protected void onPreExecute() {

      pd = new ProgressDialog(activity);
      pd.setMessage("Please wait.Generating Pdf.");
      pd.setCancelable(false);
      pd.show();
      super.onPreExecute();
    }
  }

  /**
   * Writes the report into a PDF folder on external storage, naming the file after the screen
   * header with "/" turned into "_", and keeps it in the file field for ShowProgressBar. For each
   * section in reportPlaces a table of header cells is built with the drawTableHeaderRow filter
   * except that URL columns keep theirs; only the TABLE section's table, with its data rows, is
   * added. After every section the forwarded display entries are listed as "key = value". Any
   * failure is shown as a toast.
   */
  public void generatePDF() {
    Document document = new Document();

    try {
      Calendar d = Calendar.getInstance();
      int date = d.get(Calendar.DATE);
      // Calendar months count from 0, hence the +1; day, month and year are appended to the name
      // joined by underscores.
      int mon = d.get(Calendar.MONTH) + 1;
      int year = d.get(Calendar.YEAR);

      String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PDF";
      File dir = new File(path);

      if (!dir.exists()) {
        dir.mkdirs();
      }
      String filename = dotReport.getScreenHeader();
      if (filename.contains("/")) {
        filename = filename.replace("/", "_");
      }
      file = new File(dir, filename + date + "_" + mon + "_" + year + ".pdf");
      PdfWriter.getInstance(document, new FileOutputStream(file));

      // Open the document
      document.open();
      Font font = new Font(1);
      font.setSize(22f);
      font.setStyle(1);

      Font font1 = new Font(1);
      font1.setSize(15f);
      font1.setStyle(1);

      Paragraph p1 = new Paragraph();
      p1.add("\n");
      Paragraph paragraph = new Paragraph();
      paragraph.setFont(font);

      paragraph.add(dotReport.getScreenHeader());
      paragraph.setAlignment(1);
      document.add(paragraph);
      document.add(p1);

      ArrayList<Object> sectionList = XmwUtils.splitString(dotReport.getReportPlaces(), "$");
      for (int j = 0; j < sectionList.size(); j++) {
        String section = (String) sectionList.get(j);
        ArrayList headerText = new ArrayList();
        ArrayList componentList = SimpleDotReportListView.sortReportComponents(dotReport.getReportElements(), section);
        for (int k = 0; k < componentList.size(); k++) {

          String keyOfComp = (String) componentList.get(k);
          ReportElement dotReportElement =
              (ReportElement) dotReport.getReportElements().get(keyOfComp);

          if (dotReportElement.getElementType().equals("SPEC_CHAR_IND")) {
            headerText.add("");
            dotReportElement.getLength();
          } else if (!dotReportElement.getElementType().equals("HIDDEN")
              && !dotReportElement.getElementType().equals("EXPAND")
              && !dotReportElement.getElementType().equals("COLOR")
              && !dotReportElement.getElementType().equals("COLOR_CLICK")) {
            headerText.add(dotReportElement.getDisplayText());
          }
        }
        // Column widths are relative, and 10 / size is integer division, so every column gets the
        // same value; with three columns each gets 3.
        float[] columnWidths = new float[headerText.size()];
        for (int c = 0; c < headerText.size(); c++) {
          columnWidths[c] = 10 / headerText.size();
        }
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(90f);

        if (headerText.size() > 0) {
          for (int p = 0; p < headerText.size(); p++) {
            insertCell(document, table, (String) headerText.get(p), 0, 1, 0, font1);
          }
        }
        if (!section.equals("HEADER")) {
          if (section.equals("TABLE")) {
            // Each record gives as many cells as there are header cells, taken from the start of
            // the row.
            for (int i = 0; i < recordsInTable.size(); i++) {
              // A copy, so the rows on screen keep every value.
              ArrayList rowValue = new ArrayList(recordsInTable.get(i));
              Log.e("SimpleDotReportListView", "rowValue size= " + rowValue.size());
              Log.e("SimpleDotReportListView", "rowValue elements original= " + rowValue.toString());
              if (rowValue.size() == 9) {

                rowValue.remove(1);
                rowValue.remove(1);
              }
              Log.e("SimpleDotReportListView", "rowValue elements after delete= " + rowValue.toString());
              for (int m = 0; m < headerText.size(); m++) {
                insertCell(document, table, (String) rowValue.get(m), 0, 1, i, font1);
              }
            }
            document.add(table);

            dotReport.getReportType().equals("LEGEND");
          } else if (!section.equals("FOOTER")) {
            section.equals("SUBHEADER");
          }
        }
        document.add(p1);
        document.add(p1);
        for (Map.Entry entry : forwardedDataDisplay.entrySet()) {
          Paragraph paragraph1 = new Paragraph();
          paragraph1.add((String) entry.getKey() + " = "
              + entry.getValue() + "\n");
          document.add(paragraph1);
        }
      }
      document.close();
    } catch (final Exception e) {
      // This runs in the background task, so the toast is shown on the UI thread.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
      });

    } finally {
      document.close();
    }
  }

  /**
   * Adds one cell with the given alignments. A cell whose text is blank after trimming gets a
   * padding of 10 so it keeps some height without text.
   */
  private void insertCell(Document document, PdfPTable table, String text, int horizontalAlignment, int verticalAlignment, int rowIndex, Font font) {
    PdfPCell cell;

    if (rowIndex == 0) {
      // the first row uses the given font
      cell = new PdfPCell(new Phrase(text.trim(), font));
    } else {
      cell = new PdfPCell(new Phrase(text.trim()));
    }
    cell.setHorizontalAlignment(horizontalAlignment);
    cell.setVerticalAlignment(verticalAlignment);
    if (text.trim().equalsIgnoreCase("")) {
      cell.setPadding(10.0f);
    }

    table.addCell(cell);

  }

  /**
   * Without write-storage permission it asks for it under code 1003 in both branches and the
   * download does not start; onRequestPermissionsResult then asks the user to tap again. With
   * permission it shows a progress dialog and starts FileDownloadTask with the activity, the URL
   * and false.
   */
  public void storagePermissions(String url) {
    if (ContextCompat.checkSelfPermission(activity,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);

      } else {
        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
      }
    } else {
      XMWProgressDialog xprogressDialog = new XMWProgressDialog(activity);
      xprogressDialog.show();
      new FileDownloadTask(xprogressDialog).execute(activity, url, false);
    }

  }

  /**
   * Used for SIMPLE_LINK reports: the URL is the forwarded post value under the report's urlField
   * key, which handleDrillDown has just filled from the row when that element forwards. The toast
   * announcing the download appears before the permission check.
   */
  private void openMenu(final int position, HashMap displayFormData, HashMap propertyPostDataMap) {

    String urlKey = dotReport.getUrlField();
    String url = (String) propertyPostDataMap.get(urlKey);
    Log.v("Debug", "openMenu url :  " + url + "  ,  " + urlKey);

    new XmwUtils().showToast(activity, "Download started. You can check the progress in notification bar on the top.");
    storagePermissions(url);
  }

  /**
   * Tap handler for rows whose drill-down is off, either for the whole report or through a CLICK
   * or COLOR_CLICK flag of "0".
   */
  protected void noDrilldown(int position, HashMap<String, Object> forwardedDataDisplay, HashMap<String, Object> forwardedDataPost) {
    XMWToast.makeText(activity, "No further drill down available", Toast.LENGTH_LONG).show();

  }

  /**
   * Returns the filtered rows when a search has matched something, otherwise the full list; an
   * empty filter, from a blank query or a query with no match, also yields the full list.
   */
  public ArrayList<ArrayList<String>> getFilteredTableRows() {
    if (recordsInTableFiltered != null && recordsInTableFiltered.size() > 0) {
      return recordsInTableFiltered;
    } else {
      return recordsInTable;
    }
  }

  /**
   * Adds a search box under the header. Every text change rebuilds recordsInTableFiltered from the
   * full list: a row is kept when any cell that is non-empty and not the text "null" contains the
   * trimmed query, ignoring case, either as written or with commas removed, so "1200" finds
   * "1,200". A row is added once, at its first matching cell.
   */
  private void addSearchControl() {

    int left_right_input_box_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int paddingRight = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int bottomMargin = (int) activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
    int labelInputBoxDifference = (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);
    int paddingLeftEditText = (int) activity.getResources().getDimension(R.dimen.padding_left_edit_text);

    int inputBoxHeight = (int) activity.getResources().getDimension(R.dimen.input_box_height);
    LinearLayout.LayoutParams fieldParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputBoxHeight);
    fieldParams1.setMargins(left_right_input_box_margin, left_right_input_box_margin,
        left_right_input_box_margin, -10);

    XMWEditText serachBox = new XMWEditText(activity);
    serachBox.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_add_from_catalogue));
    serachBox.setHint("Search");
    serachBox.setHintTextColor(ContextCompat.getColor(activity, R.color.back));
    serachBox.setTextColor(ContextCompat.getColor(activity, R.color.back));
    serachBox.setLayoutParams(fieldParams1);
    headerLayout.addView(serachBox);
    AppUtils.focusAtEnd(serachBox);
    serachBox.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!s.toString().trim().equals("")) {
          recordsInTableFiltered = new ArrayList<ArrayList<String>>();
          for (int i = 0; i < recordsInTable.size(); i++) {
            ArrayList<String> tableRow = recordsInTable.get(i);
            Log.e("iiiiiiiiiiiii", "iiiiiiiiiiii.........." + i);
            for (int j = 0; j < tableRow.size(); j++) {
              Log.e("jjjjjjjjjjjjj", "jjjjjjjjjjjjjjjjjjjj.........." + i);
              Log.e("jjjjjjjjjjjjj", "text............" + s.toString());
              if (tableRow.get(j) != null && (!tableRow.get(j).isEmpty()) && (!tableRow.get(j).equals("null"))) {
                String rowValueWithoutComma = tableRow.get(j).replace(",", "");
                Log.e("SimpleDotReportListView", "rowValueWithoutComma..........." + rowValueWithoutComma);
                if ((tableRow.get(j)).toLowerCase().contains(s.toString().toLowerCase().trim()) || rowValueWithoutComma.toLowerCase().contains(s.toString().toLowerCase().trim())) {
                  recordsInTableFiltered.add(tableRow);
                  break;
                }

              }


            }

          }
        } else {
          recordsInTableFiltered = new ArrayList<ArrayList<String>>();
        }
        // A new adapter is built on every keystroke from the current mainList and filter list; a
        // blank query puts back the full list's adapter.
        reportListView.setAdapter(null);
        reportListView.setAdapter(s.toString().trim().equals("") ? adapter : getViewRefreshAdapter());

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {


      }

      @Override
      public void afterTextChanged(Editable s) {


      }

    });

  }

  /**
   * Builds a new adapter over the current mainList and filtered list on each call, so it reflects
   * the filter at that moment.
   */
  public BaseAdapter getViewRefreshAdapter() {
    return new ReportListViewRefresh(mainList, recordsInTableFiltered);
  }

  /**
   * Seeds the two constants and copies every forwarded post entry, cast to String, into the
   * variables map; it iterates forwardedDataPost, so that map has to be set first.
   */
  public void initializeVariablesValueMap() {

    variablesValueMap.put("CONSTANT_NULL", "NULL");
    variablesValueMap.put("CONSTANT_STR_BLANK", "");

    Iterator iterator = forwardedDataPost.keySet().iterator();
    while (iterator.hasNext()) {
      String id = (String) iterator.next();
      variablesValueMap.put(id, (String) forwardedDataPost.get(id));
    }

  }

  /**
   * Resolves one operand for ExpressionEvaluator. Text with a colon is split on ":" and the first
   * part picks the kind: DOT_REPORT_ELEMENT and unknown kinds look up the second part in the
   * variables map, giving "" when absent; CONSTANT_NULL gives "NULL", CONSTANT_STR_BLANK "", and
   * CONSTANT_STR, CONSTANT_INT and CONSTANT_FLOAT their second part. So "CONSTANT_INT:5" gives
   * "5". Text without a colon is looked up whole and returned unchanged when absent.
   */
  @Override
  public String computeValue(String elementValue) {
    String retValue;
    retValue = elementValue;
    if (elementValue.contains(":")) {

      String[] valueArray = elementValue.split(":");

      // A trailing colon, as in "QTY:", splits into one part, so the text is returned as it
      // stands; parts after the second are ignored.
      if (valueArray.length > 1) {
        retValue = "";
        if (valueArray[0]
            .equals("DOT_REPORT_ELEMENT")) {
          // Element is a report element hence its value must
          // be found in a map with key valueArray[1]
          String retValue1 = (String) variablesValueMap.get(valueArray[1]);

          if (retValue1 != null) {
            retValue = retValue1;
          }

        } else {
          if (valueArray[0].equals("CONSTANT_NULL")) {
            retValue = "NULL";
          } else if (valueArray[0]
              .equals("CONSTANT_STR_BLANK")) {
            retValue = "";
          } else if (valueArray[0]
              .equals("CONSTANT_STR")) {
            retValue = valueArray[1];
          } else if (valueArray[0]
              .equals("CONSTANT_INT")) {
            retValue = valueArray[1];
          } else if (valueArray[0]
              .equals("CONSTANT_FLOAT")) {
            retValue = valueArray[1];
          } else {

            String retValue1 = (String) variablesValueMap.get(valueArray[1]);

            if (retValue1 != null) {
              retValue = retValue1;
            }
          }
        }
      }
    } else {
      String retValue1 = (String) variablesValueMap.get(elementValue);

      if (retValue1 != null) {
        retValue = retValue1;

      }
    }
    return retValue;
  }

  /**
   * Called for each CUSTOM_COLUMN cell with the row index, column index, cell value and the cell's
   * empty FrameLayout; the body here is empty, so the cell stays blank unless this method is
   * overridden.
   */
  public void customRenderElement(ReportElement repElement,
      final int recordsIndex, int elementIndex, String aValue,
      FrameLayout frameLayout) {

  }

  /**
   * Counts the full list, not the filtered rows; 0 before any table data is loaded.
   */
  protected int getTableRowCount() {
    if (recordsInTable != null) {
      return recordsInTable.size();
    } else {
      return 0;
    }
  }

  /**
   * Reads from the full list by index.
   */
  protected ArrayList<String> getTableRowRecordForDisplay(int index) {
    return recordsInTable.get(index);
  }

  /**
   * Draws the rows of a search-filtered list. Unlike ReportListView it reads the row list given at
   * construction, and its row taps call handleDrillDownRefresh so positions index that filtered
   * list. Column data comes from the shared mainList with the same index layout.
   */
  public class ReportListViewRefresh extends BaseAdapter {
    protected ArrayList list;

    ArrayList<ArrayList<String>> recordsInTable;

    public ReportListViewRefresh(ArrayList<Object> list, ArrayList<ArrayList<String>> aRecordsInTable) {
      super();
      this.list = list;
      this.recordsInTable = aRecordsInTable;
    }

    @Override
    public int getCount() {
      if (recordsInTable != null) {
        return recordsInTable.toArray().length;
      } else {
        return 0;
      }
    }

    @Override
    public Object getItem(int position) {
      return recordsInTable.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public int getItemViewType(int position) {
      return position;
    }

    /**
     * Reuses a recycled row by clearing its container and adding a fresh table row, then fills the
     * cells for the filtered row at this position.
     */
    @Override
    public View getView(int position, View retValue, ViewGroup parent) {
      View retValue2 = retValue;

      RowViewHolder holder = null;
      if (retValue == null) {
        retValue = activity.getLayoutInflater().inflate(
            R.layout.xmw_report_row_view, null);

        holder = new RowViewHolder();
        holder.tableLayout = (XMWTableLayout) retValue
            .findViewById(R.id.tableLayout);
        holder.container = new XMWLinearLayout(activity);
        holder.container.setBackgroundColor(getResources().getColor(
            android.R.color.transparent));
        holder.container.setOrientation(LinearLayout.VERTICAL);
        int minHeight = ClientConstants.COMPONENT_HEIGHT_SMALL / 2;
        holder.container.setMinimumHeight(minHeight);
        holder.tableLayout.addView(holder.container);
        holder.row = new XMWTableRow(activity);
        holder.row.setMinimumHeight(minHeight);
        holder.container.addView(holder.row);
        retValue.setTag(holder);
      } else {
        holder = (RowViewHolder) retValue2.getTag();
        holder.container.removeAllViews();
        holder.row = new XMWTableRow(activity);
        holder.row.setMinimumHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
        holder.container.addView(holder.row);
      }
      try {
        ArrayList elementType = null;
        HashMap elementWidth = null;
        ArrayList elementValueIds = null;
        // mainList is read by index: display map, post map, types, widths and ids; this also
        // points the fragment's forwarded map fields at its first two entries.
        if (list.size() > 1) {
          forwardedDataDisplay = (HashMap) list.get(0);
          forwardedDataPost = (HashMap) list.get(1);
          elementType = (ArrayList) list.get(2);
          elementWidth = (HashMap) list.get(3);
          elementValueIds = (ArrayList) list.get(4);
        }
        ArrayList rowValue = recordsInTable.get(position);
        Log.e("SimpleDotRepListview", "rowValue = " + rowValue.toString());

        boolean performDrillDown = dotReport.isDrilldown();
        String rowTextColor = "#000000";
        String rowColor = "";
        ReportElement rElement = null;
        for (int j = 0; j < elementValueIds.size(); j++) {

          float width;
          if (elementValueIds.get(j) == null
              || elementWidth.get(elementValueIds.get(j)) == null) {
            width = 1f;
          } else {
            width = (float) (Integer.parseInt((String) elementWidth
                .get(elementValueIds.get(j))) / 100.0 * 4);
          }

          // The row colour is applied at the start of each column's pass, so a colour set by a
          // COLOR or COLOR_CLICK column shows only when some column follows it.
          if (rowColor != null && rowColor.length() > 0) {
            holder.row.setBackgroundDrawable(XmwUtils.getColorSelector(activity, rowColor));
          }
          Log.e("SimpleDotRepListview", "elementType.get(j) = " + elementType.get(j));
          Log.e("SimpleDotRepListview", "rowValue.get(j) = " + (String) rowValue.get(j));

          if (elementType.get(j).equals("LABEL")) {
            TextView rLabel = new XMWTextView(activity);
            rLabel.setBackgroundColor(Color.TRANSPARENT);
            rLabel.setText((String) rowValue.get(j));
            rLabel.setMaxLines(10);

            if (rowValue.get(0) != null && rowValue.get(0).equals("All")) {
              holder.row
                  .setBackgroundColor(ContextCompat.getColor(activity, R.color.all_red));
              rLabel.setTextColor(activity.getResources().getColor(
                  R.color.white));
            } else {
              rLabel.setTextColor(activity.getResources().getColor(
                  R.color.label_text_color));
            }
            rLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyText);
            rLabel.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
            rLabel.setPadding(5, 2, 5, 2);
            rLabel.setTextColor(activity.getResources().getColor(
                R.color.label_text_color));

            rLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC));

            rElement = (ReportElement) dotReport.getReportElements().get(elementValueIds.get(j));

            String alignmentStr = null;
            if (rElement.getDataType() == null) {
              alignmentStr = "";
            } else {
              alignmentStr = rElement.getDataType();
            }

            if (alignmentStr.equals("AMOUNT") || alignmentStr.equals("NUMERIC")
                || alignmentStr.equals("FLOAT")) {
              rLabel.setGravity(Gravity.RIGHT);
            } else {
              rLabel.setGravity(Gravity.CENTER);
            }

            holder.cellParams = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.MATCH_PARENT, width);
            holder.cellParams.gravity = Gravity.CENTER;
            holder.cellParams.topMargin = rowTopBottomMargin;
            holder.cellParams.bottomMargin = rowTopBottomMargin;
            holder.cellParams.leftMargin = rowTopBottomMargin;
            holder.cellParams.rightMargin = rowTopBottomMargin;
            TableRow.LayoutParams dividerLP = new TableRow.LayoutParams(dividerWidth,
                TableRow.LayoutParams.MATCH_PARENT);
            View divider = new View(activity);
            divider.setLayoutParams(dividerLP);
            divider.setBackgroundResource(R.color.divider_line_color);
            holder.row.addView(rLabel, holder.cellParams);
            holder.row.addView(divider);
          } else if (elementType.get(j).equals("COLOR")) {
            String aColor = (String) rowValue.get(j);
            // The cell value is a key into the master-data map named by legendColorOn; the colour
            // found there becomes the row colour.
            rowColor = (String) ((HashMap) ClientVariable
                .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                .get(dotReport
                    .getLegendColorOn())).get(aColor);

          } else if (elementType.get(j).equals("CLICK")) {
            String aColor = (String) rowValue.get(j);
            String flagColor = (String) (((HashMap) ClientVariable
                .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                .get(dotReport
                    .getClickEventOn()))).get(aColor);
            // A flag of "0" from the clickEventOn map turns off drill-down for this row.
            if (flagColor.equals("0")) {
              performDrillDown = false;
            }
          } else if (elementType.get(j).equals("COLOR_CLICK")) {
            String aColor = (String) rowValue.get(j);
            String flagColor = (String) ((HashMap) ClientVariable
                .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                .get(dotReport
                    .getClickEventOn())).get(aColor);
            if (flagColor.equals("0")) {
              performDrillDown = false;
            }


            String aColor1 = (String) rowValue.get(j);
            rowColor = (String)
                ((HashMap) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                    .get(dotReport
                        .getLegendColorOn())).get(aColor1);

          } else if (elementType.get(j).equals("SPEC_CHAR_IND")) {
            final XMWTextView rLabel = new XMWTextView(activity);
            rLabel.setText((String) rowValue.get(j));

            rLabel.setBackgroundColor(Color.TRANSPARENT);
            rLabel.setMaxLines(3);
            rLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            int height = ClientConstants.COMPONENT_HEIGHT_SMALL / 2;
            rLabel.setMinHeight(height);
            if (rowColor != null && rowColor.length() > 0) {
              rowTextColor = ClientConstants.XMW_UTIL.getContrastColor(rowColor);
            }
            rLabel.setTextColor(Color.parseColor(rowTextColor));

            rLabel.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                if (expandValue != null && expandValue.get(position).length() > 0)
                  addExpandableView(rLabel, expandValue.get(position));

              }
            });


            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.MATCH_PARENT, width);
            cellParams.bottomMargin = 1;

            holder.row.addView(rLabel, cellParams);
          } else if (elementType.get(j).equals("EXPAND")) {
            String aColor = (String) rowValue.get(j);
            // Kept at the row's position, which the indicator's click reads.
            while (expandValue.size() <= position) expandValue.add("");
            expandValue.set(position, aColor);
          } else if (elementType.get(j).equals("CUSTOM_COLUMN")) {
            String aValue = (String) rowValue.get(j);
            FrameLayout buttonLayout = new FrameLayout(activity);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.row.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            buttonLayout.setPadding(5, 2, 5, 2);

            holder.cellParams = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.MATCH_PARENT, width);
            holder.cellParams.gravity = Gravity.CENTER;
            holder.cellParams.topMargin = rowTopBottomMargin;
            holder.cellParams.bottomMargin = rowTopBottomMargin;
            holder.cellParams.leftMargin = rowTopBottomMargin;
            holder.cellParams.rightMargin = rowTopBottomMargin;
            TableRow.LayoutParams dividerLP = new TableRow.LayoutParams(dividerWidth,
                TableRow.LayoutParams.MATCH_PARENT);
            View divider = new View(activity);
            divider.setLayoutParams(dividerLP);
            divider.setBackgroundResource(R.color.divider_line_color);
            holder.row.addView(buttonLayout, holder.cellParams);
            holder.row.addView(divider);
            rElement = (ReportElement) dotReport.getReportElements().get(elementValueIds.get(j));
            customRenderElement(rElement, position, j, aValue, buttonLayout);

          }

        }

        // The tap handler captures this position, which indexes the filtered list used by
        // handleDrillDownRefresh.
        if (performDrillDown) {
          holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              handleDrillDownRefresh(position, forwardedDataDisplay,
                  forwardedDataPost);
            }
          });
        } else {
          holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              noDrilldown(position, forwardedDataDisplay,
                  forwardedDataPost);
            }
          });
        }
        holder.container.addView(holder.row);
        holder.tableLayout.addView(holder.container);

      } catch (Exception e) {

        e.printStackTrace();
      }

      return retValue;
    }
  }

  public class ShowProgressBarHolder {
  }

  /**
   * Views of one recycled list row, kept in the row view's tag: the row layout's table, a vertical
   * container inside it and the current table row; cellParams holds the last LABEL or
   * CUSTOM_COLUMN cell's parameters.
   */
  static class RowViewHolder {
    XMWTableLayout tableLayout;
    XMWLinearLayout container;
    XMWTableRow row;
    TableRow.LayoutParams cellParams;
  }

  /**
   * Draws the rows of the full list, read from the fragment's recordsInTable field at draw time,
   * so a sort or a replaced field shows after the next redraw. Column types, widths and ids come
   * from mainList.
   */
  public class ReportListView extends BaseAdapter {
    protected ArrayList list;

    public ReportListView(ArrayList<Object> list) {
      this.list = list;
    }

    @Override
    public int getCount() {
      // toArray().length equals the list size; 0 before rows are loaded.
      if (recordsInTable != null) {
        return recordsInTable.toArray().length;
      } else {
        return 0;
      }
    }

    @Override
    public Object getItem(int position) {
      return recordsInTable.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public int getItemViewType(int position) {
      return position;
    }

    /**
     * Builds one row: LABEL, SPEC_CHAR_IND and CUSTOM_COLUMN columns draw cells, COLOR, CLICK,
     * COLOR_CLICK and EXPAND only set row state, and other types draw nothing. A new view inflates
     * the row layout and keeps a holder in its tag; a recycled one keeps its table and container
     * and gets a fresh table row. Any exception while drawing is printed and the partly drawn view
     * is returned.
     */
    @Override
    public View getView(int position, View retValue, ViewGroup parent) {
      View retValue2 = retValue;

      RowViewHolder holder = null;
      if (retValue == null) {
        retValue = activity.getLayoutInflater().inflate(
            R.layout.xmw_report_row_view, null);

        holder = new RowViewHolder();
        holder.tableLayout = (XMWTableLayout) retValue
            .findViewById(R.id.tableLayout);
        holder.container = new XMWLinearLayout(activity);
        holder.container.setBackgroundColor(getResources().getColor(
            android.R.color.transparent));
        holder.container.setOrientation(LinearLayout.VERTICAL);
        int minHeight = ClientConstants.COMPONENT_HEIGHT_SMALL / 2;
        holder.container.setMinimumHeight(minHeight);
        holder.tableLayout.addView(holder.container);
        holder.row = new XMWTableRow(activity);
        holder.row.setMinimumHeight(minHeight);
        holder.container.addView(holder.row);
        retValue.setTag(holder);
      } else {
        // The old cells go with the container's children, so a recycled view does not show a
        // previous row's values.
        holder = (RowViewHolder) retValue2.getTag();
        holder.container.removeAllViews();
        holder.row = new XMWTableRow(activity);
        holder.row.setMinimumHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
        holder.container.addView(holder.row);
      }
      try {
        ArrayList elementType = null;
        HashMap elementWidth = null;
        ArrayList elementValueIds = null;
        if (list.size() > 1) {
          forwardedDataDisplay = (HashMap) list.get(0);
          forwardedDataPost = (HashMap) list.get(1);
          elementType = (ArrayList) list.get(2);
          elementWidth = (HashMap) list.get(3);
          elementValueIds = (ArrayList) list.get(4);
        }
        ArrayList rowValue = recordsInTable.get(position);
        Log.e("SimpleDotRepListview", "rowValue = " + rowValue.toString());

        // Drill-down starts from the report's setting; a CLICK or COLOR_CLICK flag of "0" can only
        // turn it off for this row.
        boolean performDrillDown = dotReport.isDrilldown();
        String rowTextColor = "#000000";
        String rowColor = "";
        ReportElement rElement = null;
        for (int j = 0; j < elementValueIds.size(); j++) {

          float width;
          if (elementValueIds.get(j) == null
              || elementWidth.get(elementValueIds.get(j)) == null) {
            width = 1f;
          } else {
            // The same length-to-weight rule as the header row: "75" gives 3.0, and a column with
            // no length gets 1.
            width = (float) (Integer.parseInt((String) elementWidth
                .get(elementValueIds.get(j))) / 100.0 * 4);
          }

          // A colour set by an earlier COLOR or COLOR_CLICK column becomes the row background
          // through XmwUtils.getColorSelector, applied again before every later column.
          if (rowColor != null && rowColor.length() > 0) {
            holder.row.setBackgroundDrawable(XmwUtils.getColorSelector(activity, rowColor));
          }
          Log.e("SimpleDotRepListview", "elementType.get(j) = " + elementType.get(j));
          Log.e("SimpleDotRepListview", "rowValue.get(j) = " + (String) rowValue.get(j));

          if (elementType.get(j).equals("LABEL")) {
            TextView rLabel = new XMWTextView(activity);
            rLabel.setBackgroundColor(Color.TRANSPARENT);
            rLabel.setText((String) rowValue.get(j));
            rLabel.setMaxLines(10);

            // A row whose first value is "All" is drawn on the all_red colour with white text;
            // other rows get a white background.
            if (rowValue.get(0) != null && rowValue.get(0).equals("All")) {
              holder.row
                  .setBackgroundColor(ContextCompat.getColor(activity, R.color.all_red));
              rLabel.setTextColor(activity.getResources().getColor(
                  R.color.white));
            } else {
              holder.row
                  .setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
              rLabel.setTextColor(activity.getResources().getColor(
                  R.color.label_text_color));
            }
            rLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyText);
            rLabel.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
            rLabel.setPadding(5, 2, 5, 2);

            rLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC));

            rElement = (ReportElement) dotReport.getReportElements().get(elementValueIds.get(j));

            String alignmentStr = null;
            if (rElement.getDataType() == null) {
              alignmentStr = "";
            } else {
              alignmentStr = rElement.getDataType();
            }

            // AMOUNT, NUMERIC and FLOAT columns are right-aligned, all other data types centred.
            if (alignmentStr.equals("AMOUNT") || alignmentStr.equals("NUMERIC")
                || alignmentStr.equals("FLOAT")) {
              rLabel.setGravity(Gravity.RIGHT);
            } else {
              rLabel.setGravity(Gravity.CENTER);
            }

            holder.cellParams = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.MATCH_PARENT, width);
            holder.cellParams.gravity = Gravity.CENTER;
            holder.cellParams.topMargin = rowTopBottomMargin;
            holder.cellParams.bottomMargin = rowTopBottomMargin;
            holder.cellParams.leftMargin = rowTopBottomMargin;
            holder.cellParams.rightMargin = rowTopBottomMargin;
            TableRow.LayoutParams dividerLP = new TableRow.LayoutParams(dividerWidth,
                TableRow.LayoutParams.MATCH_PARENT);
            View divider = new View(activity);
            divider.setLayoutParams(dividerLP);
            divider.setBackgroundResource(R.color.divider_line_color);
            holder.row.addView(rLabel, holder.cellParams);
            holder.row.addView(divider);
          } else if (elementType.get(j).equals("COLOR")) {
            String aColor = (String) rowValue.get(j);
            rowColor = (String) ((HashMap) ClientVariable
                .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                .get(dotReport
                    .getLegendColorOn())).get(aColor);

          } else if (elementType.get(j).equals("CLICK")) {
            String aColor = (String) rowValue.get(j);
            // The cell value is looked up in the master-data map named by clickEventOn; a flag of
            // "0" turns off drill-down for this row and any other flag leaves it.
            String flagColor = (String) (((HashMap) ClientVariable
                .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                .get(dotReport
                    .getClickEventOn()))).get(aColor);
            if (flagColor.equals("0")) {
              performDrillDown = false;
            }
          } else if (elementType.get(j).equals("COLOR_CLICK")) {
            String aColor = (String) rowValue.get(j);
            String flagColor = (String) ((HashMap) ClientVariable
                .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                .get(dotReport
                    .getClickEventOn())).get(aColor);
            if (flagColor.equals("0")) {
              performDrillDown = false;
            }


            // COLOR_CLICK does both jobs with the same cell value: the click flag from the
            // clickEventOn map and the row colour from the legendColorOn map.
            String aColor1 = (String) rowValue.get(j);
            rowColor = (String)
                ((HashMap) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
                    .get(dotReport
                        .getLegendColorOn())).get(aColor1);

          } else if (elementType.get(j).equals("SPEC_CHAR_IND")) {
            final XMWTextView rLabel = new XMWTextView(activity);
            rLabel.setText((String) rowValue.get(j));

            rLabel.setBackgroundColor(Color.TRANSPARENT);
            rLabel.setMaxLines(3);
            rLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            int height = ClientConstants.COMPONENT_HEIGHT_SMALL / 2;
            rLabel.setMinHeight(height);
            // Indicator text takes the colour from getContrastColor when an earlier column has set
            // a row colour, and black otherwise.
            if (rowColor != null && rowColor.length() > 0) {
              rowTextColor = ClientConstants.XMW_UTIL.getContrastColor(rowColor);
            }
            rLabel.setTextColor(Color.parseColor(rowTextColor));

            rLabel.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // Tapping the indicator shows the expand text stored for this row position when it
                // is non-empty.
                if (expandValue != null && expandValue.get(position).length() > 0)
                  addExpandableView(rLabel, expandValue.get(position));

              }
            });


            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.MATCH_PARENT, width);
            cellParams.bottomMargin = 1;

            holder.row.addView(rLabel, cellParams);
          } else if (elementType.get(j).equals("EXPAND")) {
            String aColor = (String) rowValue.get(j);
            // Kept at the row's position, which the indicator's click reads.
            while (expandValue.size() <= position) expandValue.add("");
            expandValue.set(position, aColor);
          } else if (elementType.get(j).equals("CUSTOM_COLUMN")) {
            String aValue = (String) rowValue.get(j);
            FrameLayout buttonLayout = new FrameLayout(activity);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.row.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            buttonLayout.setPadding(5, 2, 5, 2);

            holder.cellParams = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.MATCH_PARENT, width);
            holder.cellParams.gravity = Gravity.CENTER;
            holder.cellParams.topMargin = rowTopBottomMargin;
            holder.cellParams.bottomMargin = rowTopBottomMargin;
            holder.cellParams.leftMargin = rowTopBottomMargin;
            holder.cellParams.rightMargin = rowTopBottomMargin;
            TableRow.LayoutParams dividerLP = new TableRow.LayoutParams(dividerWidth,
                TableRow.LayoutParams.MATCH_PARENT);
            View divider = new View(activity);
            divider.setLayoutParams(dividerLP);
            divider.setBackgroundResource(R.color.divider_line_color);
            holder.row.addView(buttonLayout, holder.cellParams);
            holder.row.addView(divider);
            rElement = (ReportElement) dotReport.getReportElements().get(elementValueIds.get(j));
            customRenderElement(rElement, position, j, aValue, buttonLayout);

          }

        }

        // The tap handler captures this position, which indexes the full list read by
        // handleDrillDown.
        if (performDrillDown) {
          holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              handleDrillDown(position, forwardedDataDisplay,
                  forwardedDataPost);
            }
          });
        } else {
          holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              noDrilldown(position, forwardedDataDisplay,
                  forwardedDataPost);
            }
          });
        }

      } catch (Exception e) {

        e.printStackTrace();
      }

      return retValue;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }
  }

  /**
   * Legend cells for makeLegends, one per pair in the two parallel lists. A colour entry is a hex
   * string without "#", so "FF0000" is drawn as a red box inside a thin border; an entry that does
   * not parse is shown as text in the box's place, beside the name.
   */
  public class GridAdapter extends BaseAdapter {
    ArrayList colorList;
    ArrayList nameList;

    public GridAdapter(ArrayList colorList, ArrayList nameList) {
      this.colorList = colorList;
      this.nameList = nameList;
    }

    @Override
    public int getCount() {
      return colorList.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout itemLayout = new XMWLinearLayout(activity);
      itemLayout.setMinimumHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
      itemLayout.setOrientation(LinearLayout.HORIZONTAL);
      itemLayout.setGravity(Gravity.CENTER_VERTICAL);
      TextView nameText = new XMWTextView(activity);
      nameText.setBackgroundResource(0);
      nameText.setGravity(Gravity.CENTER_VERTICAL);
      nameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
      nameText.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
      int legendColor = 0;
      try {
        legendColor = Color.parseColor("#" + (String) colorList.get(position));
      } catch (Exception e) {
      }
      // A parsable entry is drawn as a colour box, anything else as text
      if (legendColor != 0) {
        LinearLayout colorBorder = new XMWLinearLayout(activity);
        int componentHeight;
        colorBorder.setLayoutParams(new LinearLayout.LayoutParams(
            (componentHeight = ClientConstants.COMPONENT_HEIGHT_SMALL) / 3, componentHeight / 3));
        colorBorder.setBackgroundResource(R.color.header_bg_color);
        colorBorder.setPadding(1, 1, 1, 1);
        LinearLayout colorBox = new XMWLinearLayout(activity);
        colorBox.setBackgroundColor(legendColor);
        colorBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        colorBorder.addView(colorBox);
        itemLayout.addView(colorBorder);
      } else {
        LinearLayout symbolBorder = new XMWLinearLayout(activity);
        symbolBorder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        symbolBorder.setMinimumWidth(ClientConstants.COMPONENT_HEIGHT_SMALL / 3);
        LinearLayout symbolBox = new XMWLinearLayout(activity);
        symbolBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        symbolBorder.addView(symbolBox);
        itemLayout.addView(symbolBorder);
        TextView symbolText = new XMWTextView(activity);
        symbolText.setBackgroundResource(0);
        symbolText.setGravity(Gravity.CENTER);
        symbolText.setText((String) colorList.get(position));
        symbolBox.addView(symbolText);
      }
      nameText.setText((String) nameList.get(position));
      itemLayout.addView(nameText);
      return itemLayout;
    }
  }

  public Report getDotReport() {
    return dotReport;
  }

  public boolean isEnableSearch() {
    return enableSearch;
  }

  public void setEnableSearch(boolean enableSearch) {
    this.enableSearch = enableSearch;
  }

  public boolean isNeedRefresh() {
    return needRefresh;
  }

  public void setNeedRefresh(boolean needRefresh) {
    this.needRefresh = needRefresh;
  }

  /**
   * Layout inflated by onCreateView; a replacement layout has to provide the ids inflateScreen
   * looks up: headerLayout, mainLayoutUp, mainLayoutDown, reportListView and layout_no_records.
   */
  public int getLayoutResourceId() {
    return R.layout.xmw_simple_report_screen_listview;
  }

}
