/*
 * Holds a response made of a message, a status string, an Integer panstatus and a list of Data
 * records, each with five string fields. All state sits in private fields reached only through
 * plain getters and setters, which store and return values and references as given, with no checks
 * or copies. Both classes are Serializable and carry @Keep, so code shrinking leaves their members
 * and names in place.
 */
package com.norbetix.polycab.employee.Model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class PanNumberResponseModel implements Serializable {
    /**
     * Starts null rather than empty, so callers must null-check getData; the getter returns this
     * same list, so edits to it change this response.
     */
    private ArrayList<Data> data = null;
    private String message;
    private String status;
    /**
     * Boxed Integer: null until set, and unboxing it to int in that state throws
     * NullPointerException.
     */
    private Integer panstatus;

    public ArrayList<Data> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Integer getPanstatus() {
        return panstatus;
    }

    public String getStatus() {
        return status;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPanstatus(Integer panstatus) {
        this.panstatus = panstatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Inner, not static: each Data is created through an enclosing instance (response.new Data())
     * and keeps a reference to it, so serializing a Data also writes that response.
     */
    @Keep
    public class Data implements Serializable {
        private String businessVertical;
        private String customerName;
        private String customerNumber;
        private String customerPanNo;
        private String registryId;

        public String getBusinessVertical() {
            return businessVertical;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerNumber() {
            return customerNumber;
        }

        public String getCustomerPanNo() {
            return customerPanNo;
        }

        public String getRegistryId() {
            return registryId;
        }

        public void setBusinessVertical(String businessVertical) {
            this.businessVertical = businessVertical;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public void setCustomerNumber(String customerNumber) {
            this.customerNumber = customerNumber;
        }

        public void setCustomerPanNo(String customerPanNo) {
            this.customerPanNo = customerPanNo;
        }

        public void setRegistryId(String registryId) {
            this.registryId = registryId;
        }
    }
}
