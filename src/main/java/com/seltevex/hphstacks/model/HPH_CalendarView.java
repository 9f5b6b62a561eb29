package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.HPH_TAS_New_Appt_Search_Cntr;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Month grid with previous/next buttons. One of the init overloads must run before use, because
 * they look up the child views and attach the click handlers. Only the constructors that take an
 * AttributeSet inflate the layout.
 */
public class HPH_CalendarView extends LinearLayout
{
	private static final String TAG = "HPH_CalendarView";

    /**
     * Six rows of seven days. A 31-day month starting on a Sunday needs 6 leading days plus 31,
     * which is 37 cells, so 42 covers any month.
     */
    private static final int DAYS_COUNT = 42;
    private static final String DATE_FORMAT = "MMM yyyy";
    private String dateFormat;
    private Calendar currentDate = Calendar.getInstance ();
    /**
     * nowDate and stopDate bound the selectable days unless bypassDateLimit is set. Overloads
     * without stopDateDuration leave both at their values from construction or from an earlier
     * init.
     */
    private Calendar nowDate = Calendar.getInstance ();
    private Calendar stopDate = Calendar.getInstance ();

    private EventHandler eventHandler = null;
    private LinearLayout header;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private GridView grid;

    /**
     * The day drawn with the selection mark. It is compared by day, month and year only.
     */
    private Date select_date = new Date ();
    boolean bypassDateLimit = false;
    private CalendarAnalyticsParameter analyticsParameter = null;

    public HPH_CalendarView(Context context)
    {
      super (context);
    }

    public HPH_CalendarView(Context context, AttributeSet attrs)
    {
      super (context, attrs);
      initControl (context, attrs);
    }

    public HPH_CalendarView(Context context, AttributeSet attrs, int defStyle)
    {
      super (context, attrs, defStyle);
      initControl (context, attrs);
    }

    public void setAnalyticsParameter (CalendarAnalyticsParameter analyticsParameter)
	{
		this.analyticsParameter = analyticsParameter;
	}

    public static class CalendarAnalyticsParameter
	{
    	private String category;
    	private String nextMonthButton;
    	private String prevMonthButton;
    	private String backButton;
    	private String blueButton;
    	private String dateButton;

    	public CalendarAnalyticsParameter(String cat, String prevMonthBut, String nextMonthBut, String backBut, String blueBut, String dateBut)
    	{
    		this.category = cat;
    		this.nextMonthButton=nextMonthBut;
    		this.prevMonthButton=prevMonthBut;
    		this.backButton=backBut;
    		this.blueButton=blueBut;
    		this.dateButton=dateBut;
    	}

		public String getCategory ()
		{
			return category;
		}

		public String getNextMonthButton ()
		{
			return nextMonthButton;
		}

		public String getPrevMonthButton ()
		{
			return prevMonthButton;
		}

		public String getBackButton ()
		{
			return backButton;
		}

		public String getBlueButton ()
		{
			return blueButton;
		}

		public String getDateButton ()
		{
			return dateButton;
		}
	}

