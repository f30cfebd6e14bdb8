package com.norbetix.xmw.customcomponents;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norbetix.polycab.employee.fragments.CreateOrderSearchFilterScreen;
import com.norbetix.polycab.employee.fragments.SearchProducts;

/**
 * Base activity of every screen. Screens that switch between drawer mode and detail mode
 * override enableViews.
 */
public class XMWActivity extends AppCompatActivity {

    /**
     * true switches to detail mode, false back to the normal mode. Does nothing here.
     */
    public void enableViews(boolean enable) {
    }

    /**
     * Hands a dropdown pick to the product search screen shown under fragmentTag, which reloads
     * the dropdowns below the one tagged dropdownTag.
     *
     * @param value       value picked
     * @param dropdownTag tag of the dropdown that changed
     * @param fragmentTag tag the screen was added under
     */
    public void getFragment(String value, String dropdownTag, String fragmentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment instanceof CreateOrderSearchFilterScreen) {
            ((CreateOrderSearchFilterScreen) fragment).receiverAction(value, dropdownTag);
        } else if (fragment instanceof SearchProducts) {
            ((SearchProducts) fragment).receiverAction(value, dropdownTag);
        }
    }
}
