package com.norbetix.polycab.employee.Model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class COBInititationResponse implements Serializable {
    /**
     * The server's text for the result, shown to the user as it is.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