    private void initControl (Context context, AttributeSet attrs)
    {
      LayoutInflater inflater = (LayoutInflater)context
          .getSystemService (Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate (R.layout.hph_control_calendar, this);
    }

    /**
     * Load control with the current month and register a month navigation listener
     * 
     * @param eventDate
     * @param bypass
     * @param listener
     */
    public void init (HashSet<Date> eventDate, boolean bypass, CalendarListener listener)
    {
    	// When a listener is set, it replaces the analytics event on the month buttons.
    	calendarListener = listener;
    	init (eventDate, bypass);
    }


    /**
     * Load control with the current month
     * 
     * @param eventDate
     * @param bypass
     */
    public void init (HashSet<Date> eventDate, boolean bypass)
    {
    	// load the current date
        currentDate = Calendar.getInstance ();

        bypassDateLimit = bypass;

        // Initialise the dateFormat variable
        loadDateFormat ();
        assignUiElements ();
        assignClickHandlers ();
        updateCalendar (eventDate, -1);
    }

    CalendarListener calendarListener;

    public interface CalendarListener
    {
    	void onNextButtonClicked ();
    	void onPreviousButtonClicked ();
    }

    /**
     * Load control with the current month and the given selected date,
     * and register a month navigation listener
     * 
     * @param eventDate
     * @param date
     * @param bypass
     * @param listener
     */
    public void init (HashSet<Date> eventDate, Date date, boolean bypass, CalendarListener listener)
    {
    	calendarListener = listener;
    	init (eventDate, date, bypass);
    }


    /**
     * Load control with the current month and the given selected date
     * 
     * @param eventDate
     * @param date
     * @param bypass
     */
    public void init (HashSet<Date> eventDate, Date date, boolean bypass)
    {
    	bypassDateLimit = bypass;
    	select_date = date;
        // load the current date
        currentDate = Calendar.getInstance ();

        // Initialise the dateFormat variable
        loadDateFormat ();
        assignUiElements ();
        assignClickHandlers ();
        updateCalendar (eventDate, -1);
    }

    /**
     * Load control with the current month, limiting selectable days
     * to the given number of days from today
     * 
     * @param eventDate
     * @param stopDateDuration
     */
    public void init (HashSet<Date> eventDate, int stopDateDuration)
    {
        // load the current date
        currentDate = Calendar.getInstance ();
        // Taken with the time of day, so the range starts at this moment, not at midnight.
        nowDate = (Calendar)currentDate.clone ();

        stopDate = Calendar.getInstance ();
        // move the stop date forward by the given number of days
        stopDate.add (Calendar.DAY_OF_MONTH, stopDateDuration);

        // Initialise the dateFormat variable
        loadDateFormat ();
        assignUiElements ();
        assignClickHandlers ();
        updateCalendar (eventDate, stopDateDuration);
    }

    /**
     * Load control with the current month and the given selected date,
     * limiting selectable days to the given number of days from today
     * 
     * @param eventDate
     * @param stopDateDuration
     * @param date
     */
    public void init (HashSet<Date> eventDate, int stopDateDuration, Date date)
    {
    	select_date = date;
        // load the current date
        currentDate = Calendar.getInstance ();
        nowDate = (Calendar)currentDate.clone ();

        stopDate = Calendar.getInstance ();
        // move the stop date forward by the given number of days
        stopDate.add (Calendar.DAY_OF_MONTH, stopDateDuration);

        // Initialise the dateFormat variable
        loadDateFormat ();
        assignUiElements ();
        assignClickHandlers ();
        updateCalendar (eventDate, stopDateDuration);
    }

    /**
     * Load control with the month of the given selected date
     * 
     * @param date
     * @param bypass
     */
    public void init (Date date, boolean bypass)
    {
    	bypassDateLimit = bypass;
    	select_date = date;
        // load the selected date
        currentDate = Calendar.getInstance ();
        // currentDate drives the title and decides which cells are visible, so the grid opens on
        // the month of the given date.
        currentDate.setTime (date);

        // Initialise the dateFormat variable
        loadDateFormat ();
        assignUiElements ();
        assignClickHandlers ();
        // No event days in this mode.
        updateCalendar (null, -1);
    }

    private boolean isEditAppt (Context context)
    {
    	// Any failure, or any other kind of context, counts as not editing.
    	try
    	{
	    	if (context instanceof HPH_TAS_New_Appt_Search_Cntr)
	    	{
	    		return ((HPH_TAS_New_Appt_Search_Cntr) context).isEditAppt ();
	    	}
    	}
    	catch (Exception e)
    	{
    		return false;
    	}

    	return false;
    }
    public boolean isValidDate (Date date)
    {
    	// With the bypass, every date is accepted, including past ones.
    	if (bypassDateLimit)
    	{
    		return true;
    	}
    	else if (date.before (nowDate.getTime ()) || date.after (stopDate.getTime ()))
    		return false;
    	return true;
    }

    /**
     * Load the dateFormat variable with a pre defined data format
     */
    private void loadDateFormat ()
    {
        dateFormat = "MMMM yyyy";
    }

    /**
     * Assign UI elements the corresponding xml view items
     */
    private void assignUiElements ()
    {
      header = (LinearLayout)findViewById (R.id.calendar_header);
      btnPrev = (ImageView)findViewById (R.id.calendar_prev_button);
      btnNext = (ImageView)findViewById (R.id.calendar_next_button);
      txtDate = (TextView)findViewById (R.id.calendar_date_display);
      grid = (GridView)findViewById (R.id.calendar_grid);
      
      HPH_Appconfig.setContentDescription (findViewById (R.id.view_date_picker), "view_date_picker");
      HPH_Appconfig.setContentDescription (txtDate, "calendar_date_display");
      HPH_Appconfig.setContentDescription (btnPrev, "calendar_prev_button");
      HPH_Appconfig.setContentDescription (btnNext, "calendar_next_button");
      
    }

    /**
     * Add onClick listener to previous and next month buttons
     */
    private void assignClickHandlers ()
    {
        // add one month and refresh UI
        btnNext.setOnClickListener (new OnClickListener () 
        {
          @Override
          public void onClick (View v)
          {
            // A registered listener takes precedence, and analytics are logged only when there is
            // none. The month changes in both cases.
            if (calendarListener != null)
            {
            	calendarListener.onNextButtonClicked ();
            }
            else if (analyticsParameter != null)
            {
            	HPH_Appconfig.setga(analyticsParameter.getCategory(), HPH_Appconfig.ga_action_touch, analyticsParameter.getNextMonthButton());
            }
            currentDate.add (Calendar.MONTH, 1);
            // This refresh passes no event days.
            updateCalendar ();
          }
        });

        // subtract one month and refresh UI
        btnPrev.setOnClickListener (new OnClickListener () 
        {
          @Override
          public void onClick (View v)
          {
            if (calendarListener != null)
            {
            	calendarListener.onPreviousButtonClicked ();
            }
            else if (analyticsParameter != null)
            {
            	HPH_Appconfig.setga(analyticsParameter.getCategory(), HPH_Appconfig.ga_action_touch, analyticsParameter.getPrevMonthButton());
            }
            currentDate.add (Calendar.MONTH, -1);
            updateCalendar ();
          }
        });

        // long-pressing a day
        grid.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener () 
        {
          @Override
          public boolean onItemLongClick (AdapterView<?> view, View cell, int position, long id)
          {
            // consume the long-press only when a handler is set
            if (eventHandler == null)
              return false;

            return true;
          }
        });

        grid.setOnItemClickListener (new AdapterView.OnItemClickListener () 
        {
          public void onItemClick (AdapterView<?> view, View cell, int position, long id)
          {
        	  // Logged for every tap, including out-of-range days and taps made with no handler
        	  // set.
        	  if (analyticsParameter != null)
              {
        		  HPH_Appconfig.setga(analyticsParameter.getCategory(), HPH_Appconfig.ga_action_touch, analyticsParameter.getDateButton());
              }
        	  // handle day press
              if (eventHandler != null)
              {


              	Date date = (Date)view.getItemAtPosition (position);


                    // Out-of-range taps keep the previous selection and do not notify the handler.
                    if (!isValidDate(date))
                      return;

                  select_date = date;

                  eventHandler.onDayPress (select_date);

                  // Redraws the cells so the selection mark moves to the new day.
                  grid.invalidateViews();


                  // Deprecated Date getters: getYear counts from 1900, getMonth is 0-based, and
                  // getDay is the weekday with Sunday as 0.
                  Log.v(TAG,  select_date.getYear() + " " + select_date.getMonth() + " "+ select_date.getDay());
              }

          }
        });
    }

