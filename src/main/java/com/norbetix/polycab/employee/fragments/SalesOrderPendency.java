/*
 * Inherits all OverdueForm behaviour unchanged; @Keep stops shrinkers removing or renaming it.
 */
package com.norbetix.polycab.employee.fragments;

import androidx.annotation.Keep;

@Keep
public class SalesOrderPendency extends OverdueForm {

}
