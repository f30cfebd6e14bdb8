/*
 * Fragment type exposing one shared, mutable isActive flag.
 */
package com.norbetix.polycab.employee.chat;

import com.norbetix.xmw.customcomponents.XMWFragment;

public class ChatFragment2 extends XMWFragment{
    public static boolean isActive = false;
}
