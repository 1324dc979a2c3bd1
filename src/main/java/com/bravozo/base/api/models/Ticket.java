/*
 * Holds one purchased fare ticket as a serializable model with a Room primary key, and turns its
 * raw fields into a lifecycle state and localized status text. Dates are stored as epoch seconds
 * and exposed either raw through the Epoch getters or as Date objects in milliseconds.
 * getTicketState drives the three description builders, which branch on that state, the ride
 * counts, the expiry and activation dates, and the trip chosen by the static getUpcomingTrip. The
 * builders read strings, plurals and the context through TTPApp, so the application context must
 * exist when they run. getTicketStateMATA is a separate state rule that ignores cancellation and
 * weighs use-by, reactivation and remaining rides instead.
 */
package com.bravozo.base.api.models;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.room.PrimaryKey;

import com.bravozo.base.R;
import com.bravozo.base.TTPApp;
import com.bravozo.base.utils.DateUtils;
import com.bravozo.base.utils.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Ticket implements Serializable, OrderItemBaseModel {

    private static final long serialVersionUID = -825073510492636749L;

    /**
     * Room primary key, and the only field equals and hashCode look at, so two instances with the
     * same id count as the same ticket even when their other fields differ.
     */
    @PrimaryKey
    private String ticketId;
    private String ticketNo;
    private String fareType;
    private String itemName;
    private String routeName;
    private String shortRouteName;
    private String baseType;
    protected Double price;
    private String imageUrl;
    private Boolean reservationRequired;
    private String fareMediaId;
    private String fareMediaSerialNumber;
    private String confirmationText;
    private String deviceId;
    /**
     * This and the other Long dates below hold epoch seconds; each Date getter multiplies by 1000,
     * so a stored 90 becomes a Date 90,000 ms after the epoch, and null stays null.
     */
    private Long activationDate;
    private Long useByDate;
    private Long expireDate;
    private Long createDate;
    private Long cancelDate;
    private Long reactivateAfterDate;

    /**
     * Media kind code: 1 and 2 count as on a smart card, 3 as paper, and getFareMediaTypeName
     * gives a generic label for any other value or null.
     */
    private Integer fareMediaTypeId;
    private Boolean isDeleted;

    //Passes
    private Integer usageLimit;
    /**
     * Null is read as 0 by getUsesRemaining, while getActualUsesRemaining returns the raw value.
     */
    private Integer usesRemaining;

    private String ticketBackgroundColor;
    private String itemType;

    // A non-null cancel id marks the ticket as canceled
    private Long cancelId;

    //Ticket Activation Type
    private Integer ticketActivationType;

    private Integer requiredIdType;
    private List<Integer> vehicleTypeCategoryList;

    public Long orderItemId;
    public Long itemId;

    private Integer sendLimit;
    private Integer timesSent;

    /**
     * Trips the ticket covers; getUpcomingTrip picks the one nearest now, and the builders pass
     * whether there is more than one trip to the trip label.
     */
    private List<Trip> trips;
    private Duration duration;

    public Ticket() {
    }

    /**
     * Copy constructor.
     */
    public Ticket(Ticket copyTicket) {
        // Fields not assigned below, such as fare media, device id, cancel id, send counts,
        // vehicle categories, image, duration and the order ids, stay at their defaults in the
        // copy.
        isDeleted = copyTicket.isDeleted;
        reservationRequired = copyTicket.getReservationRequired();
        activationDate = copyTicket.activationDate;
        createDate = copyTicket.createDate;
        expireDate = copyTicket.expireDate;
        useByDate = copyTicket.useByDate;
        cancelDate = copyTicket.cancelDate;
        fareType = copyTicket.getFareType();
        routeName = copyTicket.getRouteName();
        shortRouteName = copyTicket.getShortRouteName();
        itemName = copyTicket.getItemName();
        ticketNo = copyTicket.getTicketNo();
        ticketId = copyTicket.getTicketId();
        ticketBackgroundColor = copyTicket.getTicketBackgroundColor();
        usageLimit = copyTicket.getUsageLimit();
        usesRemaining = copyTicket.getUsesRemaining();
        confirmationText = copyTicket.getConfirmationText();
        // The activation type is read back through the enum, so a stored code that matches no
        // constant yields null here and leaves the copy's field null.
        if (copyTicket.getTicketActivationType() != null)
        {
            ticketActivationType = copyTicket.getTicketActivationType().getValue();
        }
        requiredIdType = copyTicket.getRequiredIdType();
        baseType = copyTicket.getBaseType();
        price = copyTicket.getPrice();
        // The trips list reference is shared with the source ticket, so changes to that list show
        // in both.
        trips = copyTicket.getTrips();
        reactivateAfterDate = copyTicket.reactivateAfterDate;
    }

    /**
     * Every field not passed here stays null, so ride counts read as 0 and the dates as null
     * through their getters.
     */
    public Ticket(String ticketId, String ticketNo, String fareType, String itemName, Double price) {
        this.ticketId = ticketId;
        this.ticketNo = ticketNo;
        this.fareType = fareType;
        this.itemName = itemName;
        this.price = price;
    }

    /**
     * Leaves ticketId null; since equals compares only ticketId, all tickets built this way equal
     * one another and hash to 0.
     */
    public Ticket(String fareType, String itemName, Double price)
    {
        this.fareType = fareType;
        this.itemName = itemName;
        this.price = price;
    }

    /**
     * Dates are taken as epoch seconds, matching the conversion in the Date getters.
     */
    public Ticket(Long createDate, Long useByDate, Long expireDate, Long activationDate,
                  String fareType, String itemName, String ticketNo, String ticketId,
                  String ticketBackgroundColor) {
        this.createDate = createDate;
        this.useByDate = useByDate;
        this.expireDate = expireDate;
        this.activationDate = activationDate;
        this.fareType = fareType;
        this.itemName = itemName;
        this.ticketNo = ticketNo;
        this.ticketId = ticketId;
        this.ticketBackgroundColor = ticketBackgroundColor;
    }

    /**
     * Equality rests on ticketId alone: two null ids are equal, and a null id never equals a
     * non-null one.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Ticket)) {
            return false;
        }
        final Ticket other = (Ticket) obj;
        if (ticketId == null)
        {
            return other.ticketId == null;
        }
        else
        {
            return ticketId.equals(other.ticketId);
        }

    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null id hashes to 0, otherwise the id's own hash is used.
        return ticketId == null ? 0 : ticketId.hashCode();
    }

    public Date getActivationDate() {
        if (activationDate != null)
        {
            // activationDate is a Long, so the seconds-to-milliseconds multiply is done in long
            // arithmetic.
            return new Date(activationDate * 1000);
        }
        else
        {
            return null;
        }
    }

    /**
     * Raw epoch seconds, possibly null, with no conversion.
     */
    public Long getActivationDateEpoch() {
        return activationDate;
    }

    /**
     * Unlike getUsageLimit, returns null as-is instead of 0.
     */
    public Integer getActualUsageLimit() {
        return usageLimit;
    }

    public Integer getActualUsesRemaining() {
        return usesRemaining;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Duration getDuration() {
        return duration;
    }

    public Date getCancelDate() {
        if (cancelDate != null)
        {
            return new Date(cancelDate * 1000);
        }
        else
        {
            return null;
        }
    }

    public Long getCancelDateEpoch() {
        return cancelDate;
    }

    public Long getCancelId() {
        return cancelId;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public Date getCreateDate() {
        if (createDate != null)
        {
            return new Date(createDate * 1000);
        }
        else
        {
            return null;
        }
    }

    public Long getCreateDateEpoch() {
        return createDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getExpireDate() {
        if (expireDate != null) {
            return new Date(expireDate * 1000);
        }
        else
        {
            return null;
        }
    }

    public Long getExpireDateEpoch() {
        return expireDate;
    }

    public String getFareMediaId() {
        return fareMediaId;
    }

    public String getFareMediaSerialNumber() {
        return fareMediaSerialNumber;
    }

    public Integer getFareMediaTypeId() {
        return fareMediaTypeId;
    }

    /**
     * Maps the media code to a fixed English label, e.g. 2 gives "Smart Ticket" while 7 or null
     * gives "Fare Media".
     */
    public String getFareMediaTypeName() {
        if (fareMediaTypeId == null)
        {
            return "Fare Media";
        }
        switch (fareMediaTypeId)
        {
            case 1:
                return "Smart Card";
            case 2:
                return "Smart Ticket";
            case 3:
                return "Paper Ticket";
            default:
                return "Fare Media";
        }
    }

    public String getFareType() {
        return fareType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getItemId()
    {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public Double getPrice()
    {
        return price;
    }

    public Date getReactivateAfterDate() {
        if (reactivateAfterDate != null)
        {
            return new Date(reactivateAfterDate * 1000);
        }
        else
        {
            return null;
        }
    }

    /**
     * Raw epoch seconds backing getReactivateAfterDate.
     */
    public Long getReactivationAfterDateEpoch() {
        return reactivateAfterDate;
    }

    public Integer getRequiredIdType() {
        return requiredIdType;
    }

    public Boolean getReservationRequired() {
        return reservationRequired;
    }

    public String getRouteName() {
        return routeName;
    }

    public Integer getSendLimit() {
        return sendLimit;
    }

    public String getShortRouteName() {
        return shortRouteName;
    }

    /**
     * Converts the stored code through fromInt, so 1 to 3 give USER, VALIDATOR or SCAN and any
     * other code gives null.
     */
    public TICKET_ACTIVATION_TYPE getTicketActivationType() {
        if (ticketActivationType == null)
        {
            return null;
        }
        else
        {
            return TICKET_ACTIVATION_TYPE.fromInt(ticketActivationType);
        }
    }

    public String getTicketBackgroundColor() {
        return ticketBackgroundColor;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    /**
     * Main state rule used by all three description builders and isTicketUsed; the order of the
     * checks decides which state wins.
     */
    public TICKET_STATE getTicketState() {
        // Cancellation is tested first, so a canceled ticket reports CANCELED even when it is also
        // activated or past its expiry.
        if (getCancelDate() != null || cancelId != null) {
            return TICKET_STATE.CANCELED;
        }

        // An unactivated ticket is EXPIRED only when its nearest trip lies in the past; with no
        // trips, or no dated trip, it stays INACTIVE.
        if (getActivationDate() == null) {
            Trip upcomingTrip = null;
            if (getTrips() != null && getTrips().size() > 0)
            {
                upcomingTrip = getUpcomingTrip();
            }
            if (upcomingTrip != null && upcomingTrip.getTripDateDate().before(new Date()))
            {
                return TICKET_STATE.EXPIRED;
            }
            else
            {
                return TICKET_STATE.INACTIVE;
            }
        } else {
            // An activated ticket with no expiry date stays ACTIVE under this rule.
            if (getExpireDate() == null)
            {
                return TICKET_STATE.ACTIVE;
            }

            Date currentDate = new Date();

            // Expiry must be strictly after now to stay ACTIVE; an expiry equal to the current
            // millisecond already counts as EXPIRED.
            if (getExpireDate().compareTo(currentDate) > 0) {
                return TICKET_STATE.ACTIVE;
            } else {
                return TICKET_STATE.EXPIRED;
            }
        }
    }

    /**
     * Builds the status text for the current state by choosing one string resource per case and
     * filling it with a date formatted by a fixed pattern; the result is empty when no case
     * applies.
     */
    public String getTicketStateDescription() {
        String ticketStateDescription = "";

        Trip nextTrip = null;
        // nextTrip is only read in the INACTIVE branch; the guard keeps getUpcomingTrip from being
        // called on a missing or empty list.
        if (getTrips() != null && getTrips().size() > 0)
        {
            nextTrip = getUpcomingTrip();
        }
        if (getTicketState() == TICKET_STATE.CANCELED)
        {
            ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.canceled_on_args), DateUtils.GetFormattedDate(getCancelDate(), "MMM d, yyyy"));
        }
        else if (getTicketState() == TICKET_STATE.ACTIVE)
        {
            // A limit above 1 marks a multi-ride pass: getQuantityString picks the plural form for
            // the remaining count and fills it with that same count, then the nearest trip's label
            // is appended on a new line when trips exist.
            if (getUsageLimit() > 1)
            {
                ticketStateDescription = TTPApp.getContext().getResources().getQuantityString(R.plurals.num_rides_remaining, getUsesRemaining(), getUsesRemaining());
                if (getTrips() != null && getTrips().size() > 0)
                {
                    Trip upcomingTripTest = getUpcomingTrip();
                    if (upcomingTripTest != null)
                    {
                        ticketStateDescription += String.format("\r\n%s", upcomingTripTest.getFormattedTripLabel(getTrips().size() > 1));
                    }
                }
            }
            else if (getExpireDate() != null && getActivationDate() != null)
            {
                //check the difference between expire date and activationdate, if it's a one day pass than show "valid on" date
                if (DateUtils.daysAfterDates(getExpireDate(), getActivationDate()) == 0)
                {
                    ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.valid_on_new_line_args), DateUtils.GetFormattedDate(getActivationDate(), "MMM d, yyyy"));
                }
                else
                {
                    // A pass spanning one or more days shows its expiry with the time of day,
                    // while the same-day case above shows only the activation date.
                    ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.valid_until_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), "MMM d, yyyy, h:mm a"));
                }
            }
            else if (getExpireDate() != null)
            {
                ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.valid_until_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), "MMM d, yyyy, h:mm a"));
            }
            else if (getTrips() != null && getTrips().size() > 0)
            {
                // With no expiry but with trips, a label appears only when the nearest trip is
                // already past; otherwise the text stays empty.
                Trip upcomingTripTest = getUpcomingTrip();
                if (upcomingTripTest != null && upcomingTripTest.getTripDateDate().before(new Date()))
                {
                    ticketStateDescription = upcomingTripTest.getFormattedTripLabel( getTrips().size() > 1 );
                }
            }
            else
            {
                // Reached for an activated ticket with neither an expiry date nor trips; shows the
                // activation date and time.
                ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.valid_on_new_line_args), DateUtils.GetFormattedDate(getActivationDate(), "MMM d, yyyy, h:mm a"));
            }
        }
        else if (getTicketState() == TICKET_STATE.INACTIVE && nextTrip != null)
        {
            // An inactive ticket without trips skips this branch and falls through to the use-by
            // branch at the end.
            ticketStateDescription = nextTrip.getFormattedTripLabel( getTrips().size() > 1 );
        }
        else if (getTicketState() == TICKET_STATE.EXPIRED)
        {
            // Expired multi-ride passes still show their remaining count, while single-use tickets
            // show the expiry time as the time of use.
            if (getUsageLimit() > 1)
            {
                ticketStateDescription = TTPApp.getContext().getResources().getQuantityString(R.plurals.num_rides_remaining, getUsesRemaining(), getUsesRemaining());
            }
            else
            {
                ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.used_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), "MMM d, yyyy, h:mm a"));
            }
        }
        else
        {
            // Covers INACTIVE tickets without trips; text is set only when a use-by date exists.
            if (this.getUseByDate() != null)
            {
                ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.use_by_new_line_args), DateUtils.GetFormattedDate(this.getUseByDate(), "MMM d, yyyy"));
            }
        }

        return ticketStateDescription;
    }

    /**
     * Displays the current ticket status, prefixed with the price for active tickets
     * and for expired multi-ride tickets.
     */
    public String getTicketStateDescriptionDisplay() {
        // Follows the same branch order as getTicketStateDescription, but swaps in valid_on_args
        // and used_args for the new-line strings and formats times with a pattern that places the
        // word at between date and time.
        String ticketStateDescription = "";

        Trip nextTrip = null;
        if (getTrips() != null && getTrips().size() > 0)
        {
            nextTrip = getUpcomingTrip();
        }
        if (getTicketState() == TICKET_STATE.CANCELED)
        {
            ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.canceled_on_args), DateUtils.GetFormattedDate(getCancelDate(), "MMM d, yyyy"));
        }
        else if (getTicketState() == TICKET_STATE.ACTIVE)
        {
            if (getUsageLimit() > 1)
            {
                ticketStateDescription = Utils.formatCurrency(price) + "\n";
                ticketStateDescription += TTPApp.getContext().getResources().getQuantityString(R.plurals.num_rides_remaining, getUsesRemaining(), getUsesRemaining());
                if (getTrips() != null && getTrips().size() > 0)
                {
                    Trip upcomingTripTest = getUpcomingTrip();
                    if (upcomingTripTest != null)
                    {
                        ticketStateDescription += String.format("\r\n%s", upcomingTripTest.getFormattedTripLabel(getTrips().size() > 1));
                    }
                }
            }
            else if (getExpireDate() != null && getActivationDate() != null)
            {
                //check the difference between expire date and activationdate, if it's a one day pass than show "valid on" date
                long daysBetweenDates = DateUtils.daysAfterDates(getExpireDate(), getActivationDate());
                if (daysBetweenDates == 0)
                {
                    ticketStateDescription = Utils.formatCurrency(price) + "\n" + String.format(TTPApp.getContext().getString(R.string.valid_on_args), DateUtils.GetFormattedDate(getActivationDate(), "MMM d, yyyy"));
                }
                else
                {
                    ticketStateDescription = Utils.formatCurrency(price) + "\n" + String.format(TTPApp.getContext().getString(R.string.valid_until_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), "MMM d, yyyy 'at' h:mm a"));
                }
            }
            else if (getExpireDate() != null)
            {
                ticketStateDescription = Utils.formatCurrency(price) + "\n" + String.format(TTPApp.getContext().getString(R.string.valid_until_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), "MMM d, yyyy 'at' h:mm a"));
            }
            else if (getTrips() != null && getTrips().size() > 0)
            {
                // Unlike the other ACTIVE branches here, the trip label is shown without a price.
                Trip upcomingTripTest = getUpcomingTrip();
                if (upcomingTripTest != null && upcomingTripTest.getTripDateDate().before(new Date()))
                {
                    ticketStateDescription = upcomingTripTest.getFormattedTripLabel( getTrips().size() > 1 );
                }
            }
            else
            {
                ticketStateDescription = Utils.formatCurrency(price) + "\n" + String.format(TTPApp.getContext().getString(R.string.valid_on_args), DateUtils.GetFormattedDate(getActivationDate(), "MMM d, yyyy 'at' h:mm a"));
            }
        }
        else if (getTicketState() == TICKET_STATE.INACTIVE && nextTrip != null)
        {
            ticketStateDescription = nextTrip.getFormattedTripLabel( getTrips().size() > 1 );
        }
        else if (getTicketState() == TICKET_STATE.EXPIRED)
        {
            if (getUsageLimit() > 1)
            {
                ticketStateDescription = Utils.formatCurrency(price) + "\n" + TTPApp.getContext().getResources().getQuantityString(R.plurals.num_rides_remaining, getUsesRemaining(), getUsesRemaining());
            }
            else
            {
                // Single-use expired text carries no price, unlike the multi-ride case above.
                ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.used_args), DateUtils.GetFormattedDate(getExpireDate(), "MMM d, yyyy 'at' h:mm a"));
            }
        }
        else
        {
            if (this.getUseByDate() != null)
            {
                ticketStateDescription = String.format(TTPApp.getContext().getString(R.string.use_by_new_line_args), DateUtils.GetFormattedDate(this.getUseByDate(), "MMM d, yyyy"));
            }
        }

        return ticketStateDescription;
    }

    /**
     * Variant driven by a caller pattern; it shows no trip labels or prices, and CANCELED and
     * INACTIVE tickets both fall to the use-by branch. dateFormat must be non-null.
     */
    public String getTicketStateDescription(String dateFormat) {
        TICKET_STATE state = getTicketState();
        if (state == TICKET_STATE.ACTIVE)
        {
            if (getUsageLimit() > 1)
            {
                return TTPApp.getContext().getResources().getQuantityString(R.plurals.num_rides_remaining, getUsesRemaining(), getUsesRemaining());
            }
            else if (getExpireDate() != null && getActivationDate() != null)
            {
                //check the difference between expire date and activationdate, if it's a one day pass than show "valid on" date
                long daysBetweenDates = DateUtils.daysAfterDates(getExpireDate(), getActivationDate());
                if (daysBetweenDates == 0)
                {
                    // Cuts the pattern right after its last 'y', so "MMM d, yyyy h:mm a" becomes
                    // "MMM d, yyyy" and the same-day case shows the date without a time.
                    return String.format(TTPApp.getContext().getString(R.string.valid_on_new_line_args), DateUtils.GetFormattedDate(getActivationDate(), dateFormat.substring(0, dateFormat.lastIndexOf("y") + 1)));
                }
                else
                {
                    return String.format(TTPApp.getContext().getString(R.string.valid_until_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), dateFormat));
                }
            }
            else if (getExpireDate() != null)
            {
                return String.format(TTPApp.getContext().getString(R.string.valid_until_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), dateFormat));
            }
            else
            {
                return String.format(TTPApp.getContext().getString(R.string.valid_on_new_line_args), DateUtils.GetFormattedDate(getActivationDate(), dateFormat.substring(0, dateFormat.lastIndexOf("y") + 1)));
            }
        }
        else if (state == TICKET_STATE.EXPIRED)
        {
            // Here every EXPIRED ticket, multi-ride passes included, gets the used text.
            return String.format(TTPApp.getContext().getString(R.string.used_new_line_args), DateUtils.GetFormattedDate(getExpireDate(), dateFormat));
        }
        else
        {
            if (getUseByDate() != null)
            {
                // Uses the first-caps use-by string, unlike the other two builders.
                return String.format(TTPApp.getContext().getString(R.string.use_by_new_line_args_first_caps), DateUtils.GetFormattedDate(getUseByDate(), dateFormat));
            }
        }

        // Returned for a ticket that is neither active nor expired and has no use-by date.
        return "";
    }

    /**
     * Separate state rule that never yields CANCELED; it tests, in order, expiry passed, use-by
     * passed, not activated, reactivation time passed, then the ride counts.
     */
    public TICKET_STATE getTicketStateMATA() {
        Date currentDate = new Date();

        if (getExpireDate() != null && getExpireDate().compareTo(currentDate) < 0) {
            return TICKET_STATE.EXPIRED;
        }
        if (getUseByDate() != null && getUseByDate().compareTo(currentDate) < 0) {
            return TICKET_STATE.EXPIRED;
        }
        if (getActivationDate() != null) {
            // A reactivate-after time already in the past returns INACTIVE before the ride counts
            // are examined.
            if (getReactivateAfterDate() != null && getReactivateAfterDate().compareTo(currentDate) < 0) {
                return TICKET_STATE.INACTIVE;
            } else {
                // A null limit reads as 0 through getUsageLimit and so gives INACTIVE; e.g. limit
                // 5 with 0 uses left is INACTIVE, while limit 1 is ACTIVE whatever its remaining
                // count.
                if (getUsageLimit() == 0) {
                    return TICKET_STATE.INACTIVE;
                } else if (getUsageLimit() > 1 && getUsesRemaining() < 1) {
                    return TICKET_STATE.INACTIVE;
                } else {
                    return TICKET_STATE.ACTIVE;
                }
            }
        } else {
            return TICKET_STATE.INACTIVE;
        }


    }

    /**
     * Null means never sent and is reported as 0.
     */
    public Integer getTimesSent() {
        if (timesSent == null)
        {
            return 0;
        }
        else
        {
            return timesSent;
        }
    }

    public List<Trip> getTrips() {
        return trips;
    }

    @Nullable
    public Trip getUpcomingTrip() {
        // Guards the static helper, which iterates the list directly and so needs a non-null list.
        if (trips == null || trips.size() == 0)
        {
            return null;
        }
        return getUpcomingTrip(trips);
    }

    /**
     * Null reads as 0, which the builders' greater-than-1 tests treat as a single-use ticket.
     */
    public Integer getUsageLimit() {
        if (usageLimit == null)
        {
            return 0;
        }
        else
        {
            return usageLimit;
        }
    }

    public Date getUseByDate() {
        if (useByDate != null) {
            return new Date(useByDate * 1000);
        }
        else
        {
            return null;
        }
    }

    public Long getUseByDateEpoch() {
        return useByDate;
    }

    public Integer getUsesRemaining() {
        if (usesRemaining == null)
        {
            return 0;
        }
        return usesRemaining;
    }

    public List<Integer> getVehicleTypeCategoryList() {
        return vehicleTypeCategoryList;
    }

    public boolean isOnSmartCard() {
        // The null check comes first because the Integer is unboxed in the comparisons that
        // follow.
        return fareMediaTypeId != null && (fareMediaTypeId == 1 || fareMediaTypeId == 2);
    }

    public boolean isPaperReprintAllowed() {
        // Reprint is allowed only when the ticket is bound to neither a device nor fare media;
        // TextUtils.isEmpty treats null and empty alike.
        return (TextUtils.isEmpty(getDeviceId()) && TextUtils.isEmpty(getFareMediaId()));
    }

    public boolean isPaperTicket() {
        return fareMediaTypeId != null && fareMediaTypeId == 3;
    }

    public boolean isTicketUsed() {
        // Needs both EXPIRED and zero remaining uses; a null count reads as 0, so an expired
        // ticket with no count qualifies.
        return getTicketState() == Ticket.TICKET_STATE.EXPIRED && getUsesRemaining() == 0;
    }

    public void setActivationDate(Long activationDate) {
        this.activationDate = activationDate;
    }

    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    public void setFareMediaId(String fareMediaId) {
        this.fareMediaId = fareMediaId;
    }

    public void setFareMediaSerialNumber(String fareMediaSerialNumber) {
        this.fareMediaSerialNumber = fareMediaSerialNumber;
    }

    public void setFareMediaTypeId(Integer fareMediaTypeId) {
        this.fareMediaTypeId = fareMediaTypeId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setReactivateAfterDate(Long reactivateAfterDate) {
        this.reactivateAfterDate = reactivateAfterDate;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setShortRouteName(String shortRouteName) {
        this.shortRouteName = shortRouteName;
    }

    public void setUsageLimit(Integer usageLimit) {
        this.usageLimit = usageLimit;
    }

    public void setUseByDate(Long useByDate) {
        this.useByDate = useByDate;
    }

    public void setUsesRemaining(Integer usesRemaining) {
        this.usesRemaining = usesRemaining;
    }

    public void setVehicleTypeCategoryList(List<Integer> vehicleTypeCategoryList) {
        this.vehicleTypeCategoryList = vehicleTypeCategoryList;
    }

    /**
     * Activation channel codes, stored as plain ints in ticketActivationType and converted on
     * read.
     */
    public enum TICKET_ACTIVATION_TYPE {
        USER(1),
        VALIDATOR(2),
        SCAN(3);

        private int _value;

        TICKET_ACTIVATION_TYPE(int Value) {
            this._value = Value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Linear scan over the constants; a code with no match returns null instead of throwing.
         */
        public static TICKET_ACTIVATION_TYPE fromInt(int i) {
            for (TICKET_ACTIVATION_TYPE b : TICKET_ACTIVATION_TYPE.values()) {
                if (b.getValue() == i) { return b; }
            }
            return null;
        }
    }

    //Enums
    public enum TICKET_STATE {
        /**
         * Values produced by getTicketState and getTicketStateMATA; only getTicketState returns
         * CANCELED.
         */
        ACTIVE,
        EXPIRED,
        INACTIVE,
        CANCELED
    }

    /**
     * Reports the list view type for order items required by OrderItemBaseModel.
     */
    @Override
    public int getOrderItemViewType() {
        return TTPApp.ORDER_ITEM;
    }

    /**
     * Picks the trip whose date is nearest now in either direction, so a trip one hour ago beats
     * one three hours ahead; ties keep the earlier list entry, trips with null dates are skipped,
     * and a list with no dated trips gives null.
     */
    @Nullable
    public static Trip getUpcomingTrip(List<Trip> trips) {
        Date currentDate = new Date();
        Trip upComingTrip = null;
        Long minDifference = Long.MAX_VALUE;
        for (Trip trip : trips) {
            Date tripDate = trip.getTripDateDate();
            if (tripDate != null) {
                // Distance in milliseconds, never negative, e.g. a trip two hours away in either
                // direction gives 7,200,000.
                Long difference = Math.abs(tripDate.getTime() - currentDate.getTime());
                if (difference < minDifference && difference > -1800) {
                    minDifference = difference;
                    upComingTrip = trip;
                }
            }
        }

        return upComingTrip;
    }
}
