/*
 * Holds a list of Data records, each a set of string, Integer and Object fields such as pct_title,
 * pct_content, the two pct_button labels, pct_external_launch_link and audit fields. Every field
 * is private and reached only through getters and setters that store and return values exactly as
 * given, with no validation, parsing or copying. Four fields are typed Object, so their runtime
 * type is whatever was assigned, and callers must check it before use. Both classes are
 * Serializable and marked @Keep, so code shrinking does not remove or rename their members.
 */
package com.norbetix.polycab.employee.Model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class PopUpDetailsResponse implements Serializable {
    /**
     * Null until setData is called, not an empty list; getData returns this same list, so adding
     * or removing entries through it changes this response.
     */
    private ArrayList<Data> data = null;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Inner class: a Data can only be created through an enclosing PopUpDetailsResponse and holds
     * a reference to it, so serializing one Data also serializes that enclosing response.
     */
    @Keep
    public class Data implements Serializable{
        private String createdby;
        /**
         * Object-typed, like pct_active_on, pct_type and pct_valid_till: it holds whatever value
         * was assigned, so test it with instanceof before casting, since a wrong cast throws
         * ClassCastException.
         */
        private Object createddate;
        private String field1;
        private String field2;
        private String field3;
        /**
         * Integer rather than int, so an unset value stays null instead of defaulting to 0;
         * unboxing it without a null check throws NullPointerException.
         */
        private Integer isactive;
        private Object pct_active_on;
        private String pct_business_rule;
        private String pct_button_negative;
        private String pct_button_positive;
        private String pct_content;
        private String pct_external_launch_link;
        private String pct_image_upload_ref;
        /**
         * Same boxed rule as isactive: null until set, and unboxing null fails.
         */
        private Integer pct_refid;
        private String pct_title;
        private Object pct_type;
        private Object pct_valid_till;

        public String getCreatedby() {
            return createdby;
        }

        public Object getCreateddate() {
            return createddate;
        }

        public String getField1() {
            return field1;
        }

        public String getField2() {
            return field2;
        }

        public String getField3() {
            return field3;
        }

        public Integer getIsactive() {
            return isactive;
        }

        public Object getPct_active_on() {
            return pct_active_on;
        }

        public String getPct_business_rule() {
            return pct_business_rule;
        }

        public String getPct_button_negative() {
            return pct_button_negative;
        }

        public String getPct_button_positive() {
            return pct_button_positive;
        }

        public String getPct_content() {
            return pct_content;
        }

        public String getPct_external_launch_link() {
            return pct_external_launch_link;
        }

        public String getPct_image_upload_ref() {
            return pct_image_upload_ref;
        }

        public Integer getPct_refid() {
            return pct_refid;
        }

        public String getPct_title() {
            return pct_title;
        }

        public Object getPct_type() {
            return pct_type;
        }

        public Object getPct_valid_till() {
            return pct_valid_till;
        }

        public void setCreatedby(String createdby) {
            this.createdby = createdby;
        }

        public void setCreateddate(Object createddate) {
            this.createddate = createddate;
        }

        public void setField1(String field1) {
            this.field1 = field1;
        }

        public void setField2(String field2) {
            this.field2 = field2;
        }

        public void setField3(String field3) {
            this.field3 = field3;
        }

        public void setIsactive(Integer isactive) {
            this.isactive = isactive;
        }

        /**
         * Accepts any Object with no type check, so getPct_active_on can return any type.
         */
        public void setPct_active_on(Object pct_active_on) {
            this.pct_active_on = pct_active_on;
        }

        public void setPct_business_rule(String pct_business_rule) {
            this.pct_business_rule = pct_business_rule;
        }

        public void setPct_button_negative(String pct_button_negative) {
            this.pct_button_negative = pct_button_negative;
        }

        public void setPct_button_positive(String pct_button_positive) {
            this.pct_button_positive = pct_button_positive;
        }

        public void setPct_content(String pct_content) {
            this.pct_content = pct_content;
        }

        public void setPct_external_launch_link(String pct_external_launch_link) {
            this.pct_external_launch_link = pct_external_launch_link;
        }

        public void setPct_image_upload_ref(String pct_image_upload_ref) {
            this.pct_image_upload_ref = pct_image_upload_ref;
        }

        public void setPct_refid(Integer pct_refid) {
            this.pct_refid = pct_refid;
        }

        public void setPct_title(String pct_title) {
            this.pct_title = pct_title;
        }

        public void setPct_type(Object pct_type) {
            this.pct_type = pct_type;
        }

        public void setPct_valid_till(Object pct_valid_till) {
            // Like every setter in this class, this replaces the stored value outright and leaves
            // every other field as it was.
            this.pct_valid_till = pct_valid_till;
        }
    }

}
