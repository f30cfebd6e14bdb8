/*
 * Holds an approval response: an Integer SPAHREFID beside one Data record, whose customer, terms,
 * pricing, threshold, remark and status fields sit next to a list of Spaline records, each of
 * which can hold a Createdate. Every accessor only stores or returns values and references as
 * given, with no validation, parsing or copying. Many values used as numbers or flags, such as
 * lmeCopper, usdInr, qty_mtr and showLmeDetails, are kept as strings, while line prices mix
 * Integer, Float and Double. Every nested class is an inner class, so each instance is tied to,
 * and serialized along with, an enclosing SpaApprovalDataResponse.
 */
package com.norbetix.polycab.employee.Model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class SpaApprovalDataResponse implements Serializable {
    /**
     * A single Data object, not a list, and null until setData runs; getData returns this same
     * object, so changes made through it show up here.
     */
    private Data data;
    /**
     * Stored apart from Data.spahrefid, and nothing copies one into the other, so the two can
     * differ and each must be set on its own. The uppercase field name also differs from its
     * getSpahrefid and setSpahrefid accessors, so mapping by field name and mapping by accessor
     * see different names.
     */
    private Integer SPAHREFID;

    public Data getData() {
        return data;
    }

    public Integer getSpahrefid() {
        return SPAHREFID;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setSpahrefid(Integer spahrefid) {
        this.SPAHREFID = spahrefid;
    }

    /**
     * Inner class: a Data is created only through an enclosing instance (response.new Data()), and
     * serializing it also writes that enclosing response.
     */
    @Keep
    public class Data implements Serializable {
        private String approvedBy;
        /**
         * approvedDate, createDate and validTill are plain strings with no parsing or format
         * check, so comparing them as text orders them correctly only if every value uses one
         * fixed-width, most-significant-first layout.
         */
        private String approvedDate;
        private String approverRemark;
        private String approverRemarks2;
        private String approverRemarks3;
        private String approverRemarks4;
        /**
         * Snake_case fields such as this one are exposed through camelCase accessors
         * (getAuthorizationAuthority), so anything mapping by field name sees a different property
         * name than anything mapping by accessor.
         */
        private String authorization_authority;
        private String createDate;
        private String customer_name;
        private String customer_number;
        private String customer_remarks;
        /**
         * Elements are typed Object, so each entry must be type-checked before casting; the list
         * starts null, not empty.
         */
        private ArrayList<Object> deletedlines = null;
        private String delivery_period;
        private String endCustomerDocumentRef;
        private String endCustomerDocumentUrl;
        private String freight_terms;
        /**
         * latest_version and revision_in_work are separate Integers with no link or ordering
         * enforced between them, and each is null until set.
         */
        private Integer latest_version;
        /**
         * LME values and usdInr are strings, so arithmetic needs parsing first, and
         * Double.parseDouble throws NumberFormatException on text such as 1,234.5 with a grouping
         * comma.
         */
        private String lmeAluminium;
        private String lmeCopper;
        private Integer no_of_shipment_lots;
        private String office;
        private String opportunity;
        private String orderBarginType;
        /**
         * The setters apply no check that the lower threshold stays at or below the upper one, and
         * either may be null. A caller testing a quantity must null-check both before comparing:
         * with lower 100 and upper 500, a quantity of 250 falls inside and 600 does not.
         */
        private Integer orderQuantityLowerThreshold;
        private Integer orderQuantityUpperThreshold;
        private String paymentTermCode;
        private String payment_terms;
        private String reference_no;
        private String registry_id;
        private String requirementType;
        private Integer revision_in_work;
        private String shipto;
        /**
         * A string, not a boolean, so callers must compare its text; Boolean.parseBoolean turns
         * anything other than a case-insensitive true into false.
         */
        private String showLmeDetails;
        private String spaPaymentTermCode;
        private String spa_payment_terms;
        private Integer spahrefid;
        /**
         * Null until set, and getSpalines returns this same list, so adding or removing lines
         * through it changes this Data.
         */
        private ArrayList<Spaline> spalines = null;
        private String status;
        private String usdInr;
        private String validTill;
        private String vertical;

        public String getApprovedBy() {
            return approvedBy;
        }

        public String getApprovedDate() {
            return approvedDate;
        }

        public String getApproverRemark() {
            return approverRemark;
        }

        public String getApproverRemarks2() {
            return approverRemarks2;
        }

        public String getApproverRemarks3() {
            return approverRemarks3;
        }

        public String getApproverRemarks4() {
            return approverRemarks4;
        }

        public String getAuthorizationAuthority() {
            return authorization_authority;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getCustomerName() {
            return customer_name;
        }

        public String getCustomerNumber() {
            return customer_number;
        }

        public String getCustomerRemarks() {
            return customer_remarks;
        }

        public ArrayList<Object> getDeletedlines() {
            return deletedlines;
        }

        public String getDeliveryPeriod() {
            return delivery_period;
        }

        public String getEndCustomerDocumentRef() {
            return endCustomerDocumentRef;
        }

        public String getEndCustomerDocumentUrl() {
            return endCustomerDocumentUrl;
        }

        public String getFreightTerms() {
            return freight_terms;
        }

        public Integer getLatestVersion() {
            return latest_version;
        }

        public String getLmeAluminium() {
            return lmeAluminium;
        }

        public String getLmeCopper() {
            return lmeCopper;
        }

        public Integer getNoOfShipmentLots() {
            return no_of_shipment_lots;
        }

        public String getOffice() {
            return office;
        }

        public String getOpportunity() {
            return opportunity;
        }

        public String getOrderBarginType() {
            return orderBarginType;
        }

        public Integer getOrderQuantityLowerThreshold() {
            return orderQuantityLowerThreshold;
        }

        public Integer getOrderQuantityUpperThreshold() {
            return orderQuantityUpperThreshold;
        }

        public String getPaymentTermCode() {
            return paymentTermCode;
        }

        public String getPaymentTerms() {
            return payment_terms;
        }

        public String getReferenceNo() {
            return reference_no;
        }

        public String getRegistryId() {
            return registry_id;
        }

        public String getRequirementType() {
            return requirementType;
        }

        public Integer getRevisionInWork() {
            return revision_in_work;
        }

        public String getShipto() {
            return shipto;
        }

        public String getShowLmeDetails() {
            return showLmeDetails;
        }

        public String getSpaPaymentTermCode() {
            return spaPaymentTermCode;
        }

        public String getSpaPaymentTerms() {
            return spa_payment_terms;
        }

        /**
         * Returns this Data's own spahrefid, not the outer SPAHREFID returned by the response's
         * getSpahrefid.
         */
        public Integer getSpahrefid() {
            return spahrefid;
        }

        public ArrayList<Spaline> getSpalines() {
            return spalines;
        }

        public String getStatus() {
            return status;
        }

        public String getUsdInr() {
            return usdInr;
        }

        public String getValidTill() {
            return validTill;
        }

        public String getVertical() {
            return vertical;
        }

        public void setApprovedBy(String approvedBy) {
            this.approvedBy = approvedBy;
        }

        public void setApprovedDate(String approvedDate) {
            this.approvedDate = approvedDate;
        }

        public void setApproverRemark(String approverRemark) {
            this.approverRemark = approverRemark;
        }

        public void setApproverRemarks2(String approverRemarks2) {
            this.approverRemarks2 = approverRemarks2;
        }

        public void setApproverRemarks3(String approverRemarks3) {
            this.approverRemarks3 = approverRemarks3;
        }

        public void setApproverRemarks4(String approverRemarks4) {
            this.approverRemarks4 = approverRemarks4;
        }

        public void setAuthorizationAuthority(String authorization_authority) {
            this.authorization_authority = authorization_authority;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public void setCustomerName(String customer_name) {
            this.customer_name = customer_name;
        }

        public void setCustomerNumber(String customer_number) {
            this.customer_number = customer_number;
        }

        public void setCustomerRemarks(String customer_remarks) {
            this.customer_remarks = customer_remarks;
        }

        /**
         * Replaces the list reference; the previous list is neither cleared nor merged.
         */
        public void setDeletedlines(ArrayList<Object> deletedlines) {
            this.deletedlines = deletedlines;
        }

        public void setDeliveryPeriod(String delivery_period) {
            this.delivery_period = delivery_period;
        }

        public void setEndCustomerDocumentRef(String endCustomerDocumentRef) {
            this.endCustomerDocumentRef = endCustomerDocumentRef;
        }

        public void setEndCustomerDocumentUrl(String endCustomerDocumentUrl) {
            this.endCustomerDocumentUrl = endCustomerDocumentUrl;
        }

        public void setFreightTerms(String freight_terms) {
            this.freight_terms = freight_terms;
        }

        public void setLatestVersion(Integer latest_version) {
            this.latest_version = latest_version;
        }

        public void setLmeAluminium(String lmeAluminium) {
            this.lmeAluminium = lmeAluminium;
        }

        public void setLmeCopper(String lmeCopper) {
            this.lmeCopper = lmeCopper;
        }

        public void setNoOfShipmentLots(Integer no_of_shipment_lots) {
            this.no_of_shipment_lots = no_of_shipment_lots;
        }

        public void setOffice(String office) {
            this.office = office;
        }

        public void setOpportunity(String opportunity) {
            this.opportunity = opportunity;
        }

        public void setOrderBarginType(String orderBarginType) {
            this.orderBarginType = orderBarginType;
        }

        public void setOrderQuantityLowerThreshold(Integer orderQuantityLowerThreshold) {
            this.orderQuantityLowerThreshold = orderQuantityLowerThreshold;
        }

        public void setOrderQuantityUpperThreshold(Integer orderQuantityUpperThreshold) {
            this.orderQuantityUpperThreshold = orderQuantityUpperThreshold;
        }

        public void setPaymentTermCode(String paymentTermCode) {
            this.paymentTermCode = paymentTermCode;
        }

        public void setPaymentTerms(String payment_terms) {
            this.payment_terms = payment_terms;
        }

        public void setReferenceNo(String reference_no) {
            this.reference_no = reference_no;
        }

        public void setRegistryId(String registry_id) {
            this.registry_id = registry_id;
        }

        public void setRequirementType(String requirementType) {
            this.requirementType = requirementType;
        }

        public void setRevisionInWork(Integer revision_in_work) {
            this.revision_in_work = revision_in_work;
        }

        public void setShipto(String shipto) {
            this.shipto = shipto;
        }

        public void setShowLmeDetails(String showLmeDetails) {
            this.showLmeDetails = showLmeDetails;
        }

        public void setSpaPaymentTermCode(String spaPaymentTermCode) {
            this.spaPaymentTermCode = spaPaymentTermCode;
        }

        public void setSpaPaymentTerms(String spa_payment_terms) {
            this.spa_payment_terms = spa_payment_terms;
        }

        /**
         * Sets only this Data's id; the enclosing response's SPAHREFID stays as it was.
         */
        public void setSpahrefid(Integer spahrefid) {
            this.spahrefid = spahrefid;
        }

        public void setSpalines(ArrayList<Spaline> spalines) {
            this.spalines = spalines;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUsdInr(String usdInr) {
            this.usdInr = usdInr;
        }

        public void setValidTill(String validTill) {
            this.validTill = validTill;
        }

        public void setVertical(String vertical) {
            this.vertical = vertical;
        }
    }



    /**
     * Inner class like Data: serializing one Spaline also writes its enclosing response, including
     * that response's Data and every line that Data reaches.
     */
    @Keep
    public class Spaline implements Serializable {
        private String core;
        /**
         * Typed with the private Createdate class, so code outside SpaApprovalDataResponse cannot
         * name this type and can hold what getCreatedate returns only as Object.
         */
        private Createdate createdate;
        private String field1;
        private String field2;
        /**
         * listprice and sparate are both Integer, so dividing one by the other after unboxing
         * truncates: 95 / 100 gives 0, while converting to double first gives 0.95. Unboxing a
         * null value throws NullPointerException.
         */
        private Integer listprice;
        /**
         * listpricemtr and spavalue are Float, with about seven significant digits: 1234567.89f is
         * stored as 1234567.875 and prints as 1234567.9, so amounts past about a million lose
         * their cent-level digits.
         */
        private Float listpricemtr;
        /**
         * Object-typed and holds any assigned value; check it with instanceof before casting to
         * avoid ClassCastException.
         */
        private Object modifieddate;
        private Integer posnr;
        private String primary_category;
        private String product;
        /**
         * qty_mtr and unit_mtr are strings, so quantities must be parsed before any arithmetic.
         */
        private String qty_mtr;
        private Integer revisionno;
        private String secondary_category;
        private String size;
        private Integer spalrefid;
        private Integer sparate;
        private String spatype;
        private String unit_mtr;
        /**
         * spaapproved is Double while spavalue is Float; in a mixed expression the Float is
         * widened to double and keeps its rounding error, e.g. 0.1f widens to 0.10000000149011612.
         */
        private Double spaapproved;
        /**
         * These two hold strings, unlike the numeric spavalue and spaapproved, and their
         * capitalized field names differ from the getSpaTotalValue and getSpaApprovedValue
         * accessor names.
         */
        private String SpaTotalValue;
        private String SpaApprovedValue;
        private Integer version;
        private Float spavalue;

        public String getCore() {
            return core;
        }

        public Createdate getCreatedate() {
            return createdate;
        }

        public String getField1() {
            return field1;
        }

        public String getField2() {
            return field2;
        }

        public Integer getListprice() {
            return listprice;
        }

        public Float getListpricemtr() {
            return listpricemtr;
        }

        public Object getModifieddate() {
            return modifieddate;
        }

        public Integer getPosnr() {
            return posnr;
        }

        public String getPrimaryCategory() {
            return primary_category;
        }

        public String getProduct() {
            return product;
        }

        public String getQtyMtr() {
            return qty_mtr;
        }

        public Integer getRevisionno() {
            return revisionno;
        }

        public String getSecondaryCategory() {
            return secondary_category;
        }

        public String getSize() {
            return size;
        }

        public Integer getSpalrefid() {
            return spalrefid;
        }

        public Integer getSparate() {
            return sparate;
        }

        public String getSpatype() {
            return spatype;
        }

        public String getUnitMtr() {
            return unit_mtr;
        }

        public Double getSpaapproved() {
            return spaapproved;
        }

        public Integer getVersion() {
            return version;
        }

        public Float getSpavalue() {
            return spavalue;
        }

        public void setCore(String core) {
            this.core = core;
        }

        public void setCreatedate(Createdate createdate) {
            this.createdate = createdate;
        }

        public void setField1(String field1) {
            this.field1 = field1;
        }

        public void setField2(String field2) {
            this.field2 = field2;
        }

        public void setListprice(Integer listprice) {
            this.listprice = listprice;
        }

        public void setListpricemtr(Float listpricemtr) {
            this.listpricemtr = listpricemtr;
        }

        public void setModifieddate(Object modifieddate) {
            this.modifieddate = modifieddate;
        }

        public void setPosnr(Integer posnr) {
            this.posnr = posnr;
        }

        public void setPrimaryCategory(String primary_category) {
            this.primary_category = primary_category;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public void setQtyMtr(String qty_mtr) {
            this.qty_mtr = qty_mtr;
        }

        public void setRevisionno(Integer revisionno) {
            this.revisionno = revisionno;
        }

        public void setSecondaryCategory(String secondary_category) {
            this.secondary_category = secondary_category;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSpalrefid(Integer spalrefid) {
            this.spalrefid = spalrefid;
        }

        public void setSparate(Integer sparate) {
            this.sparate = sparate;
        }

        public void setSpatype(String spatype) {
            this.spatype = spatype;
        }

        public void setUnitMtr(String unit_mtr) {
            this.unit_mtr = unit_mtr;
        }

        public void setSpaapproved(Double spaapproved) {
            this.spaapproved = spaapproved;
        }

        public String getSpaTotalValue() {
            return SpaTotalValue;
        }

        /**
         * The parameter differs from the field only in the case of its first letter, so the bare
         * assignment writes the field without needing this.
         */
        public void setSpaTotalValue(String spaTotalValue) {
            SpaTotalValue = spaTotalValue;
        }

        public String getSpaApprovedValue() {
            return SpaApprovedValue;
        }

        public void setSpaApprovedValue(String spaApprovedValue) {
            SpaApprovedValue = spaApprovedValue;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }

        public void setSpavalue(Float spavalue) {
            this.spavalue = spavalue;
        }
    }
    /**
     * Private inner class: only code within SpaApprovalDataResponse can name it, and each instance
     * keeps a reference to an enclosing response, which serialization writes as well.
     */
    @Keep
    private class Createdate implements Serializable {

        /**
         * The ten fields are independent: setting time does not update year, month, day or the
         * others, and setting any of those does not update time, so nothing keeps them consistent.
         */
        private Integer date;
        private Integer day;
        private Integer hours;
        private Integer minutes;
        private Integer month;
        private Integer nanos;
        private Integer seconds;
        /**
         * time is a Long while the rest are Integer, so it can hold values past Integer.MAX_VALUE
         * (2,147,483,647); narrowing it with intValue() keeps only the low 32 bits.
         */
        private Long time;
        private Integer timezoneOffset;
        private Integer year;

        public Integer getDate() {
            return date;
        }

        public void setDate(Integer date) {
            this.date = date;
        }

        public Integer getDay() {
            return day;
        }

        public void setDay(Integer day) {
            this.day = day;
        }

        public Integer getHours() {
            return hours;
        }

        public void setHours(Integer hours) {
            this.hours = hours;
        }

        public Integer getMinutes() {
            return minutes;
        }

        public void setMinutes(Integer minutes) {
            this.minutes = minutes;
        }

        public Integer getMonth() {
            return month;
        }

        public void setMonth(Integer month) {
            this.month = month;
        }

        public Integer getNanos() {
            return nanos;
        }

        public void setNanos(Integer nanos) {
            this.nanos = nanos;
        }

        public Integer getSeconds() {
            return seconds;
        }

        public void setSeconds(Integer seconds) {
            this.seconds = seconds;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public Integer getTimezoneOffset() {
            return timezoneOffset;
        }

        public void setTimezoneOffset(Integer timezoneOffset) {
            this.timezoneOffset = timezoneOffset;
        }

        public Integer getYear() {
            return year;
        }

        /**
         * Like every setter here, this stores the value with no range check, so an out-of-range
         * number such as a month of 13 is kept as given.
         */
        public void setYear(Integer year) {
            this.year = year;
        }

    }
}
