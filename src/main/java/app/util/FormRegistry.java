/*
 * Maps screen keys to the fully qualified class names of the fragments that render them, with one
 * method for form fragments and one for report fragments. Each method registers on the
 * ClientVariable instance returned for the module context that is current when it runs. The class
 * names are plain strings that the compiler does not check, so renaming or moving a fragment class
 * means updating its string here.
 */
package app.util;

import com.norbetix.xmw.constants.ClientVariable;

public class FormRegistry {

	/**
	 * Several keys map to the same class name, so one fragment class covers more than one form
	 * screen.
	 */
	public static void registerFormFragments() {

		ClientVariable instance = ClientVariable
				.getInstance(ClientVariable.currentModuleContext());

		instance.registerFormFragment("DOT_FORM_3",
				"com.norbetix.polycab.employee.fragments.CreateOrderForm");
		instance.registerFormFragment("DOT_REPORT_5_BUSINESS_VERTICAL_SALES_REPORT",
				"com.norbetix.polycab.employee.fragments.CustomerCompareFormQuantityValue");
		// The overdue, payment outstanding and credit details keys all map to OverdueForm.
		instance.registerFormFragment("DOT_REPORT_OVERDUE",
				"com.norbetix.polycab.employee.fragments.OverdueForm");
		instance.registerFormFragment("DOT_REPORT_PAYMENT_OUTSTANDING",
				"com.norbetix.polycab.employee.fragments.OverdueForm");
		instance.registerFormFragment("DOT_REPORT_CREDIT_DETAILS",
				"com.norbetix.polycab.employee.fragments.OverdueForm");
		// Sales order pendency and dispatch details share one form class. Dispatch details is also
		// registered in registerReportFragments with a different class, so a key can have both a
		// form entry and a report entry.
		instance.registerFormFragment("DOT_REPORT_SALES_ORDER_PENDENCY",
				"com.norbetix.polycab.employee.fragments.SalesOrderPendency");
		instance.registerFormFragment("DOT_REPORT_DISPATCH_DETAILS",
				"com.norbetix.polycab.employee.fragments.SalesOrderPendency");

		// Seven comparison keys, at national, business unit, region, state and customer level, all
		// map to CustomCompareFormGrowthIndicator.
		instance.registerFormFragment("DOT_REPORT_5_SALES_COMPARISON",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_FORM_LEVEL_SALES_NATIONAL_WISE",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_FORM_LEVEL_BU_NATIONAL_WISE",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_FORM_BU_SALES_REGION_WISE",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_FORM_BU_REGION_SALES_STATE_WISE",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_FORM_BU_SALES_CUSTOMER_WISE",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_FORM_CUSTOMER_WISE_SALES",
				"com.norbetix.polycab.employee.fragments.CustomCompareFormGrowthIndicator");
		instance.registerFormFragment("DOT_REPORT_SALES_COMPARISON",
				"com.norbetix.polycab.employee.fragments.SalesComparisonForm");
		instance.registerFormFragment("DOT_REPORT_BUSINESS_VERTICAL_SALES",
				"com.norbetix.polycab.employee.fragments.BusinessVerticalSalesForm");
		// DOT_FORM_4 maps to the SPA variant of the order form that DOT_FORM_3 uses.
		instance.registerFormFragment("DOT_FORM_4",
				"com.norbetix.polycab.employee.fragments.CreateOrderFormSPA");
		// The credit notes, customer collection, list price and item-wise sales forms share
		// TSIForm, while the inventory key has its own InventoryForm.
		instance.registerFormFragment("DOT_FORM_CREDIT_NOTES",
				"com.norbetix.polycab.employee.fragments.TSIForm");
		instance.registerFormFragment("DOT_FORM_CUSTOMER_COLLECTION",
				"com.norbetix.polycab.employee.fragments.TSIForm");
		instance.registerFormFragment("DOT_FORM_INVENTORY_STOCK",
				"com.norbetix.polycab.employee.fragments.InventoryForm");
		instance.registerFormFragment("DOT_FORM_LIST_PRICE",
				"com.norbetix.polycab.employee.fragments.TSIForm");
		instance.registerFormFragment("DOT_FORM_ITEM_WISE_SALES",
				"com.norbetix.polycab.employee.fragments.TSIForm");
		/* COB*/
		instance.registerFormFragment("DF_CUSTOMER_INITIATION",
				"com.norbetix.polycab.employee.fragments.COBInititationForm");
		/* SPA approval Header Form*/
		instance.registerFormFragment("DF_SPA_APPROVAL_HEADER",
				"com.norbetix.polycab.employee.fragments.SpaApprovalHeaderForm");
		// The SPA filter form has its own class, separate from the SPA approval header form above.
		instance.registerFormFragment("DF_SPA_FILTER",
				"com.norbetix.polycab.employee.fragments.SpaFilter");

	}

