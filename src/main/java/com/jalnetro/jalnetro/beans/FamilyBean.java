/*
 * Holds a family's id and name, read-only with no setters.
 */
package com.jalnetro.jalnetro.beans;

public class FamilyBean {
    private String familyId;
    private String name;

    public String getFamilyId() {
        return familyId;
    }

    public String getName() {
        return name;
    }
}
