/*
 * Declares an empty class with no fields or methods.
 */
package com.norbetix.polycab.employee.fragments;

public class DashboardFragmentState {
}
