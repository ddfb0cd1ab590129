/*
 * Holds one live job as String fields, each with a plain getter and setter and no checks or
 * conversion, so amounts and counts stay text. Fields start null and stay null unless set;
 * DatabaseHandler stores such a null as SQL NULL and reads it back as null.
 */
package com.talvelia.tbms_driver;

/**
 * One live job as the live-jobs list reads it from the server and keeps it in DatabaseHandler.
 */
public class LiveJobResult {

    /**
     * Read by getJobID and stored in the job_id column, DatabaseHandler's primary key, so two jobs
     * with the same value replace each other there.
     */
    private String jobId;
    /**
     * Exposed as getJobName and setJobName; stored in the name column.
     */
    private String name;
    /**
     * Exposed as getMobileNo; stored in the mobile column, separate from telephone.
     */
    private String mobile;
    /**
     * Date and time are kept as two separate strings, in the job_date and job_time columns, the
     * same keys Completed_Jobs reads from its server reply.
     */
    private String jobDate;
    private String jobTime;
    /**
     * Exposed as getPickUpAddress; stored in the pickup column.
     */
    private String pickup;
    /**
     * Stored in via_address, separate from the three stop fields.
     */
    private String viaAddress;
    private String destination;
    private String vehicleType;
    private String paymentType;
    /**
     * Text as received, with no number parsing; stored in the fare column.
     */
    private String fare;
    private String note;
    /**
     * Exposed as getFlightno; stored in flight_no.
     */
    private String flightNo;
    private String driverId;
    private String status;
    /**
     * Kept apart from status; each has its own column, status and job_status.
     */
    private String jobStatus;
    private String caller;
    private String gratuity;
    /**
     * Exposed as getCarpark; stored in car_park.
     */
    private String carPark;
    /**
     * Stored in the wttime column.
     */
    private String wtTime;
    /**
     * Exposed as getWaitingTime; stored in wttime_val, not in wttime.
     */
    private String waitingTime;
    private String meter;
    private String extras;
    private String luggage;
    /**
     * Exposed as getNoofPeople; stored in num_of_people.
     */
    private String numOfPeople;
    private String stop1;
    private String stop2;
    private String stop3;
    private String dispatch;
    /**
     * Exposed as getTelephoneNumber; stored in the telephone column.
     */
    private String telephone;
    /**
     * This field and the next four use the column name as the field name, and their accessors put
     * get or set in front of it.
     */
    private String payment_r;
    private String commission_f;
    private String child_seat;
    private String vehicle_chair;
    private String no_of_cars;
    /**
     * Exposed as getUrgentJob; stored in urgent_job.
     */
    private String urgentJob;

    /**
     * Several accessor names differ from their field names, and DatabaseHandler calls them by
     * these names, so renaming one means changing both its put and its set there.
     */
    public String getJobID() {
        return jobId;
    }

    public void setJobID(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return name;
    }

    public void setJobName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobile;
    }

    public void setMobileNo(String mobile) {
        this.mobile = mobile;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getJobTime() {
        return jobTime;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public String getPickUpAddress() {
        return pickup;
    }

    public void setPickUpAddress(String pickup) {
        this.pickup = pickup;
    }

    public String getViaAddress() {
        return viaAddress;
    }

    public void setViaAddress(String viaAddress) {
        this.viaAddress = viaAddress;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFlightno() {
        return flightNo;
    }

    public void setFlightno(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getGratuity() {
        return gratuity;
    }

    public void setGratuity(String gratuity) {
        this.gratuity = gratuity;
    }

    public String getCarpark() {
        return carPark;
    }

    public void setCarpark(String carPark) {
        this.carPark = carPark;
    }

    public String getWtTime() {
        return wtTime;
    }

    public void setWtTime(String wtTime) {
        this.wtTime = wtTime;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }

    public String getMeter() {
        return meter;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getLuggage() {
        return luggage;
    }

    public void setLuggage(String luggage) {
        this.luggage = luggage;
    }

    public String getNoofPeople() {
        return numOfPeople;
    }

    public void setNoofPeople(String numOfPeople) {
        this.numOfPeople = numOfPeople;
    }

    public String getStop1() {
        return stop1;
    }

    public void setStop1(String stop1) {
        this.stop1 = stop1;
    }

    public String getStop2() {
        return stop2;
    }

    public void setStop2(String stop2) {
        this.stop2 = stop2;
    }

    public String getStop3() {
        return stop3;
    }

    public void setStop3(String stop3) {
        this.stop3 = stop3;
    }

    public String getDispatch() {
        return dispatch;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

    public String getTelephoneNumber() {
        return telephone;
    }

    public void setTelephoneNumber(String telephone) {
        this.telephone = telephone;
    }

    public String getPayment_r() {
        return payment_r;
    }

    public void setPayment_r(String payment_r) {
        this.payment_r = payment_r;
    }

    public String getCommission_f() {
        return commission_f;
    }

    public void setCommission_f(String commission_f) {
        this.commission_f = commission_f;
    }

    public String getChild_seat() {
        return child_seat;
    }

    public void setChild_seat(String child_seat) {
        this.child_seat = child_seat;
    }

    public String getVehicle_chair() {
        return vehicle_chair;
    }

    public void setVehicle_chair(String vehicle_chair) {
        this.vehicle_chair = vehicle_chair;
    }

    public String getNo_of_cars() {
        return no_of_cars;
    }

    public void setNo_of_cars(String no_of_cars) {
        this.no_of_cars = no_of_cars;
    }

    public String getUrgentJob() {
        return urgentJob;
    }

    public void setUrgentJob(String urgentJob) {
        this.urgentJob = urgentJob;
    }
}
