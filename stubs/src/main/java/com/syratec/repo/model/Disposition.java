package com.syratec.repo.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the outside repository library's disposition (not served by any registry), read from a disposition row.
 */
public class Disposition {
    private final long id;
    private final String name;

    public Disposition(ResultSet rs) throws SQLException {
        id = rs.getLong("id");
        name = rs.getString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
