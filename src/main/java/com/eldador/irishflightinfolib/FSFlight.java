/*
 * Turns one flight record from a JSON feed into display-ready details for an Android app. The
 * constructor reads the record once, resolving airline, airport and equipment codes through the
 * FlightStatsInfoSuper lookups, and stores each time as a local time string with its 'T' separator
 * replaced by a space. The getters then format those strings on demand through formatDate, or
 * parse and subtract them to give delays in minutes. Parsing and formatting errors are passed to
 * Global.FireException with the stored Context instead of being thrown, so a record that fails
 * partway leaves its later fields at their defaults.
 */
package com.eldador.irishflightinfolib;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSFlight
{
    private String m_flightId = null;
    
    private String m_actualEquipmentIATA = null;
    private String m_scheduledEquipmentIATA = null;
    private String m_scheduledEquipmentName = null;
    private String m_actualEquipmentName = null;
    private String m_equipmentTailNumber = null;
    /**
     * Set in the constructor by comparing the two airports' country names; stays false whenever
     * that comparison cannot be made.
     */
    private boolean m_isDomestic = false;
    
    /**
     * Airline name followed by braced IATA and ICAO flight numbers, with each codeshare appended
     * in the same braced form.
     */
    private String m_fullSearchableFlightNo = null;
    /**
     * Same numbers as the searchable form but without airline names or braces after the first one.
     */
    private String m_displayflightNo = null;
    /**
     * Raw status code from the feed; getStatusString maps only its first character to a label.
     */
    private String m_status = null;
    /**
     * May hold the flight-plan departure time, because the constructor falls back to it when the
     * feed has no scheduled gate departure.
     */
    private String m_scheduledGateDeparture = null;
    /**
     * May hold the flight-plan arrival time, by the same fallback as the scheduled departure.
     */
    private String m_scheduledGateArrival = null;
    private String m_actualGateArrival = null;
    private String m_actualRunwayArrival = null;
    private String m_estimatedGateArrival = null;
    
    private String m_flightPlanPlannedArrival = null;
    private String m_flightPlanPlannedDeparture = null;
    
    private String m_actualGateDeparture = null;
    private String m_actualRunwayDeparture = null;
    private String m_estimatedGateDeparture = null;
    private String m_estimatedRunwayDeparture = null;
    private String m_estimatedRunwayArrival = null;
    
    private FSAirport m_departureAirportObj = null;
    private FSAirport m_arrivalAirportObj = null;
    
    private String m_departureTerminal = null;
    private String m_arrivalTerminal = null;
    private String m_departureGate = null;
    private String m_arrivalGate = null;
    private String m_baggage = null;
    
    /**
     * Pattern used to parse every stored time string; it matches the feed's local time once 'T' is
     * replaced by a space.
     */
    private String STANDARD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    
    /**
     * Needed by getStatusString for string resources, and passed to Global.FireException with each
     * reported error.
     */
    private Context m_context = null;
    
    /**
     * Reads the record top to bottom, so the order of the blocks matters: flight-plan times are
     * read before the scheduled gate times that fall back on them. Optional blocks are guarded
     * with has(), while required keys go through getString or getJSONObject and throw when absent.
     */
    public FSFlight(final JSONObject jo, final boolean isIATACode, final FlightStatsInfoSuper fssuper, final Context context)
    {
        try
        {
            // A missing required key throws JSONException here or below; the catch at the end
            // reports it, and every field not yet reached keeps its null or false default.
            m_flightId = jo.getString("flightId");
            m_context = context;
            
            final String airlineFSCode = jo.getString("carrierFsCode");
            final String airlineICAOCode = fssuper.getAirlineICAOFromCode(airlineFSCode);
            final String airlineIATACode = fssuper.getAirlineIATAFromCode(airlineFSCode);
            final String airlineName = fssuper.getAirlineNameFromCode(airlineFSCode);
            final String flightNumber = jo.getString("flightNumber");
            
            // Example: airline name "X Air", IATA "XA", ICAO "XAA" and flight "123" give "X Air
            // XA123, XAA123" here and "X Air {XA123, XAA123}" on the next line.
            m_displayflightNo = airlineName + " " + airlineIATACode + flightNumber + ", " + airlineICAOCode + flightNumber;
            m_fullSearchableFlightNo = airlineName + " {" + airlineIATACode + flightNumber + ", " + airlineICAOCode + flightNumber + "}";
            
            final String departureFsCode = jo.getString("departureAirportFsCode");
            final String arrivalFsCode = jo.getString("arrivalAirportFsCode");

            m_status = jo.getString("status");
            
            // Lookups by the feed's airport codes; the stored objects back every airport getter
            // below.
            m_departureAirportObj = fssuper.getAirportFromCode(departureFsCode);
            m_arrivalAirportObj = fssuper.getAirportFromCode(arrivalFsCode);
            
            try
            {
                // Any failure in this block, such as a lookup that returned no airport or a null
                // country, is swallowed and leaves m_isDomestic false.
                final String departureCountry = m_departureAirportObj.getAirportCountry();
                final String arrivalCountry = m_arrivalAirportObj.getAirportCountry();

                m_isDomestic = departureCountry.equalsIgnoreCase(arrivalCountry);
            } catch(Throwable t) { }

            // The equipment block is optional; without it the codes, names and tail number all
            // stay null.
            if (jo.has("flightEquipment") == true)
            {
                final JSONObject flightEquipment = jo.getJSONObject("flightEquipment");
                
                if (flightEquipment.has("actualEquipmentIataCode") == true)
                {
                    m_actualEquipmentIATA = flightEquipment.getString("actualEquipmentIataCode");
                    // A name is looked up only when its code is present, so a missing code leaves
                    // the matching name null.
                    m_actualEquipmentName = fssuper.getEquipmentNameFromCode(m_actualEquipmentIATA);
                }
                else
                    m_actualEquipmentIATA = null;

                if (flightEquipment.has("scheduledEquipmentIataCode") == true)
                {
                    m_scheduledEquipmentIATA = flightEquipment.getString("scheduledEquipmentIataCode");
                    m_scheduledEquipmentName = fssuper.getEquipmentNameFromCode(m_scheduledEquipmentIATA);
                }
                else
                    m_scheduledEquipmentIATA = null;

                if (flightEquipment.has("tailNumber") == true)
                {
                    m_equipmentTailNumber = flightEquipment.getString("tailNumber");
                }
                else
                    m_equipmentTailNumber = null;
            }
            
            // Unlike the blocks around it, operationalTimes is required; getJSONObject throws when
            // it is absent, which ends the constructor before codeshares, departure times and
            // airport resources are read.
            final JSONObject operationalTimes = jo.getJSONObject("operationalTimes");
            
            if (operationalTimes.has("flightPlanPlannedArrival") == true)
            {
                final JSONObject flightPlanPlannedArrival = operationalTimes.getJSONObject("flightPlanPlannedArrival");
                // Example: a dateLocal of "YYYY-MM-DDT12:30:00.000" is stored as "YYYY-MM-DD
                // 12:30:00.000", the shape STANDARD_DATE_FORMAT expects.
                m_flightPlanPlannedArrival = flightPlanPlannedArrival.getString("dateLocal").replace('T', ' ');
            }
            else
                m_flightPlanPlannedArrival = null;
            
            if (operationalTimes.has("flightPlanPlannedDeparture") == true)
            {
                final JSONObject flightPlanPlannedDeparture = operationalTimes.getJSONObject("flightPlanPlannedDeparture");
                m_flightPlanPlannedDeparture = flightPlanPlannedDeparture.getString("dateLocal").replace('T', ' ');
            }
            else
                m_flightPlanPlannedDeparture = null;
                
            // Prefers the scheduled gate time, then the flight-plan time read just above, and
            // otherwise leaves null.
            if (operationalTimes.has("scheduledGateDeparture") == true)
            {
                final JSONObject scheduledGateDeparture = operationalTimes.getJSONObject("scheduledGateDeparture");
                m_scheduledGateDeparture = scheduledGateDeparture.getString("dateLocal").replace('T', ' ');
            }
            else if (m_flightPlanPlannedDeparture != null)
            {
                m_scheduledGateDeparture = m_flightPlanPlannedDeparture;
            }
            else
                m_scheduledGateDeparture = null;
            
            if (operationalTimes.has("scheduledGateArrival") == true)
            {
                final JSONObject scheduledGateArrival = operationalTimes.getJSONObject("scheduledGateArrival");
                m_scheduledGateArrival = scheduledGateArrival.getString("dateLocal").replace('T', ' ');
            }
            else if (m_flightPlanPlannedArrival != null)
            {
                m_scheduledGateArrival = m_flightPlanPlannedArrival;
            }
            else
                m_scheduledGateArrival = null;
            
            if (operationalTimes.has("actualGateArrival") == true)
            {
                final JSONObject actualGateArrival = operationalTimes.getJSONObject("actualGateArrival");
                m_actualGateArrival = actualGateArrival.getString("dateLocal").replace('T', ' ');
            }
            else
                m_actualGateArrival = null;

            if (operationalTimes.has("actualRunwayArrival") == true)
            {
                final JSONObject actualRunwayArrival = operationalTimes.getJSONObject("actualRunwayArrival");
                m_actualRunwayArrival = actualRunwayArrival.getString("dateLocal").replace('T', ' ');
            }
            else
                m_actualRunwayArrival = null;
            
            if (operationalTimes.has("estimatedGateArrival") == true)
            {
                final JSONObject estimatedGateArrival = operationalTimes.getJSONObject("estimatedGateArrival");
                m_estimatedGateArrival = estimatedGateArrival.getString("dateLocal").replace('T', ' ');
            }
            else
                m_estimatedGateArrival = null;
            
            // Each codeshare with a non-empty number is appended to both flight-number strings.
            // Example: code "YB" and number "456" append ", YB456, YBB456" to the display form and
            // ", Y Name {YB456, YBB456}" to the searchable form.
            if (jo.has("codeshares") == true)
            {
                final JSONArray codesharearray = jo.getJSONArray("codeshares");
                
                final int numCodeshares = codesharearray.length();
                for(int i = 0; i < numCodeshares; ++i)
                {
                    final JSONObject cshare = codesharearray.getJSONObject(i);
                    
                    String fnumber = "";
                    
                    if (cshare.has("flightNumber") == true)
                        fnumber = cshare.getString("flightNumber");
                    
                    // Codeshares without a flight number, or with an empty one, add nothing.
                    if (fnumber.length() > 0)
                    {
                        // The fsCode key is read through getString on every lookup, so a codeshare
                        // without it throws and ends parsing at this point.
                        m_displayflightNo = m_displayflightNo + ", " + fssuper.getAirlineIATAFromCode(cshare.getString("fsCode")) + fnumber;
                        m_displayflightNo = m_displayflightNo + ", " + fssuper.getAirlineICAOFromCode(cshare.getString("fsCode")) + fnumber;
                        m_fullSearchableFlightNo = m_fullSearchableFlightNo + ", " + fssuper.getAirlineNameFromCode(cshare.getString("fsCode")) + " {" + fssuper.getAirlineIATAFromCode(cshare.getString("fsCode")) + fnumber;
                        m_fullSearchableFlightNo = m_fullSearchableFlightNo + ", " + fssuper.getAirlineICAOFromCode(cshare.getString("fsCode")) + fnumber + "}";
                    }
                }
            }
            
            if (operationalTimes.has("actualGateDeparture") == true)
            {
                final JSONObject actualGateDeparture = operationalTimes.getJSONObject("actualGateDeparture");
                m_actualGateDeparture = actualGateDeparture.getString("dateLocal").replace('T', ' ');
            }
            else
                m_actualGateDeparture = null;
            
            if (operationalTimes.has("actualRunwayDeparture") == true)
            {
                final JSONObject actualRunwayDeparture = operationalTimes.getJSONObject("actualRunwayDeparture");
                m_actualRunwayDeparture = actualRunwayDeparture.getString("dateLocal").replace('T', ' ');
            }
            else
                m_actualRunwayDeparture = null;
            
            if (operationalTimes.has("estimatedGateDeparture") == true)
            {
                final JSONObject estimatedGateDeparture = operationalTimes.getJSONObject("estimatedGateDeparture");
                m_estimatedGateDeparture = estimatedGateDeparture.getString("dateLocal").replace('T', ' ');
            }
            else
                m_estimatedGateDeparture = null;
            
            if (operationalTimes.has("estimatedRunwayDeparture") == true)
            {
                final JSONObject estimatedRunwayDeparture = operationalTimes.getJSONObject("estimatedRunwayDeparture");
                m_estimatedRunwayDeparture = estimatedRunwayDeparture.getString("dateLocal").replace('T', ' ');
            }
            else
                m_estimatedRunwayDeparture = null;
            
            if (operationalTimes.has("estimatedRunwayArrival") == true)
            {
                final JSONObject estimatedRunwayArrival = operationalTimes.getJSONObject("estimatedRunwayArrival");
                m_estimatedRunwayArrival = estimatedRunwayArrival.getString("dateLocal").replace('T', ' ');
            }
            else
                m_estimatedRunwayArrival = null;
            
            // Optional block; each field it sets stays null when its key is absent, and the
            // terminal getters turn that null into "".
            if (jo.has("airportResources") == true)
            {
                final JSONObject airportResources = jo.getJSONObject("airportResources");
                
                if (airportResources.has("departureTerminal") == true)
                    m_departureTerminal = airportResources.getString("departureTerminal");
                
                if (airportResources.has("arrivalTerminal") == true)
                    m_arrivalTerminal = airportResources.getString("arrivalTerminal");
                
                if (airportResources.has("departureGate") == true)
                    m_departureGate = airportResources.getString("departureGate");
                
                if (airportResources.has("arrivalGate") == true)
                    m_arrivalGate = airportResources.getString("arrivalGate");
                
                if (airportResources.has("baggage") == true)
                {
                    // Trimming comes first so that a padded " - " also matches the "-" placeholder
                    // and ends up null.
                    m_baggage = airportResources.getString("baggage").trim();
                    if (m_baggage.equals("-") == true)
                        m_baggage = null;
                }
            }
        }
        catch (final JSONException t)
        {
            Global.FireException(t, m_context);
        }
        catch (final Throwable t)
        {
            Global.FireException(t, m_context);
        }
    }
    
    /**
     * Maps the first character of the raw status to a localized label from the context's
     * resources; 'U' and every unmatched letter give the fixed text "Not Available".
     */
    public String getStatusString()
    {
        String returnStr = null;
        
        try
        {
            // Return flight status
            switch(m_status.charAt(0))
            {
                //"A" for active
                case 'A':
                    returnStr = m_context.getResources().getString(R.string.status_active);
                    break;
    
                //"S" for scheduled
                case 'S':
                    returnStr = m_context.getResources().getString(R.string.status_scheduled);
                    break;
                    
                //"L" for landed
                case 'L':
                    returnStr = m_context.getResources().getString(R.string.status_landed);
                    break;
                    
                //"R" for redirected
                case 'R':
                    returnStr = m_context.getResources().getString(R.string.status_redirected);
                    break;
                    
                //"C" for contact airline
                case 'C':
                    returnStr = m_context.getResources().getString(R.string.status_contactairline);
                    break;
                    
                //"D" for diverted
                case 'D':
                    returnStr = m_context.getResources().getString(R.string.status_diverted);
                    break;
                    
                //"U" for unknown
                case 'U':
                    returnStr = "Not Available";
                    break;
                    
                default:
                    returnStr = "Not Available";
            }
        }
        catch (final Throwable t)
        {
            Global.FireException(t, m_context);
            returnStr = "Not Available";
        }
        
        return returnStr;
    }
    
    public boolean getIsDomesticFlight()
    {
        return m_isDomestic;
    }
    
    /**
     * Minutes from the scheduled gate departure to the estimated departure, preferring the runway
     * estimate over the gate estimate. Example: scheduled 10:00, estimated gate 10:25 and
     * estimated runway 10:40 give 40; with no runway estimate they give 25. Early times give
     * negative values, and division by 60000 truncates toward zero, so 30 seconds early gives 0.
     */
    public long getDepartureDelay()
    {
        Date scheduledDate = null;
        Date estRunwayDate = null;
        Date estGateDate = null;
        boolean schedDate = true;
        boolean estGate = true;
        boolean estRunway = true;
        long delay = 0;
        
        try
        {
            // A null or unparsable string throws here and only clears its flag, so each of the
            // three times is optional.
            scheduledDate = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.ENGLISH).parse(m_scheduledGateDeparture);
        } catch(ParseException e) { schedDate = false; } catch(Throwable e) { schedDate = false; }
        
        try
        {
            estRunwayDate = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.ENGLISH).parse(m_estimatedRunwayDeparture);
        } catch(ParseException e) { estRunway = false; } catch(Throwable e) { estRunway = false; }
        
        try
        {
            estGateDate = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.ENGLISH).parse(m_estimatedGateDeparture);
        } catch(ParseException e) { estGate = false; } catch(Throwable e) { estGate = false; }
        
        // Without a scheduled time there is nothing to measure from, and the result is 0 even when
        // estimates exist.
        if (schedDate == false)
            delay = 0;
        else
        {
            if (estGate == true)
                delay = (estGateDate.getTime() - scheduledDate.getTime()) / 60000;
            
            // Applied after the gate estimate so that the runway estimate overrides it whenever
            // both parsed.
            if (estRunway == true)
                delay = (estRunwayDate.getTime() - scheduledDate.getTime()) / 60000;
        }
        
        return delay;
    }
    
    /**
     * Same calculation as getDepartureDelay, using the arrival times; the scheduled arrival may be
     * the flight-plan fallback set in the constructor.
     */
    public long getArrivalDelay()
    {
        Date scheduledDate = null;
        Date estRunwayDate = null;
        Date estGateDate = null;
        boolean schedDate = true;
        boolean estGate = true;
        boolean estRunway = true;
        long delay = 0;
        
        try
        {
            scheduledDate = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.ENGLISH).parse(m_scheduledGateArrival);
        } catch(ParseException e) { schedDate = false; } catch(Throwable e) { schedDate = false; }
        
        try
        {
            estRunwayDate = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.ENGLISH).parse(m_estimatedRunwayArrival);
        } catch(ParseException e) { estRunway = false; } catch(Throwable e) { estRunway = false; }
        
        try
        {
            estGateDate = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.ENGLISH).parse(m_estimatedGateArrival);
        } catch(ParseException e) { estGate = false; } catch(Throwable e) { estGate = false; }
        
        if (schedDate == false)
            delay = 0;
        else
        {
            if (estGate == true)
                delay = (estGateDate.getTime() - scheduledDate.getTime()) / 60000;
            
            if (estRunway == true)
                delay = (estRunwayDate.getTime() - scheduledDate.getTime()) / 60000;
        }
        
        return delay;
    }
    
    /**
     * Builds "[code] name" from the scheduled equipment, using "" for either part that is null, so
     * a flight without equipment data gives "[] ".
     */
    public String getScheduledEquipmentName()
    {
        String l_scheduledEquipmentIATA = m_scheduledEquipmentIATA;
        String l_scheduledEquipmentName = m_scheduledEquipmentName;
        
        // Handle null pointers...
        if (l_scheduledEquipmentIATA == null)
            l_scheduledEquipmentIATA = "";
        
        if (l_scheduledEquipmentName == null)
            l_scheduledEquipmentName = "";
        
        return "[" + l_scheduledEquipmentIATA + "] " + l_scheduledEquipmentName;
    }
    
    /**
     * Same "[code] name" form as getScheduledEquipmentName, built from the actual equipment
     * fields.
     */
    public String getActualEquipmentName()
    {
        String l_actualEquipmentIATA = m_actualEquipmentIATA;
        String l_actualEquipmentName = m_actualEquipmentName;
        
        // Handle null pointers...
        if (l_actualEquipmentIATA == null)
            l_actualEquipmentIATA = "";
        
        if (l_actualEquipmentName == null)
            l_actualEquipmentName = "";

        return "[" + l_actualEquipmentIATA + "] " + l_actualEquipmentName;
    }
    
    public String getTailNumber()
    {
        return m_equipmentTailNumber;
    }
    
    /**
     * Raw stored string, unlike getScheduledGateArrival, which formats it for display.
     */
    public String getScheduledGateArrivalDateStr()
    {
        return m_scheduledGateArrival;
    }
    
    public String getScheduledGateArrival(final boolean isLongformat)
    {
        return formatDate(m_scheduledGateArrival, isLongformat);
    }
    
    /**
     * Prefers the runway arrival and falls back to the gate arrival; returns null when neither is
     * known.
     */
    public String getActualArrival(final boolean isLongFormat)
    {
        if (m_actualRunwayArrival != null)
            return formatDate(m_actualRunwayArrival, isLongFormat);
        
        return formatDate(m_actualGateArrival, isLongFormat);
    }
    
    /**
     * Prefers the gate departure and falls back to the runway departure; the reverse of the order
     * getActualArrival uses.
     */
    public String getActualDeparture(final boolean isLongFormat)
    {
        if (m_actualGateDeparture != null)
            return formatDate(m_actualGateDeparture, isLongFormat);
        
        return formatDate(m_actualRunwayDeparture, isLongFormat);
    }
    
    public String getActualGateArrival(final boolean isLongFormat)
    {
        return formatDate(m_actualGateArrival, isLongFormat);
    }
    
    public String getActualRunwayArrival(final boolean isLongFormat)
    {
        return formatDate(m_actualRunwayArrival, isLongFormat);
    }
    
    public String getEstimatedGateArrival(final boolean isLongFormat)
    {
        return formatDate(m_estimatedGateArrival, isLongFormat);
    }
    
    public String getflightPlanPlannedArrival(final boolean isLongFormat)
    {
        return formatDate(m_flightPlanPlannedArrival, isLongFormat);
    }
    
    public String getflightPlanPlannedDeparture(final boolean isLongFormat)
    {
        return formatDate(m_flightPlanPlannedDeparture, isLongFormat);
    }
    
    public String getActualGateDeparture(final boolean isLongFormat)
    {
        return formatDate(m_actualGateDeparture, isLongFormat);
    }
    
    public String getActualRunwayDeparture(final boolean isLongFormat)
    {
        return formatDate(m_actualRunwayDeparture, isLongFormat);
    }
    
    public String getEstimatedGateDeparture(final boolean isLongFormat)
    {
        return formatDate(m_estimatedGateDeparture, isLongFormat);
    }
    
    public String getEstimatedRunwayDeparture(final boolean isLongFormat)
    {
        return formatDate(m_estimatedRunwayDeparture, isLongFormat);
    }
    
    public String getEstimatedRunwayArrival(final boolean isLongFormat)
    {
        return formatDate(m_estimatedRunwayArrival, isLongFormat);
    }
    
    /**
     * Parses a stored time string and re-formats it either as a full date with a short time or as
     * "HH:mm". A null input returns null, and on any failure the error is reported and the input
     * string is returned unchanged.
     */
    private String formatDate(String dateStr, final boolean isLongFormat)
    {
        if (dateStr != null)
        {
            try
            {
                Date date = null;
                
                try
                {
                    // Parsed first with the default locale; if that throws for any reason, the
                    // same pattern is retried with Locale.US before giving up.
                    date = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.getDefault()).parse(dateStr);
                } catch(Throwable e)
                {
                    date = new SimpleDateFormat(STANDARD_DATE_FORMAT, java.util.Locale.US).parse(dateStr);
                }
                
                if (isLongFormat  == true)
                {
                    // FULL date style with SHORT time style, both in the device's default locale.
                    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
                    dateStr =  df.format(date);
                }
                else
                {
                    final String format = "HH:mm";
                    
                    // Example: "YYYY-MM-DD 12:30:00.000" becomes "12:30".
                    final SimpleDateFormat simpDate = new SimpleDateFormat(format);
                    dateStr = simpDate.format(date);
                }
            } catch(final ParseException t)
            {
                // dateStr still holds its original value at this point, so callers get the
                // unformatted stored string.
                Global.FireException(t, m_context);
            } catch(final Throwable t)
            {
                Global.FireException(t, m_context);
            }
        }
        
        return dateStr;
    }
    
    public String getScheduledGateDepartureDateStr()
    {
        return m_scheduledGateDeparture;
    }
    
    public String getScheduledGateDeparture(final boolean isLongFormat)
    {
        return formatDate(m_scheduledGateDeparture, isLongFormat);
    }
    
    public String getDepartureTerminal()
    {
        // Returns "" in place of null, whereas the gate and baggage getters below pass null
        // through.
        return (m_departureTerminal == null) ? "" : m_departureTerminal;
    }
    
    public String getArrivalTerminal()
    {
        return (m_arrivalTerminal == null) ? "" : m_arrivalTerminal;
    }
    
    public String getDepartureGate()
    {
        return m_departureGate;
    }
    
    public String getArrivalGate()
    {
        return m_arrivalGate;
    }
    
    public String getBaggage()
    {
        return m_baggage;
    }
    
    public String getDisplayFlightNumber()
    {
        return m_displayflightNo;
    }
    
    public String getFullSearchableFlightNumber()
    {
        return m_fullSearchableFlightNo;
    }
    
    /**
     * These airport getters call the objects looked up in the constructor directly, so they rely
     * on that lookup having returned an airport.
     */
    public String getDepartureAirportName()
    {
        return m_departureAirportObj.getAirportName();
    }
    
    public String getArrivalAirportName()
    {
        return m_arrivalAirportObj.getAirportName();
    }
    
    public String getDepartureAirportCityName()
    {
        return m_departureAirportObj.getAirportCity();
    }

    public String getDepartureAirportCountryName()
    {
        return m_departureAirportObj.getAirportCountry();
    }
    
    public String getArrivalAirportCityName()
    {
        return m_arrivalAirportObj.getAirportCity();
    }
    
    public String getArrivalAirportCountryName()
    {
        return m_arrivalAirportObj.getAirportCountry();
    }
    
    public String getDepartureAirportCityCode()
    {
        return m_departureAirportObj.getAirportcode();
    }
    
    public String getArrivalAirportCityCode()
    {
        return m_arrivalAirportObj.getAirportcode();
    }
    
    public String getDepartureAirportCityNameCode()
    {
        // Example: city "Cityname" and code "ABC" give "Cityname - ABC".
        return m_departureAirportObj.getAirportCity() + " - " + m_departureAirportObj.getAirportcode();
    }
    
    public String getArrivalAirportCityNameCode()
    {
        return m_arrivalAirportObj.getAirportCity() + " - " + m_arrivalAirportObj.getAirportcode();
    }
    
    public String getStatus()
    {
        return m_status;
    }
    
    public String getFlightId()
    {
        return m_flightId;
    }
    
};
