/*
 * Declares the app's Retrofit HTTP calls; every method except geoDistanceTravelled targets the
 * relative path WSv7.php, which resolves against the base URL Retrofit is built with. The server
 * picks the operation from a "type" query value. Some methods set it in the path, and the rest
 * take it as an argument that callers fill with a name from Constants, such as
 * Constants.vehicle_type. A method only builds a Call: nothing is sent until the caller executes
 * or enqueues it, and the reply body is converted into the declared response class. One call goes
 * straight to the Google Directions API.
 */
package com.talvelia.tbms_driver.network;

import com.talvelia.tbms_driver.ResponseBiddingList;
import com.talvelia.tbms_driver.ResponseUpdateLocation;
import com.talvelia.tbms_driver.activities.DriverExpenseListResponse;
import com.talvelia.tbms_driver.changes.AddBookingWebResponse;
import com.talvelia.tbms_driver.changes.CreateDriverResponse;
import com.talvelia.tbms_driver.changes.ExpireResponse;
import com.talvelia.tbms_driver.changes.MileageResponse;
import com.talvelia.tbms_driver.changes.ResonseDriverJobComplete;
import com.talvelia.tbms_driver.changes.ResponseAdioMessagesList;
import com.talvelia.tbms_driver.changes.ResponseDistanceTravelled;
import com.talvelia.tbms_driver.changes.ResponsePayment;
import com.talvelia.tbms_driver.changes.ResponsePaymentType;
import com.talvelia.tbms_driver.changes.ResponseSendVoice;
import com.talvelia.tbms_driver.changes.ResponseSingImag;
import com.talvelia.tbms_driver.changes.ResponseStipePaymentMethod;
import com.talvelia.tbms_driver.changes.ResponseToken;
import com.talvelia.tbms_driver.changes.ResponseVehicle;
import com.talvelia.tbms_driver.changes.ResponseWorldPayNonce;
import com.talvelia.tbms_driver.changes.SpinnerMessagesResponse;
import com.talvelia.tbms_driver.changes.UpdatemeterfareResoponse;
import com.talvelia.tbms_driver.changes.WebResponse;
import com.talvelia.tbms_driver.utils.PaymentButtonResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation at runtime from these annotations, and appends query
 * values in the order the method parameters are declared.
 */
public interface APIService {

    /**
     * GET form of the expense upload. Every value, including expense_attachment, travels in the
     * query string, and the caller supplies type (Constants.create_driver_expense). Retrofit
     * leaves out a query key whose argument is null.
     */
    @GET("WSv7.php")
    Call<CreateDriverResponse> create_driver_expense(
            @Query("type") String type,
            @Query("office_name") String office_name,
            @Query("driver_id") String driver_id,
            @Query("expense_name") String expense_name,
            @Query("expense_amount") String expense_amount,
            @Query("expense_date") String expense_date,
            @Query("expense_time") String expense_time,
            @Query("expense_note") String expense_note,
            @Query("expense_attachment") String expense_attachment

    );

    /**
     * Multipart form of the same operation, with type set in the path; RequestBody arguments
     * select this overload and String arguments select the GET one. Each RequestBody becomes one
     * part. The attachment's part name closes its own quotes and appends filename="png", so the
     * part's Content-Disposition header carries a file name and the server can read it as an
     * uploaded file.
     */
    @Multipart
    @POST("WSv7.php?type=create_driver_expense")
    Call<CreateDriverResponse> create_driver_expense(
            @Part("expense_name") RequestBody expense_name,
            @Part("driver_id") RequestBody driver_id,
            @Part("expense_amount") RequestBody expense_amount,
            @Part("office_name") RequestBody office_name,
            @Part("expense_date") RequestBody expense_date,
            @Part("expense_time") RequestBody expense_time,
            @Part("expense_note") RequestBody expense_note,
            @Part("expense_attachment\"; filename=\"png\" ") RequestBody expense_attachment
    );

    /**
     * Same parameters and reply type as getBiddingList, so only the type value the caller passes
     * (Constants.vehicle_mileage_price versus Constants.biddinglist) tells the two requests apart.
     */
    @GET("WSv7.php")
    Call<ResponseBiddingList> vehicle_mileage_price(
            @Query("office_name") String office_name,
            @Query("type") String type
    );
    /**
     * The type Constants offers for this call is driver_expense_list_android. Dates go out exactly
     * as the caller formats them, because no format is checked on this side.
     */
    @GET("WSv7.php")
    Call<DriverExpenseListResponse> driver_expense_list(
            @Query("type") String type,
            @Query("office_name") String office_name,
            @Query("driver_id") String driver_id,
            @Query("from_date") String from_date,
            @Query("to_date") String to_date
    );

