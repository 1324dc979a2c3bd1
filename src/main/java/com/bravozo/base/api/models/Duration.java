/*
 * Serializable pair of boxed integers, an amount and a type, both null until set; the fixed
 * serialVersionUID keeps serialized forms compatible across recompiles.
 */
package com.bravozo.base.api.models;

import java.io.Serializable;

public class Duration implements Serializable {
    private static final long serialVersionUID = -73915439983251437L;
    private Integer amount;
    private Integer type;

    public Integer getAmount() {
        return amount;
    }

    public Integer getType() {
        return type;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
