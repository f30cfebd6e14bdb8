/*
 * Pages calendar months in a ViewPager using only three inflated month views, recycled so that
 * page p always shows view p % 3 across a fixed count of 998 pages. instantiateItem picks that
 * view, re-dates it or its neighbours relative to the active page's month, and attaches it to the
 * pager only until three children exist. destroyItem removes nothing, so the three views stay
 * attached and are reused. getCurrentMonth, setCurrentDay and setMonthsAround all find the active
 * view and its two neighbours from the pager's current item.
 */
package com.norbetix.calendarview;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class CalendarPagerAdapter extends PagerAdapter
{
  /**
   * Filled with exactly three views in the constructor; each lookup below maps a page position
   * onto this list modulo its size.
   */
  private List<CalendarMonthView> monthViews = null;
  private ViewPager viewPager;
  
  public CalendarPagerAdapter(LayoutInflater layoutInflater, ViewPager viewPager) {
    monthViews = new ArrayList<>();
    this.viewPager = viewPager;


    // Fixed number of pages
    // Index 0 = prevMonth, 1 = current month, 2 = next month

    Calendar prevMonth = CalendarUtils.newCalendar();
    Calendar currentMonth = CalendarUtils.newCalendar();
    Calendar nextMonth = CalendarUtils.newCalendar();

    // Initial months are one before, at and one after today, built on three separate Calendars so
    // each view keeps its own object.
    CalendarMonthView views[] = new CalendarMonthView[3];
    views[0] = createMonthView(layoutInflater);
    views[1] = createMonthView(layoutInflater);
    views[2] = createMonthView(layoutInflater);
    prevMonth.add(Calendar.MONTH, -1);
    currentMonth.add(Calendar.MONTH, 0);
    nextMonth.add(Calendar.MONTH, 1);
    views[0].setMonth(prevMonth);
    views[1].setMonth(currentMonth);
    views[2].setMonth(nextMonth);
    monthViews.add(views[0]);
    monthViews.add(views[1]);
    monthViews.add(views[2]);

  }
  
  private CalendarMonthView createMonthView(LayoutInflater layoutInflater) {
    // With a null parent and attachToRoot false, the layout's root view is returned, and it must
    // be a CalendarMonthView for the cast.
    return (CalendarMonthView) layoutInflater.inflate(R.layout.calendar_month, null, false);
  }
  
  @Override
  public final int getCount() {
    // Page p and page p + 3 share the same view, so every page shows one of the three views.
    return 998;
  }
  
  @Override
  public void finishUpdate(View collection) {

  }

  @Override
  public final Object instantiateItem(View container, int position) {

    // The pager reference is replaced by whatever container arrives here; a container that is not
    // a ViewPager fails the cast.
    viewPager = (ViewPager) container;
    ViewPager pager = viewPager;
    int active = pager.getCurrentItem();
    CalendarMonthView cMV = monthViews.get(position % monthViews.size());



     // For the active page, its neighbours are re-dated from its own month; for example, at
     // position 7 view 1 is active, and views 0 and 2 get the months before and after it.
     if(position==active){
      Calendar currMonth = cMV.getMonth();
      Calendar prevMonth = (Calendar)currMonth.clone();
      Calendar nextMonth = (Calendar)currMonth.clone();
      prevMonth.add(Calendar.MONTH, -1);
      nextMonth.add(Calendar.MONTH, 1);
      CalendarMonthView pMV = monthViews.get((position-1) % monthViews.size());
      CalendarMonthView nMV = monthViews.get((position+1) % monthViews.size());
      nMV.setMonth(nextMonth);
      pMV.setMonth(prevMonth);
    }

    // Once all three views are attached, a requested page to the right of the active one shows the
    // active month plus one, and one to the left shows it minus one; the active position itself is
    // left as it is.
    if (pager.getChildCount() == monthViews.size() ) {
      CalendarMonthView acIM = monthViews.get(active % monthViews.size());
      Calendar aCM = acIM.getMonth();
      Calendar nCM;
      if(position>active){
        nCM = (Calendar)aCM.clone();
        nCM.add(Calendar.MONTH, 1);
        CalendarMonthView nMV = monthViews.get((position) % monthViews.size());
        nMV.setMonth(nCM);
      } else if(position<active) {
        nCM = (Calendar)aCM.clone();
        nCM.add(Calendar.MONTH, -1);
        CalendarMonthView pMV = monthViews.get((position) % monthViews.size());
        pMV.setMonth(nCM);
      }

    }
    // Views are added only while fewer than three are attached, at index 0.
    if(pager.getChildCount() < monthViews.size() ){
      pager.addView(cMV, 0);
    }



    return cMV;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {

  }

  @Override
  public void startUpdate(View view) {
  }

  @Override
  public final boolean isViewFromObject(View arg0, Object arg1) {
    // Each page object is the view itself, as returned by instantiateItem.
    return arg0.equals(arg1);
  }
  @Override
  public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

  }
  @Override
  public final Parcelable saveState() {
    // No state is saved; restoreState ignores what it receives.
    return null;
  }
  public final Calendar getCurrentMonth() {
    int current = viewPager.getCurrentItem();
    CalendarMonthView cMV = monthViews.get(current % monthViews.size());
    return cMV.getMonth();
  }


  
  /**
   * Passes the day to the active view and both neighbours, for example views 0, 1 and 2 when the
   * current item is 4; without a pager it does nothing.
   */
  public void setCurrentDay(Calendar day) {
    if (viewPager == null) {
      return;
    }
    int active = viewPager.getCurrentItem();

    int prev = active - 1;
    int next = active + 1;

    CalendarMonthView pMV = monthViews.get(prev % monthViews.size());
    CalendarMonthView aMV = monthViews.get(active % monthViews.size());
    CalendarMonthView nMV = monthViews.get(next % monthViews.size());

    pMV.setCurrentDay(day);
    aMV.setCurrentDay(day);
    nMV.setCurrentDay(day);
  }
  
  /**
   * Re-dates the three views around the current item so the active one shows the given month and
   * its neighbours the months either side; clones keep the caller's Calendar unchanged.
   */
  public final void setMonthsAround(Calendar currentMonth) {
    if (viewPager == null) {
      return;
    }
    Calendar prevMonth = (Calendar)currentMonth.clone();
    Calendar activeMonth = (Calendar)currentMonth.clone();
    Calendar nextMonth = (Calendar)currentMonth.clone();

    int active = viewPager.getCurrentItem();

    int prev = active - 1;
    int next = active + 1;

    CalendarMonthView pMV = monthViews.get(prev % monthViews.size());
    CalendarMonthView aMV = monthViews.get(active % monthViews.size());
    CalendarMonthView nMV = monthViews.get(next % monthViews.size());



    prevMonth.add(Calendar.MONTH, -1);
    activeMonth.add(Calendar.MONTH, 0);
    nextMonth.add(Calendar.MONTH, 1);

    pMV.setMonth(prevMonth);
    aMV.setMonth(activeMonth);
    nMV.setMonth(nextMonth);

  }
  
  /**
   * One listener is shared by all three views, so a day tapped on any page reaches it.
   */
  public final void setDaySelectionListener(DaySelectListener listener) {
    for (CalendarMonthView month : monthViews) {
      month.setDaySelectListener(listener);
    }
  }
}