    /**
     * Creates a booking from 37 query values, all strings, so the caller formats numbers, dates
     * and times itself; device_type takes Constants.deviceType. A null argument drops that key
     * from the URL instead of sending it empty. Addresses, notes and stops all travel inside the
     * URL.
     */
    @GET("WSv7.php")
    Call<AddBookingWebResponse> addBooking(
            @Query("type") String type,
            @Query("driver_id") String driver_id,
            @Query("device_type") String device_type,
            @Query("job_date") String job_date,
            @Query("office_name") String office_name,
            @Query("job_time") String job_time,
            @Query("vehicle_type") String vehicle_type,
            @Query("name") String name,
            @Query("mobile_no") String mobile_no,
            @Query("fare") String fare,
            @Query("pickup") String pickup,
            @Query("via_address") String via_address,
            @Query("destination") String destination,
            @Query("job_type") String job_type,
            @Query("note") String note,
            @Query("extras") String extras,
            @Query("flight_no") String flight_no,
            @Query("caller") String caller,
            @Query("gratuity") String gratuity,
            @Query("car_park") String car_park,
            @Query("wttime") String wttime,
            @Query("luggage") String luggage,
            @Query("hand_luggage") String hand_luggage,
            @Query("otherref") String otherref,
            @Query("incentive_val") String incentive_val,
            @Query("calc_value") String calc_value,
            @Query("num_of_people") String num_of_people,
            @Query("stop1") String stop1,
            @Query("stop2") String stop2,
            @Query("stop3") String stop3,
            @Query("bookingfees") String bookingfees,
            @Query("meter") String meter,
            @Query("vehicle_chair") String vehicle_chair,
            @Query("payment_r") String payment_r,
            @Query("operator_id") String operator_id,
            @Query("child_seat") String child_seat,
            @Query("DontAssign") String DontAssign
    );

/**
 * Voice upload as multipart. The file part uses the same name-and-filename header trick as the
 * expense attachment, here with filename "audio", while file_name is sent as its own text part.
 */
@Multipart
@POST("WSv7.php?type=send_voice_msg")
Call<ResponseSendVoice> uploadAdio(
  @Part("msg_text") RequestBody msg_text,

                                   @Part("driver_id") RequestBody driver_id,
                                   @Part("file_name") RequestBody file_name,
                                   @Part("office_name") RequestBody office_name,
                                   @Part("file\"; filename=\"audio\" ") RequestBody file
                                   );

    @GET("WSv7.php")
    Call<ResponseBiddingList> getBiddingList(
            @Query("office_name") String office_name,
            @Query("type") String type
    );

    /**
     * URL-encoded form POST, so sign_img and the other values travel in the request body.
     * getResonseDriverJobComplete reaches the same type with every value in the query string.
     */
    @FormUrlEncoded
    @POST("WSv7.php?type=driver_job_complete")
    Call<ResponseSingImag> signImage(
            @Field("sign_img") String sign_img,
            @Field("job_id") String job_id,
            @Field("dispatch") String dispatch,
            @Field("driver_id") String driver_id,
            @Field("office_name") String office_name
    );

    /**
     * Form-encoded WorldPay nonce request whose path type equals Constants.worldpay_payment_nonce.
     * The token and billing fields go in the body.
     */
    @FormUrlEncoded
    @POST("WSv7.php?type=worldpay_payment_nonce_andorid")
    Call<ResponseWorldPayNonce> world_pay_nonce(
            @Field("name") String name,
            @Field("amount") String amount,
            @Field("office_name") String office_name,
            @Field("currencyCode") String currencyCode,
            @Field("billingAddress") String billingAddress,
            @Field("orderDescription") String orderDescription,
            @Field("customerOrderCode") String customerOrderCode,
            @Field("token") String token
    );
    /**
     * GET overload of world_pay_nonce. It adds job_id and takes type from the caller, and Java
     * selects it over the form version because it has ten parameters.
     */
    @GET("WSv7.php")
    Call<ResponseWorldPayNonce> world_pay_nonce(
            @Query("type") String type,
            @Query("name") String name,
            @Query("amount") String amount,
            @Query("office_name") String office_name,
            @Query("currencyCode") String currencyCode,
            @Query("billingAddress") String billingAddress,
            @Query("orderDescription") String orderDescription,
            @Query("job_id") String job_id,
            @Query("customerOrderCode") String customerOrderCode,
            @Query("token") String token
    );

    /**
     * type already sits in the path, so Retrofit joins these values after it with &. A long
     * sign_img string makes the URL correspondingly long.
     */
    @GET("WSv7.php?type=driver_job_complete")
    Call<ResonseDriverJobComplete> getResonseDriverJobComplete(
            @Query("job_id") String job_id,
            @Query("driver_id") String driverId,
            @Query("office_name") String officeName,
            @Query("dispatch") String dispatch,
            @Query("sign_img") String signImage
    );

