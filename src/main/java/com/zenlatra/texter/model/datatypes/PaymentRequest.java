/*
 * Holds one payout request and converts it to and from JSON. A request is built either from
 * values, starting in the Request status with the current time when no dates are given, or from a
 * JSON object read in one of two date layouts chosen by the cmTimezone flag. Every constructor
 * ends in calculateExpectedPayoutDate, which gives a pending request a Thursday 09:45 payout date
 * unless one was already read from JSON. getJSON writes either a short API form with the request
 * date in the Constant.TIME_ZONE_CM zone, or a full form in the date layout fillDataWithJson reads
 * when cmTimezone is false.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.PaymentStatus;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest extends JsonStorageClass {

    private Integer ID;
    private String Recipient;
    private Date RequestDate;
    private double Amount;
    private PaymentType TypeOfPayment;
    private String AccountIdentifier;
    private Date PaidDate;
    /**
     * Text form of the status. Constructors given a PaymentStatus derive it with
     * convertPaymentStatusToString, while JSON input sets it and StatusCode separately, so the two
     * can disagree.
     */
    private String Status;
    private PaymentStatus StatusCode;
    /**
     * Set by calculateExpectedPayoutDate or read from JSON when cmTimezone is false; otherwise it
     * stays null.
     */
    private Date ExpectedPayoutDate;
    private String FailedReason;

    public boolean showExtraButton;

    /**
     * Delegates to the five-argument constructor with no ID or recipient, so the request is dated
     * now and starts in the Request status.
     */
    public PaymentRequest(double amount, PaymentType paymentType, String accountIdentifier) {
        this(null, null, amount, paymentType, accountIdentifier);
    }

    public PaymentRequest(JSONObject jsonObject, Boolean cmTimezone) {
        fillDataWithJson(jsonObject, cmTimezone);

        // Runs after parsing so that a date already read from JSON is kept, because the
        // calculation skips when ExpectedPayoutDate is set; the cmTimezone path never reads that
        // key.
        calculateExpectedPayoutDate();
    }

    public PaymentRequest(Integer id, String recipient, double amount, PaymentStatus paymentStatus, Date requestDate, Date paidDate, PaymentType paymentType, String accountIdentifier, String failedReason) {
        this.ID = id;
        this.Recipient = recipient;
        this.Amount = amount;
        this.StatusCode = paymentStatus;
        this.Status = convertPaymentStatusToString(paymentStatus);
        this.RequestDate = requestDate;
        this.PaidDate = paidDate;
        this.TypeOfPayment = paymentType;
        this.AccountIdentifier = accountIdentifier;
        this.FailedReason = failedReason;

        calculateExpectedPayoutDate();
    }

    public PaymentRequest(Integer id, String recipient, double amount, PaymentType paymentType, String accountIdentifier) {
        this.ID = id;
        this.Recipient = recipient;
        this.RequestDate = Calendar.getInstance().getTime();
        this.Amount = amount;
        this.TypeOfPayment = paymentType;
        this.AccountIdentifier = accountIdentifier;
        this.StatusCode = PaymentStatus.Request;
        this.Status = convertPaymentStatusToString(this.StatusCode);
        this.PaidDate = null;
        this.FailedReason = null;

        calculateExpectedPayoutDate();
    }

    /**
     * Only pending, non-Unicef requests with a request date and no payout date get one. Calendar
     * numbers days from Sunday = 1 to Saturday = 7, so 5 - day is the distance to Thursday: Monday
     * (2) adds 3 days, Friday (6) gives -1 and takes the 12 - 6 = 6 branch to the next Thursday,
     * and Thursday checks the 09:45:00 cut-off to add 0 or 7.
     */
    private void calculateExpectedPayoutDate() {
        if (RequestDate != null && ExpectedPayoutDate == null && StatusCode == PaymentStatus.Request && TypeOfPayment != PaymentType.Unicef) {
            int addDays = 7;
            Calendar c = Calendar.getInstance();
            c.setTime(RequestDate);

            int day = c.get(Calendar.DAY_OF_WEEK);

            int toThursday = 5 - day;
            if (toThursday < 0) {
                addDays = 12 - day;     // Next Thursday if requested after Thursday
            } else if (toThursday == 0) {
                // The cut-off is 09:45:00 on the request's own day, with the Constant.TIME_ZONE_CM
                // zone applied before the time is read; the day of week above comes from the
                // default zone.
                Calendar limit = Calendar.getInstance();
                limit.setTime(RequestDate);
                limit.set(Calendar.HOUR_OF_DAY, 9);
                limit.set(Calendar.MINUTE, 45);
                limit.set(Calendar.SECOND, 0);
                limit.setTimeZone(Constant.TIME_ZONE_CM);

                if (RequestDate.after(limit.getTime())) {
                    addDays = 7;    // If requested after cut-off on Thursday next Thursday
                } else {
                    addDays = 0;    // If requested before cut-off on Thursday this Thursday
                }
            } else {
                addDays = toThursday;
            }

            c.add(Calendar.DATE, addDays);

            // The payout time is pinned to 09:45:00, matching the Thursday cut-off, with the same
            // zone switch as the limit.
            c.set(Calendar.HOUR_OF_DAY, 9);
            c.set(Calendar.MINUTE, 45);
            c.set(Calendar.SECOND, 0);
            c.setTimeZone(Constant.TIME_ZONE_CM);

            ExpectedPayoutDate = c.getTime();
        }
    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss.SSS in the Constant.TIME_ZONE_CM zone for the API form of
     * getJSON; it expects a non-null date.
     */
    private String convertDateToCMTimezone(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        formatter.setTimeZone(Constant.TIME_ZONE_CM);
        return formatter.format(date);
    }

    /**
     * Paid is the one status whose text differs from its constant name: it becomes "Success", the
     * inverse of convertStringToPaymentStatus. A null or unlisted status gives null.
     */
    private String convertPaymentStatusToString(PaymentStatus paymentStatus) {
        if (paymentStatus == null) {
            return null;
        } else {
            switch (paymentStatus) {
                case Request:
                    return "Request";
                case Canceled:
                    return "Canceled";
                case Failed:
                    return "Failed";
                case Unclaimed:
                    return "Unclaimed";
                case Processing:
                    return "Processing";
                case Paid:
                    return "Success";
                default:
                    return null;
            }
        }
    }

    /**
     * Maps the text back to the enum, "Success" giving Paid; any other text gives null.
     */
    private PaymentStatus convertStringToPaymentStatus(String status) {
        switch (status) {
            case "Request":
                return PaymentStatus.Request;
            case "Canceled":
                return PaymentStatus.Canceled;
            case "Failed":
                return PaymentStatus.Failed;
            case "Unclaimed":
                return PaymentStatus.Unclaimed;
            case "Processing":
                return PaymentStatus.Processing;
            case "Success":
                return PaymentStatus.Paid;
            default:
                return null;
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss, with a T or a space between date and time, as a time in the
     * Constant.TIME_ZONE_CM zone. SimpleDateFormat.parse ignores text after the pattern, so
     * trailing fractional seconds are dropped rather than rejected. An unparseable string prints
     * the stack trace and yields null.
     */
    private Date getDateFromCMTimezone(String dateString) {
        dateString = dateString.replace('T', ' ');

        Date date = null;

        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(Constant.TIME_ZONE_CM);
            date = formatter.parse(dateString);

            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
            date = formatter.parse(formatter.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return date;
    }

    /**
     * Every key is optional: isNull is true for a missing key and for a JSON null, and the field
     * then becomes null, or 0 for Amount. StatusCode prefers the numeric key and falls back to the
     * Status text. Any exception is only logged, so fields assigned before the failure keep their
     * new values and the rest keep their old ones.
     */
    @Override
    protected void fillDataWithJson(JSONObject jsonObject, Boolean cmTimezone) {
        try {
            ID = jsonObject.isNull("ID") ? null : jsonObject.getInt("ID");
            Recipient = jsonObject.isNull("Recipient") ? null : jsonObject.getString("Recipient");
            Status = jsonObject.isNull("Status") ? null : jsonObject.getString("Status");
            Amount = jsonObject.isNull("Amount") ? 0 : jsonObject.getDouble("Amount");
            TypeOfPayment = jsonObject.isNull("PaymentType") ? null : PaymentType.getPaymentType(jsonObject.getString("PaymentType"));
            AccountIdentifier = jsonObject.isNull("AccountIdentifier") ? null : jsonObject.getString("AccountIdentifier");
            StatusCode = jsonObject.isNull("StatusCode") ? convertStringToPaymentStatus(Status) : PaymentStatus.getPaymentStatus(jsonObject.getInt("StatusCode"));
            FailedReason = jsonObject.isNull("FailedReason") ? null : jsonObject.getString("FailedReason");

            // With cmTimezone, ExpectedPayoutDate is not read, so the constructor computes it.
            // Otherwise all three dates use the dd/MM/yyyy HH:mm:ss.SSS layout that getJSON(false)
            // writes, parsed in the default zone.
            if (cmTimezone) {
                if (!jsonObject.isNull("RequestDate")) {
                    RequestDate = getDateFromCMTimezone(jsonObject.getString("RequestDate"));
                } else {
                    RequestDate = null;
                }

                if (!jsonObject.isNull("PaidDate")) {
                    PaidDate = getDateFromCMTimezone(jsonObject.getString("PaidDate"));
                } else {
                    PaidDate = null;
                }
            } else {
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                RequestDate = jsonObject.isNull("RequestDate") ? null : formatter.parse(jsonObject.getString("RequestDate"));
                PaidDate = jsonObject.isNull("PaidDate") ? null : formatter.parse(jsonObject.getString("PaidDate"));
                ExpectedPayoutDate = jsonObject.isNull("ExpectedPayoutDate") ? null : formatter.parse(jsonObject.getString("ExpectedPayoutDate"));
            }
        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Error filling PaymentRequest from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithArray(JSONArray jsonArray, Boolean forApi) {
    }

    public String getAccountIdentifier() {
        return AccountIdentifier;
    }

    public double getAmount() {
        return Amount;
    }

    public Date getExpectedPayoutDate() {
        return ExpectedPayoutDate;
    }

    public String getFailedReason() {
        return FailedReason;
    }

    public Integer getID() {
        return ID;
    }

    @Override
    public JSONArray getArray(Boolean forApi) {
        return null;
    }

    /**
     * The non-API form carries the full state for fillDataWithJson to read back with cmTimezone
     * false. org.json drops a key put with null, and the isNull checks on reading turn it back
     * into null. A JSONException is logged and the object built so far is returned.
     */
    @Override
    public JSONObject getJSON(Boolean forApi) {
        JSONObject json = new JSONObject();

        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        try {
            json.put("ID", ID);
            json.put("Recipient", Recipient);
            json.put("Amount", Amount);
            json.put("AccountIdentifier", AccountIdentifier);

            if (forApi) {
                // TypeOfPayment and RequestDate have to be non-null here, as name() and the
                // formatter are called on them directly.
                json.put("TypeOfPayment", TypeOfPayment.name());
                json.put("RequestDate", convertDateToCMTimezone(RequestDate));

            } else {
                json.put("PaymentType", TypeOfPayment);
                json.put("RequestDate", RequestDate == null ? null : formatter.format(RequestDate));
                json.put("PaidDate", PaidDate == null ? null : formatter.format(PaidDate));
                json.put("ExpectedPayoutDate", ExpectedPayoutDate == null ? null : formatter.format(ExpectedPayoutDate));
                // Stored as the numeric id, which fillDataWithJson prefers over the Status text.
                json.put("StatusCode", StatusCode == null ? null : StatusCode.getId());
                json.put("Status", Status);
                json.put("FailedReason", FailedReason);
            }
        } catch (JSONException e) {
            Logger.log(this.getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }

        return json;
    }

    public Date getPaidDate() {
        return PaidDate;
    }

    public PaymentStatus getPaymentStatus() {
        return StatusCode;
    }

    public PaymentType getPaymentType() {
        return TypeOfPayment;
    }

    public String getRecipient() {
        return Recipient;
    }

    public Date getRequestDate() {
        return RequestDate;
    }

    public boolean isFailed() {
        // Checks both forms of the status, since JSON input can set StatusCode and Status
        // independently.
        return StatusCode == PaymentStatus.Failed || "Failed".equals(Status);
    }
}
