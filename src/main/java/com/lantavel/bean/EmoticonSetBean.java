package com.lantavel.bean;

/**
 * A set of emoticons, known by its name.
 */
public class EmoticonSetBean {

    /**
     * The only field, so a set can be told apart by its name alone.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