    @GET("WSv7.php")
    Call<ResponseVehicle> vehicleTypeAPI(
            @Query("type") String type,
            @Query("office_name") String office_name
    );

    @GET("WSv7.php")
    Call<SpinnerMessagesResponse> getSpinnerMessages(
            @Query("office_name") String officeName,
          @Query("type") String type
    );

    @GET("WSv7.php")
    Call<WebResponse> messages(
            @Query("type") String type,
            @Query("driver_id") String driverId,
            @Query("device_type") String deviceType,
            @Query("office_name") String officeName
    );

    /**
     * total_mileage is a string, so the distance is sent exactly as the caller formats it.
     */
    @GET("WSv7.php")
    Call<ResponseDistanceTravelled> distanceTravelled(
            @Query("type") String type,
            @Query("office_name") String officeName,
            @Query("vehicle_id") String vehicleId,
            @Query("total_mileage") String totalMileage,
            @Query("job_id") String jobId
    );

    @GET("WSv7.php")
    Call<ResponsePaymentType> paymentType(
            @Query("type") String type,
            @Query("office_name") String officeName
    );

    /**
     * The Stripe token and amount are sent as query values; the caller passes
     * Constants.stripe_payment as type.
     */
    @GET("WSv7.php")
    Call<ResponseStipePaymentMethod> stripe_payment(
            @Query("type") String type,
            @Query("job_id") String job_id,
            @Query("stripeToken") String stripeToken,
            @Query("amount") String amount,
            @Query("office_name") String officeName,
            @Query("description") String description
    );

    @GET("WSv7.php")
    Call<ResponseAdioMessagesList> voiceMessagesList(
            @Query("office_name") String office_name,
            @Query("type") String type,
            @Query("driver_id") String driver_id
    );

    @GET("WSv7.php")
    Call<ResponseToken> getAccessToken(
            @Query("type") String type,
            @Query("office_name") String office_name
    );

    @GET("WSv7.php")
    Call<ResponsePayment> payment(
            @Query("type") String type,
            @Query("office_name") String office_name,
            @Query("payment_method_nonce") String payment_method_nonce,
            @Query("amount") String amount
    );

    /**
     * getReturnLink and updateLocation share a reply type, and only updateLocation adds driver_id.
     * Coordinates are strings, so they keep only the precision the caller's formatting leaves.
     */
    @GET("WSv7.php")
    Call<ResponseUpdateLocation> getReturnLink(
            @Query("type") String type,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("office_name") String office_name
    );

    @GET("WSv7.php")
    Call<ResponseUpdateLocation> updateLocation(
            @Query("type") String type,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("driver_id") String driver_id,
            @Query("office_name") String office_name
    );

    /**
     * Reuses ResponseUpdateLocation as its reply type, so that model has to fit this reply as
     * well.
     */
    @GET("WSv7.php")
    Call<ResponseUpdateLocation> acceptDriverBidEntry(
            @Query("office_name") String office_name,
            @Query("type") String type,
            @Query("driver_id") String driver_id,
            @Query("job_id") String job_id,
            @Query("bid") String bid
    );

    /**
     * fare, extras, discount, waitcharge and wttime_val are all strings that the caller formats;
     * type is Constants.updatemeterfare.
     */
    @GET("WSv7.php")
    Call<UpdatemeterfareResoponse> updatemeterfare(
            @Query("type") String type,
            @Query("office_name") String officeName,
            @Query("job_id") String jobId,
            @Query("fare") String fare,
            @Query("extras") String extras,
            @Query("discount") String discount,
            @Query("waitcharge") String waitcharge,
            @Query("wttime_val") String wttimeVal
    );

    @GET("WSv7.php")
    Call<ExpireResponse> expireDriver(
            @Query("office_name") String office_name,
            @Query("type") String type,
            @Query("driver_id") String driver_id
    );

    /**
     * The reply maps to PaymentButtonResponse, which holds only the RESULT and DATA strings; type
     * is Constants.payments_buttons.
     */
    @GET("WSv7.php")
    Call<PaymentButtonResponse> paymentButtons(
            @Query("office_name") String office_name,
            @Query("type") String type,
            @Query("payment_received") String payment_received,
            @Query("job_id") String job_id,
            @Query("payment_method") String payment_method,
            @Query("price") String price
    );

    /**
     * Absolute URL, so Retrofit ignores the base URL here. The query values follow the trailing ?,
     * and key carries the API key supplied by the caller.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json?")
    Call<MileageResponse> geoDistanceTravelled(
            @Query("origin") String origin,
            @Query("destination") String destination,
            @Query("sensor") String sensor,
            @Query("mode") String mode,
            @Query("key") String key
    );

}
