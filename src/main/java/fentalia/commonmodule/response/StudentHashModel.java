/*
 * Holds one int id, fixed by the constructor because no setter exists, and returns it through
 * getId.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class StudentHashModel implements Serializable {

    private int id;

    public StudentHashModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
