/*
 * Read-only pair of shipping line code and name; without setters, its private fields are filled
 * only reflectively.
 */
package com.seltevex.hphstacks.entity.tas;

import java.io.Serializable;

public class TasShippingCode implements Serializable {

    private String line_code;

    private String line_name;

    public String getLineCode() {
        return line_code;
    }

    public String getLineName() {
        return line_name;
    }

}