	/**
	 * Report keys go through registerReportFragment on the same instance lookup as the form
	 * registrations.
	 */
	public static void registerReportFragments() {

		ClientVariable instance = ClientVariable
				.getInstance(ClientVariable.currentModuleContext());

		instance.registerReportFragment("DOT_REPORT_DISPATCH_DETAILS",
				"com.norbetix.polycab.employee.fragments.DispatchDetails");
		// The "_DW" key maps to the drill-down version of the dispatch details report.
		instance.registerReportFragment("DOT_REPORT_DISPATCH_DETAILS_DW",
				"com.norbetix.polycab.employee.fragments.DispatchDetailsDrillDown");
		// The portal order keys and their drill-down variants, inventory, sales order execution,
		// collection and chat thread reports all reuse ReportHorizontalScroll.
		instance.registerReportFragment("DOT_REPORT_EMPLOYEE_PORTAL_ORDERS",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_EMPLOYEE_PORTAL_ORDERS_DD",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_EMPLOYEE_PORTAL_ORDERS_DD_MOBILE",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_CREDIT_NOTES",
				"com.norbetix.polycab.employee.fragments.CreditNotes");
		instance.registerReportFragment("DOT_REPORT_INVENTORY_STOCK",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DR_SALES_ORDER_EXECUTION",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DR_SALES_ORDER_EXECUTION_DD",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DR_ORDERS_AWAITING_CONFIRMATION",
				"com.norbetix.polycab.employee.fragments.OrderAwaitingConfirmation");
		instance.registerReportFragment("DOT_REPORT_EMPLOYEE_PORTAL_ORDERS_DD",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_CUSTOMER_COLLECTION",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_COLLECTION_LINE_ITEMS",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_CHAT_HEAD",
				"com.norbetix.polycab.employee.fragments.ChatHeadReport");
		instance.registerReportFragment("DOT_REPORT_CHAT_THREAD_MESSAGES",
				"com.norbetix.polycab.employee.fragments.ReportHorizontalScroll");
		instance.registerReportFragment("DOT_REPORT_LIST_PRICE",
				"com.norbetix.polycab.employee.fragments.ListPriceReport");
		instance.registerReportFragment("DOT_REPORT_ITEM_WISE_SALES",
				"com.norbetix.polycab.employee.fragments.ItemWiseSalesReport");
		// The four collection analysis keys (business unit, region, state and customer wise) map
		// to one card list class from the viewDraw package rather than the app's fragments
		// package.
		instance.registerReportFragment("DR_COLLECTION_ANALYSIS_BU_WISE",
				"com.norbetix.xmw.viewDraw.SimpleDotReportCardList");
		instance.registerReportFragment("DR_COLLECTION_ANALYSIS_REGION_WISE",
				"com.norbetix.xmw.viewDraw.SimpleDotReportCardList");
		instance.registerReportFragment("DR_COLLECTION_ANALYSIS_STATE_WISE",
				"com.norbetix.xmw.viewDraw.SimpleDotReportCardList");
		instance.registerReportFragment("DR_COLLECTION_ANALYSIS_CUSTOMER_WISE",
				"com.norbetix.xmw.viewDraw.SimpleDotReportCardList");

		instance.registerReportFragment("DR_SPA_REQUESTS",
				"com.norbetix.polycab.employee.fragments.SpaReport");
		// Outstanding invoice details and customer sales summary also use viewDraw classes: an
		// expandable wide report and a complex report.
		instance.registerReportFragment("DR_OUTSTANDING_INVOICE_DETAILS",
				"com.norbetix.xmw.viewDraw.SimpleWideReportExpandableView");
		instance.registerReportFragment("DR_CUSTOMER_SALES_SUMMARY",
				"com.norbetix.xmw.viewDraw.ComplexDotReport");
	}
}
