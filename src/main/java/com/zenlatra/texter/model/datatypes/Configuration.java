/*
 * Value object for one entry of the configuration check: an id, a display name and a Status, with
 * equality over all three fields. Status.from maps a boolean check outcome to VERIFIED or FAILED,
 * so PENDING and UNKNOWN never come from it.
 */
package com.zenlatra.texter.model.datatypes;

/**
 * One row of the configuration check: what is checked and how far the check got.
 */
public class Configuration {

    public enum Status {
        VERIFIED,
        FAILED,
        PENDING,
        UNKNOWN;

        public static Status from(boolean verified) {
            return verified ? VERIFIED : FAILED;
        }
    }

    private int id;
    private String name;
    private Status status;

    public Configuration(int id, String name, Status status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public int getID() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Status getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof Configuration)) {
            return false;
        }
        Configuration other = (Configuration) otherObject;
        // Status is an enum, so comparing identity is exact; name is compared null-safely, and two
        // entries with null names are equal.
        return other.id == this.id && other.status == this.status
                && (other.name == null ? this.name == null : other.name.equals(this.name));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike; a null name or status adds
        // 0, e.g. id 2 with both null gives 31 * 62 = 1922.
        return 31 * (31 * id + (name == null ? 0 : name.hashCode())) + (status == null ? 0 : status.hashCode());
    }
}
