package com.bravozo.base.api.models;

/**
 * One system parameter of the back office: {"name":"...","value":"..."}.
 */
public class SysParam {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