    /**
     * Create a day-picker component corresponding to the current System date
     * Or the previous and coming months
     */
    public void updateCalendar ()
    {
    	// Rebuilds the grid for currentDate with no event days.
    	updateCalendar (null, 6);
    }

    /**
     * Create a day-picker component corresponding to the current System date
     * Or the previous and coming months
     */
    public void updateCalendar (HashSet<Date> events, int stopDateDuration)
    {
        ArrayList<Date> cells = new ArrayList<Date> ();
        // Works on a clone so that walking back to the first Monday does not move currentDate.
        Calendar calendar = (Calendar)currentDate.clone ();

        // determine the cell for current month's beginning (weeks start on Monday)
        calendar.set (Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If the 1st is a Wednesday (4), this
        // steps back 2 days; if it is a Sunday, it steps back 6.
        calendar.add (Calendar.DAY_OF_MONTH, -(calendar.get (Calendar.DAY_OF_WEEK) == 1 ? 6 : calendar.get (Calendar.DAY_OF_WEEK) - 2));

        // fill cells
        while (cells.size () < DAYS_COUNT)
        {
          // Each cell keeps the time of day of currentDate.
          cells.add (calendar.getTime ());
          calendar.add (Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        grid.setAdapter (new CalendarAdapter (getContext (), cells, events));

        // update title
        SimpleDateFormat sdf = new SimpleDateFormat (dateFormat);
        // The title comes from currentDate in the default locale, e.g. "March 2024".
        txtDate.setText (sdf.format (currentDate.getTime ()));
    }

    /**
     * Associate the CalendarView with a new EventHandler
     * 
     * @param eventHandler
     */
    public void setEventHandler (EventHandler eventHandler)
    {
      this.eventHandler = eventHandler;
    }

    public void setCalendarListener (CalendarListener listener)
    {
    	this.calendarListener = listener;
    }

    /**
     * EventHandler
     * Helps to define the action when interacting with the CalendarView
     */
    public interface EventHandler
    {
      void onDayLongPress (Date date);

      void onDayPress (Date date);
    }

    /**
     * CalendarAdapter
     * Renders the day cells of the displayed month
     */
    private class CalendarAdapter extends ArrayAdapter<Date>
    {
      private LayoutInflater inflater;
      private HashSet<Date> eventDays;

      public CalendarAdapter(Context context, ArrayList<Date> days, HashSet<Date> eventDays)
      {
        super (context, R.layout.hph_control_calendar_day, days);
        this.eventDays = eventDays;
        inflater = LayoutInflater.from (context);
      }



      @Override
      public View getView (int position, View view, ViewGroup parent)
       {
    	  String test ="";
        // day in question
        Date date = getItem (position);
        @SuppressWarnings ("deprecation")
		int day = date.getDate ();
        int month = date.getMonth ();
        @SuppressWarnings ("deprecation")
		int year = date.getYear ();

        test = "getView() : [" + position + "][" + day + "/" + (month + 1) + "/" + year + "]";
        // today
        Date today = new Date();

        // inflate item if it does not exist yet
        if (view == null)
        {
          view = inflater.inflate (R.layout.hph_control_calendar_day, parent, false);
        }

        TextView dayText = (TextView)view.findViewById (R.id.tv_day);
        ImageView iv_selected = (ImageView)view.findViewById (R.id.iv_selected);
        // Clears any background left on a recycled cell.
        dayText.setBackgroundResource (0);

        if (eventDays != null)
        {
          for (Date eventDate : eventDays)
          {
            if (eventDate.getDate () == day &&
                eventDate.getMonth () == month &&
                eventDate.getYear () == year)
            {
            	break;
            }
          }
        }

        if (month != currentDate.getTime ().getMonth () ||
            year != currentDate.getTime ().getYear ())
        {
        	// Days outside the shown month stay in the grid as invisible cells, so the weekday
        	// columns remain aligned.
        	dayText.setVisibility (View.INVISIBLE);
        }
        else
        {
        	dayText.setVisibility (View.VISIBLE);
        }

        // Same range rule as isValidDate: out-of-range days are greyed and drawn in the light
        // font.
        if (bypassDateLimit == false && (date.before (nowDate.getTime ())
                                         || date.after (stopDate.getTime ())))
        {
        	dayText.setTextColor (getResources().getColor(R.color.grey_text_disable));
        	dayText.setTypeface(Typeface.createFromAsset (getResources ().getAssets (), "fonts/montserrat_light.otf"));
        }
        else
        {
        	dayText.setTextColor (getResources().getColor (R.color.reg_text_grey_1));
        	dayText.setTypeface(Typeface.createFromAsset (getResources ().getAssets (), "fonts/montserrat_regular.otf"));
        }

        // Matches on the calendar day only, ignoring the time.
        if (date_equals(date, select_date))
        {
        		iv_selected.setVisibility (View.VISIBLE);
        		dayText.setTextColor (getResources ().getColor (R.color.reg_text_grey_1_dnm));

        }else{
			iv_selected.setVisibility(View.GONE);
		}
        dayText.setText (String.valueOf (date.getDate ()));
        
        // Hidden cells get an empty description and no selection mark, so only a day of the
        // displayed month can appear selected.
        if(dayText.getVisibility() == View.VISIBLE){
        	HPH_Appconfig.setContentDescription (view, String.format("day;%d", Integer.valueOf(date.getDate())));
        }else{
        	HPH_Appconfig.setContentDescription (view, "");
        	iv_selected.setVisibility(View.GONE);
        }
        HPH_Appconfig.setContentDescription (iv_selected, "iv_selected_day");

        return view;
      }

      private boolean date_equals(Date d1, Date d2)
      {
    	  // The deprecated getters read the date in the default time zone.
    	  if (d1.getDate () == d2.getDate () && d1.getMonth () == d2.getMonth () && d1.getYear () == d2.getYear ())
    		  return true;

    	  return false;
      }
    }
}
